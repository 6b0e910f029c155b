// Stand-in for NeoForge's level render stage events (host API used by the mod): one concrete event per stage of a frame.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.neoforged.bus.api.Event;

/** Posted on the game bus; the pose stack holds camera-relative world space (no view rotation). */
public abstract class RenderLevelStageEvent extends Event {
    private final LevelRenderState levelRenderState;
    private final PoseStack poseStack;

    protected RenderLevelStageEvent(LevelRenderState levelRenderState, PoseStack poseStack) {
        this.levelRenderState = levelRenderState;
        this.poseStack = poseStack;
    }

    public LevelRenderState getLevelRenderState() {
        return levelRenderState;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public Frustum getFrustum() {
        return levelRenderState.cameraRenderState.cullFrustum;
    }

    /** After entities (and their layers) were drawn. */
    public static final class AfterEntities extends RenderLevelStageEvent {
        public AfterEntities(LevelRenderState levelRenderState, PoseStack poseStack) {
            super(levelRenderState, poseStack);
        }
    }

    /** After particles were drawn. */
    public static final class AfterParticles extends RenderLevelStageEvent {
        public AfterParticles(LevelRenderState levelRenderState, PoseStack poseStack) {
            super(levelRenderState, poseStack);
        }
    }

    /** Last stage of the level: after weather (the stand-in has none). */
    public static final class AfterWeather extends RenderLevelStageEvent {
        public AfterWeather(LevelRenderState levelRenderState, PoseStack poseStack) {
            super(levelRenderState, poseStack);
        }
    }
}
