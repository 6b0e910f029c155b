package net.mehvahdjukaar.splatter.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Blood flying through the air: pulled down by {@link #gravity()}, slowed by {@link #drag()}, and
 * gone as soon as it enters a block's collision shape, which it reports through {@link #onLanded}.
 */
abstract class AirborneBloodParticle extends SplatterParticle {

    protected AirborneBloodParticle(ClientLevel level, TextureAtlasSprite sprite, double x, double y, double z,
                                    double xSpeed, double ySpeed, double zSpeed) {
        super(level, sprite, x, y, z);
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;
        // Movement never collides by itself; tick tests the shape the particle ends up in.
        this.hasPhysics = false;
    }

    /** Added to the downward speed every tick. */
    protected abstract float gravity();

    /** Velocity multiplier every tick. */
    protected abstract float drag();

    /**
     * Called once when the particle lands in {@code shape} at {@code pos}, with its velocity still
     * the one it hit with. The particle is removed right after.
     */
    protected abstract void onLanded(BlockPos pos, VoxelShape shape);

    @Override
    public void tick() {
        this.savePrevPos();
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        this.yd -= this.gravity();
        float drag = this.drag();
        this.xd *= drag;
        this.yd *= drag;
        this.zd *= drag;
        this.move(this.xd, this.yd, this.zd);

        BlockPos pos = BlockPos.containing(this.x, this.y, this.z);
        VoxelShape shape = this.collisionShapeAt(pos);
        if (!shape.isEmpty() && inside(shape, pos)) {
            this.onLanded(pos, shape);
            this.remove();
        }
    }

    /** Whether the particle's position lies in one of the shape's boxes, so it can fly over a slab. */
    private boolean inside(VoxelShape shape, BlockPos pos) {
        double lx = this.x - pos.getX(), ly = this.y - pos.getY(), lz = this.z - pos.getZ();
        for (AABB box : shape.toAabbs()) {
            if (lx >= box.minX && lx <= box.maxX && ly >= box.minY && ly <= box.maxY
                    && lz >= box.minZ && lz <= box.maxZ) return true;
        }
        return false;
    }
}
