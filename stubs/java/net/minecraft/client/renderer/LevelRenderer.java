// Stand-in for the host's level renderer (host API used by the mod): light coords, and a frame of entities, particles and stage events.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

public class LevelRenderer {
    private final Minecraft minecraft;
    private final QuadParticleRenderState particles = new QuadParticleRenderState();

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Packed block and sky light at pos; a light-emitting block is at least as bright as its own emission. */
    public static int getLightCoords(Level level, BlockPos pos) {
        int sky = level.getBrightness(LightLayer.SKY, pos);
        int block = Math.max(level.getBrightness(LightLayer.BLOCK, pos), level.getBlockState(pos).getLightEmission());
        return LightCoordsUtil.pack(block, sky);
    }

    /**
     * One frame: visible entities (not the local player), then particles, each flushed to the DrawLog, with a
     * stage event after each and AfterWeather last. Vertices are camera-relative in world axes.
     */
    public void renderLevel(Camera camera, float partialTick) {
        ClientLevel level = minecraft.level;
        if (level == null) return;
        LevelRenderState state = new LevelRenderState();
        Frustum frustum = new Frustum(camera);
        state.cameraRenderState.cullFrustum = frustum;
        PoseStack poseStack = new PoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        Vec3 cam = camera.position();

        for (Entity e : level.getEntities()) {
            if (e == minecraft.player || e.isRemoved() || !frustum.isVisible(e.getBoundingBox())) continue;
            poseStack.pushPose();
            poseStack.translate(e.getX() - cam.x, e.getY() - cam.y, e.getZ() - cam.z);
            minecraft.getEntityRenderDispatcher().render(e, partialTick, poseStack, buffers);
            poseStack.popPose();
        }
        buffers.endBatch();
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterEntities(state, poseStack));

        particles.clear();
        minecraft.particleEngine.extract(particles, camera, partialTick);
        particles.render(buffers);
        buffers.endBatch();
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterParticles(state, poseStack));

        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterWeather(state, poseStack));
        buffers.endBatch();
    }
}
