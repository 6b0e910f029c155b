/*
 * Gives every LivingEntityRenderState a blood alpha float by implementing BloodyRenderState, so
 * code can cast any living render state to that interface to store and read it.
 */
package net.mehvahdjukaar.splatter.mixins;

import net.mehvahdjukaar.splatter.client.blood.BloodyRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(LivingEntityRenderState.class)

public class LivingEntityRenderStateMixin implements BloodyRenderState {

    /**
     * Unique keeps the field name from clashing with other mixins; it reads 0 until set.
     */
    @Unique
    private float splatter$bloodAlpha;

    @Override
    public float splatter$getBloodAlpha() {
        return splatter$bloodAlpha;
    }

    @Override
    public void splatter$setBloodAlpha(float alpha) {
        this.splatter$bloodAlpha = alpha;
    }
}
