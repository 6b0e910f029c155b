// Stand-in for the host's entity (host API used by the mod): position, hitbox, rotation, level membership, collision.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final double EPS = 1.0E-7;

    private final EntityType<?> type;
    private final Level level;
    private int id = NEXT_ID.getAndIncrement();
    private double x, y, z;
    private float yRot, xRot;
    private AABB bb;
    private boolean removed;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        setPos(0, 0, 0);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Level level() {
        return level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public boolean is(TagKey<EntityType<?>> tag) {
        return type.is(tag);
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    /** Moves the feet to (x, y, z); the hitbox is centred on x/z and stands on y. */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        double hw = type.width / 2.0;
        this.bb = new AABB(x - hw, y, z - hw, x + hw, y + type.height, z + hw);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public float getBbWidth() {
        return type.width;
    }

    public float getBbHeight() {
        return type.height;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + type.eyeHeight, z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** Unit look vector: yaw 0 faces +Z (south), yaw 90 faces -X; positive pitch looks down. */
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(yRot);
        double cp = Math.cos(pitch);
        return new Vec3(-Math.sin(yaw) * cp, -Math.sin(pitch), Math.cos(yaw) * cp);
    }

    public double distanceToSqr(Vec3 p) {
        return p.distanceToSqr(x, y, z);
    }

    public boolean isRemoved() {
        return removed;
    }

    /**
     * The part of movement the box can make before hitting a block collision box (or an extra shape, given in
     * world coordinates): swept along Y, then X, then Z.
     */
    public static Vec3 collideBoundingBox(@Nullable Entity entity, Vec3 movement, AABB box, Level level,
                                          List<VoxelShape> extra) {
        if (movement.lengthSqr() == 0) return movement;
        List<AABB> colliders = new ArrayList<>();
        AABB swept = box.expandTowards(movement).inflate(EPS);
        for (BlockPos pos : BlockPos.betweenClosed(Mth.floor(swept.minX), Mth.floor(swept.minY), Mth.floor(swept.minZ),
                Mth.floor(swept.maxX), Mth.floor(swept.maxY), Mth.floor(swept.maxZ))) {
            for (AABB b : level.getBlockState(pos).getCollisionShape(level, pos).toAabbs()) {
                colliders.add(b.move(pos.getX(), pos.getY(), pos.getZ()));
            }
        }
        for (VoxelShape shape : extra) colliders.addAll(shape.toAabbs());

        double dy = sweep(Direction.Axis.Y, movement.y, box, colliders);
        box = box.move(0, dy, 0);
        double dx = sweep(Direction.Axis.X, movement.x, box, colliders);
        box = box.move(dx, 0, 0);
        double dz = sweep(Direction.Axis.Z, movement.z, box, colliders);
        return new Vec3(dx, dy, dz);
    }

    /** Shortens d so the box, moving along axis, stops at the first collider it would enter. */
    private static double sweep(Direction.Axis axis, double d, AABB box, List<AABB> colliders) {
        if (d == 0) return 0;
        for (AABB c : colliders) {
            if (!overlapsAcross(axis, box, c)) continue;
            if (d > 0 && box.max(axis) <= c.min(axis) + EPS) {
                d = Math.min(d, Math.max(0, c.min(axis) - box.max(axis)));
            } else if (d < 0 && box.min(axis) >= c.max(axis) - EPS) {
                d = Math.max(d, Math.min(0, c.max(axis) - box.min(axis)));
            }
        }
        return d;
    }

    /** Open overlap on the two axes other than the sweep axis. */
    private static boolean overlapsAcross(Direction.Axis axis, AABB a, AABB b) {
        for (Direction.Axis other : Direction.Axis.values()) {
            if (other == axis) continue;
            if (a.max(other) <= b.min(other) + EPS || a.min(other) >= b.max(other) - EPS) return false;
        }
        return true;
    }
}
