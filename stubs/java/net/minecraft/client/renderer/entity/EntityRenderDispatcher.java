// Stand-in for the host's entity render dispatcher (host API used by the mod): a renderer per entity type, a box model for living ones.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class EntityRenderDispatcher {
    private final EntityRendererProvider.Context context = new EntityRendererProvider.Context();
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();

    /** The type's renderer, made on first use; null for types the stand-in does not draw (non-living). */
    @Nullable
    public EntityRenderer<?, ?> getRenderer(Entity entity) {
        if (!(entity instanceof LivingEntity)) return null;
        return renderers.computeIfAbsent(entity.getType(), type -> livingBox(type).create(context));
    }

    private static EntityRendererProvider<LivingEntity> livingBox(EntityType<?> type) {
        Identifier texture = type.id().withPath("textures/entity/" + type.id().getPath() + ".png");
        return ctx -> new LivingEntityRenderer<LivingEntity, LivingEntityRenderState, EntityModel<LivingEntityRenderState>>(
                ctx, new EntityModel<>(texture, 64, 64, type.width, type.height), 0.5f);
    }

    /** Extracts the entity's state and draws it at the pose stack's origin, lit from the block at its feet. */
    @SuppressWarnings("unchecked")
    public void render(Entity entity, float partialTick, PoseStack poseStack, MultiBufferSource buffers) {
        if (!(getRenderer(entity) instanceof LivingEntityRenderer<?, ?, ?> r)) return;
        var renderer = (LivingEntityRenderer<LivingEntity, LivingEntityRenderState, ?>) r;
        LivingEntityRenderState state = renderer.createRenderState();
        renderer.extractRenderState((LivingEntity) entity, state, partialTick);
        Vec3 p = entity.position();
        int light = LevelRenderer.getLightCoords(entity.level(), BlockPos.containing(p.x, p.y, p.z));
        renderer.render(state, poseStack, buffers, light);
    }
}
