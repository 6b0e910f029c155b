package net.mehvahdjukaar.splatter.client.particles;

import net.mehvahdjukaar.splatter.math.Curves;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Base class for the physical particles blood is thrown into the air as.
 *
 * <p>It holds the small amount of plumbing every splatter particle wants: a fade
 * tail at the end of life, saving the previous position for interpolation, and
 * looking up the collision shape at a block.
 */
public abstract class SplatterParticle extends SingleQuadParticle {

    // One texture pixel, in blocks.
    protected static final float PX = 1 / 16f;
    /**
     * Fraction of the lifetime at which the fade begins. With a lifetime of 300 that is age 198.
     */
    private static final float FADE_START = 0.66f;

    protected SplatterParticle(ClientLevel level, TextureAtlasSprite sprite, double x, double y, double z) {
        super(level, x, y, z, sprite);
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    /**
     * Alpha to render with, holding blood fully opaque until the particle is near
     * the end of its life and then fading it away over the final stretch.
     */
    protected float tailFade() {
        // Runs from 0 at spawn to 1 at the end of the lifetime.
        float progress = (float) this.age / this.lifetime;
        return Curves.tailFade(progress, FADE_START);
    }

    /**
     * Snapshot of where the particle is, so rendering can interpolate between this
     * tick and the last one instead of stepping from tick to tick.
     */
    protected void savePrevPos() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
    }

    /**
     * The collision shape blood sees at {@code pos}. Blood stops where the world
     * stops the player, so it uses the collision shape rather than the block's
     * outline.
     */
    protected VoxelShape collisionShapeAt(BlockPos pos) {
        // Empty for blocks with nothing to walk into, which callers test with isEmpty.
        return this.level.getBlockState(pos).getCollisionShape(this.level, pos);
    }
}
