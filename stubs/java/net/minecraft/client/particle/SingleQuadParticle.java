// Stand-in for the host's textured quad particle (host API used by the mod): a sprite quad turned to face the camera.
package net.minecraft.client.particle;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.AtlasManager;
import net.minecraft.core.BlockPos;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import org.joml.Quaternionf;

public abstract class SingleQuadParticle extends Particle {
    /** Half the quad's edge, in blocks. */
    protected float quadSize = 0.1f;
    protected TextureAtlasSprite sprite;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z);
        this.sprite = sprite;
    }

    protected abstract Layer getLayer();

    public FacingCameraMode getFacingCameraMode() {
        return FacingCameraMode.LOOKAT_XYZ;
    }

    public void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    protected float getU0() {
        return sprite.getU0();
    }

    protected float getU1() {
        return sprite.getU1();
    }

    protected float getV0() {
        return sprite.getV0();
    }

    protected float getV1() {
        return sprite.getV1();
    }

    /** Packed light at the block holding the particle; 0 where the level has no chunk. */
    protected int getLightCoords(float partialTick) {
        BlockPos pos = BlockPos.containing(x, y, z);
        return level.hasChunkAt(pos) ? LevelRenderer.getLightCoords(level, pos) : 0;
    }

    /** Camera-relative interpolated centre and the facing rotation, handed to extractRotatedQuad. */
    public void extract(QuadParticleRenderState state, Camera camera, float partialTick) {
        Vec3 cam = camera.position();
        float cx = (float) (Mth.lerp(partialTick, xo, x) - cam.x);
        float cy = (float) (Mth.lerp(partialTick, yo, y) - cam.y);
        float cz = (float) (Mth.lerp(partialTick, zo, z) - cam.z);
        Quaternionf rotation = new Quaternionf();
        if (getFacingCameraMode() == FacingCameraMode.LOOKAT_XYZ) {
            rotation.set(camera.rotation());
        } else {
            // Upright: turned about Y only, so the quad's local +Z points horizontally away from the camera.
            rotation.rotationY((float) Math.atan2(cx, cz));
        }
        extractRotatedQuad(state, rotation, cx, cy, cz, partialTick);
    }

    protected void extractRotatedQuad(QuadParticleRenderState state, Quaternionf rotation,
                                      float cx, float cy, float cz, float partialTicks) {
        state.add(getLayer(), cx, cy, cz, rotation.x, rotation.y, rotation.z, rotation.w, quadSize,
                getU0(), getU1(), getV0(), getV1(), ARGB.colorFromFloat(alpha, rCol, gCol, bCol),
                getLightCoords(partialTicks));
    }

    @Override
    public ParticleRenderType getGroup() {
        return ParticleRenderType.SINGLE_QUADS;
    }

    /** The render type a quad particle is drawn under. */
    public enum Layer {
        OPAQUE("opaque_particle", RenderPipelines.OPAQUE_PARTICLE),
        TRANSLUCENT("translucent_particle", RenderPipelines.TRANSLUCENT_PARTICLE);

        private final RenderType renderType;

        Layer(String name, RenderPipeline pipeline) {
            this.renderType = RenderType.create(name, RenderSetup.builder(pipeline)
                    .withTexture("Sampler0", AtlasManager.PARTICLES.textureId()).useLightmap().createRenderSetup());
        }

        public RenderType renderType() {
            return renderType;
        }
    }

    public enum FacingCameraMode {
        /** Faces the camera fully (the camera's own rotation). */
        LOOKAT_XYZ,
        /** Stays upright, turning about the vertical axis only. */
        LOOKAT_Y
    }
}
