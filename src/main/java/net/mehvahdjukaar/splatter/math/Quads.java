package net.mehvahdjukaar.splatter.math;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Bilinear interpolation over a quad wound ( {@code 0,0} / {@code 1,0} / {@code 1,1} /
 * {@code 0,1} ).
 */
public final class Quads {
    /**
     * The 3D point at parameters {@code (s, t)} across the quad.
     */
    public static Vec3 point(Vec3[] q, double s, double t) {
        double ms = 1 - s, mt = 1 - t;
        // t = 0 runs along the edge q0->q1 and t = 1 along q3->q2.
        double topX = ms * q[0].x + s * q[1].x, botX = ms * q[3].x + s * q[2].x;
        double topY = ms * q[0].y + s * q[1].y, botY = ms * q[3].y + s * q[2].y;
        double topZ = ms * q[0].z + s * q[1].z, botZ = ms * q[3].z + s * q[2].z;
        // (0.5, 0.5) gives the average of the four corners.
        return new Vec3(mt * topX + t * botX, mt * topY + t * botY, mt * topZ + t * botZ);
    }

    /**
     * Bilinear interpolation of one corner-indexed scalar at {@code (s, t)}.
     */
    public static float value(float[] v, double s, double t) {
        // Corner order matches point: v[0] at (0,0), v[1] at (1,0), v[2] at (1,1), v[3] at (0,1).
        return (float) (((1 - s) * v[0] + s * v[1]) * (1 - t) + ((1 - s) * v[3] + s * v[2]) * t);
    }

    /**
     * The quad's geometric normal; {@code UP} for a degenerate quad.
     */
    public static Vector3f normal(Vec3[] q) {
        // Only the triangle q0, q1, q2 is used, so q3 never affects the result.
        var n = q[1].subtract(q[0]).cross(q[2].subtract(q[0])).normalize();
        // A collapsed cross product normalizes to zero length, which maps to +Y.
        return n.lengthSqr() == 0 ? new Vector3f(0, 1, 0) : n.toVector3f();
    }
}
