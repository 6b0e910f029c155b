package net.mehvahdjukaar.splatter.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;

/**
 * A small flat splash of blood lying on the surface it was spawned on, fading out at the end of
 * its life.
 */
public class BloodSplotchParticle extends SplatterParticle {

    /** Lying flat: the quad turned from facing sideways to facing up, then spun about the vertical. */
    private final Quaternionf flat;

    public BloodSplotchParticle(ClientLevel level, TextureAtlasSprite sprite, double x, double y, double z) {
        super(level, sprite, x, y, z);
        // It stays where it was put.
        this.xd = 0;
        this.yd = 0;
        this.zd = 0;
        this.hasPhysics = false;
        // Lives 100 to 159 ticks, 1.5 to 3 texture pixels in half-size.
        this.lifetime = 100 + this.random.nextInt(60);
        this.quadSize = (1.5f + this.random.nextFloat() * 1.5f) * PX;
        this.flat = new Quaternionf()
                .rotationY(this.random.nextFloat() * Mth.TWO_PI)
                .rotateX((float) (-Math.PI / 2));
    }

    @Override
    public void tick() {
        this.savePrevPos();
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        this.alpha = this.tailFade();
    }

    @Override
    protected void extractRotatedQuad(QuadParticleRenderState renderState, Quaternionf rotation,
                                      float cx, float cy, float cz, float partialTicks) {
        // The camera-facing rotation is ignored in favour of the splotch's own.
        super.extractRotatedQuad(renderState, this.flat, cx, cy, cz, partialTicks);
    }
}
