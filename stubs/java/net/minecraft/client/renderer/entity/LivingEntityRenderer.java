// Stand-in for the host's living entity renderer (host API used by the mod): extracts a state, draws the model, then every layer.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

public class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected M model;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context, shadowRadius);
        this.model = model;
    }

    public final boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    /** The plain state; renderers with richer states override this. */
    @SuppressWarnings("unchecked")
    public S createRenderState() {
        return (S) new LivingEntityRenderState();
    }

    public void extractRenderState(T entity, S state, float partialTicks) {
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
        state.entityType = entity.getType();
        // No per-entity tick counter in the stand-in: the level clock stands in for the age.
        state.ageInTicks = entity.level().getGameTime() + partialTicks;
        state.yRot = entity.getYRot();
        state.xRot = entity.getXRot();
        state.hurt = entity.hurtTime > 0;
    }

    /** Draws at the pose stack's origin (the caller moves it to the entity), turned by the body yaw. */
    public void render(S state, PoseStack poseStack, MultiBufferSource buffers, int light) {
        poseStack.pushPose();
        poseStack.mulPose(new Quaternionf().rotationY((float) Math.toRadians(-state.yRot)));
        int overlay = state.hurt ? OverlayTexture.HURT_OVERLAY : OverlayTexture.NO_OVERLAY;
        model.renderToBuffer(poseStack, buffers.getBuffer(RenderTypes.entityCutout(model.texture())), light, overlay, -1);
        for (RenderLayer<S, M> layer : layers) {
            layer.render(poseStack, buffers, light, state, state.yRot, state.xRot);
        }
        poseStack.popPose();
    }
}
