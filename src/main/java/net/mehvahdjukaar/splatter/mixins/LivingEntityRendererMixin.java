/*
 * Wires the blood overlay into every LivingEntityRenderer. The constructor hook appends a
 * BloodOverlayLayer. The extraction hook copies the entity's current blood alpha from
 * EntityBloodOverlays into the render state, which carries it to the layers. The cast on the state
 * only works because LivingEntityRenderStateMixin makes every living render state a
 * BloodyRenderState.
 */
package net.mehvahdjukaar.splatter.mixins;

import net.mehvahdjukaar.splatter.client.blood.BloodOverlayLayer;
import net.mehvahdjukaar.splatter.client.blood.BloodyRenderState;
import net.mehvahdjukaar.splatter.client.blood.EntityBloodOverlays;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererMixin<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>> {

    /**
     * At TAIL the vanilla constructor has finished, so the blood layer goes after vanilla's own
     * layers in the list and is drawn after them.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void splatter$addBloodLayer(EntityRendererProvider.Context context, M model,
                                        float shadow, CallbackInfo ci) {
        // Same cast through Object as in other mixins; it exposes addLayer on the real renderer.
        var self = (LivingEntityRenderer<T, S, M>) (Object) this;
        self.addLayer(new BloodOverlayLayer<>(self));
    }

    /**
     * At TAIL, vanilla has already filled the state; partialTicks is passed on so the alpha can be
     * interpolated between ticks.
     */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void splatter$extractBlood(T entity, S state, float partialTicks, CallbackInfo ci) {
        ((BloodyRenderState) state).splatter$setBloodAlpha(EntityBloodOverlays.getAlpha(entity, partialTicks));
    }
}
