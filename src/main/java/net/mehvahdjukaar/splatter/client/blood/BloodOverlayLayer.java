package net.mehvahdjukaar.splatter.client.blood;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.ARGB;

/**
 * Draws the model a second time with the blood overlay, as opaque as the entity is bloody.
 */
public class BloodOverlayLayer<S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends RenderLayer<S, M> {

    public BloodOverlayLayer(RenderLayerParent<S, M> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight, S state,
                       float yRot, float xRot) {
        // Filled in by the renderer mixin at the end of extraction.
        float alpha = ((BloodyRenderState) state).splatter$getBloodAlpha();
        if (alpha <= 0f) return;
        M model = this.getParentModel();
        var buffer = buffers.getBuffer(BloodOverlayRenderTypes.bloodOverlay(model.textureWidth(), model.textureHeight()));
        model.renderToBuffer(poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY,
                ARGB.colorFromFloat(alpha, 1f, 1f, 1f));
    }
}
