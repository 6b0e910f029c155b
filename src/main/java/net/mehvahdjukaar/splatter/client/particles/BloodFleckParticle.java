/*
 * Gives the blood particles their small, short-lived flecks: each picks a random size and
 * lifetime, hands fixed gravity, drag and stretch values to the shared streak model, and on
 * landing may leave a splotch. The splotch is only left if the fleck still moves fast enough.
 */
package net.mehvahdjukaar.splatter.client.particles;

import net.mehvahdjukaar.splatter.reg.ModParticles;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BloodFleckParticle extends BloodStreakParticle {

    private static final float GRAVITY = 0.055f;
    private static final float DRAG = 0.94f;

    private static final float STRETCH = 7.0f;

    // how fast a particle must be moving on impact to leave a blood splotch
    private static final float SPLOTCH_SPEED = 0.05f;

    public BloodFleckParticle(ClientLevel level, TextureAtlasSprite sprite, double x, double y, double z,
                              double xSpeed, double ySpeed, double zSpeed) {
        super(level, sprite, x, y, z, xSpeed, ySpeed, zSpeed);
        // Size is 0.8 to just under 2.2 pixels, and lifetime is 8 to 21 ticks, since nextInt(14)
        // yields 0 to 13.
        this.quadSize = (0.8f + this.random.nextFloat() * 1.4f) * PX;
        this.lifetime = 8 + this.random.nextInt(14);
    }

    @Override
    protected float gravity() {
        return GRAVITY;
    }

    @Override
    protected float drag() {
        return DRAG;
    }

    @Override
    protected float stretch() {
        return STRETCH;
    }

    @Override
    protected void onLanded(BlockPos pos, VoxelShape shape) {
        // Speed is the length of the full 3D velocity, so a fleck sliding sideways counts too.
        double speed = Math.sqrt(this.xd * this.xd + this.yd * this.yd + this.zd * this.zd);
        // Exactly 0.05 still leaves no splotch; for example, a velocity of (0.03, -0.04, 0) has
        // speed 0.05 and is dropped.
        if (speed <= SPLOTCH_SPEED) return;

        // The top of the block's shape gives the real surface, so a bottom slab at y 64 gives
        // 64.5, and the splotch spawns 0.01 above it at 64.51.
        double surfaceY = pos.getY() + shape.max(Direction.Axis.Y);
        this.level.addParticle(ModParticles.BLOOD_SPLOTCH.get(),
                this.x, surfaceY + 0.01, this.z,
                0, 0, 0);
    }
}
