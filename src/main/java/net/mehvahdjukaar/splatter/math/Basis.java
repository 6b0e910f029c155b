package net.mehvahdjukaar.splatter.math;

import net.minecraft.world.phys.Vec3;

/**
 * An orthonormal frame around an axis: {@code right} and {@code up} span the plane across
 * {@code forward}, with right × up = forward.
 */
public record Basis(Vec3 right, Vec3 up, Vec3 forward) {

    /** Below this |y| the forward axis is far enough from vertical to cross with world up. */
    private static final double VERTICAL_LIMIT = 0.999;

    /** A frame around a unit {@code forward}; right stays horizontal unless forward is vertical. */
    public static Basis around(Vec3 forward) {
        // World up is parallel to a vertical axis, so world north is crossed instead.
        Vec3 helper = Math.abs(forward.y) < VERTICAL_LIMIT ? new Vec3(0, 1, 0) : new Vec3(0, 0, -1);
        Vec3 right = forward.cross(helper).normalize();
        // forward × right is already unit length, as both are unit and perpendicular.
        Vec3 up = forward.cross(right);
        return new Basis(right, up, forward);
    }

    /** The same frame spun by {@code angle} radians about its forward axis. */
    public Basis rotated(double angle) {
        double cos = Math.cos(angle), sin = Math.sin(angle);
        // Example: a quarter turn takes right to up and up to -right.
        Vec3 r = right.scale(cos).add(up.scale(sin));
        Vec3 u = up.scale(cos).subtract(right.scale(sin));
        return new Basis(r, u, forward);
    }
}
