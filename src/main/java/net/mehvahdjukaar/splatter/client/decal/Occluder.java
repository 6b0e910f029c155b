package net.mehvahdjukaar.splatter.client.decal;

import net.mehvahdjukaar.splatter.math.Quads;
import net.mehvahdjukaar.splatter.math.SegmentGrid;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Something that stops a spray ray: either a solid box or one model face whose opaque texels block.
 */
public sealed interface Occluder extends SegmentGrid.Item permits Occluder.Box, Occluder.Face {

    /**
     * Contacts closer than this to a box's surface or a face's edge don't count, so a ray ending on
     * the face it paints is never stopped by the block that face belongs to.
     */
    double EPSILON = 1.0E-5;

    static Occluder box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return new Box(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * A model face moved to the block at {@code (bx, by, bz)}. With {@code useTextureAlpha} false
     * every texel counts as opaque.
     */
    static Face face(BakedQuad quad, double bx, double by, double bz, boolean useTextureAlpha) {
        Vec3[] corners = new Vec3[4];
        float[] u = new float[4], v = new float[4];
        for (int i = 0; i < 4; i++) {
            Vector3fc p = quad.position(i);
            corners[i] = new Vec3(bx + p.x(), by + p.y(), bz + p.z());
            u[i] = quad.u(i);
            v[i] = quad.v(i);
        }
        Vector3f normal = Quads.normal(corners);
        // The winding decides the geometric normal; it is turned to agree with the quad's side.
        Direction side = quad.direction();
        if (side != null && normal.dot(side.getUnitVec3f()) < 0) normal.negate();
        return new Face(corners, normal, u, v, quad.sprite(), useTextureAlpha);
    }

    /** An axis-aligned solid box: blocks every segment that passes through its inside. */
    record Box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) implements Occluder {
        @Override
        public boolean blocks(double ox, double oy, double oz, double dx, double dy, double dz) {
            // Slab test on the box shrunk by EPSILON, over t in [0, 1].
            double[] range = {0, 1};
            return slab(ox, dx, minX + EPSILON, maxX - EPSILON, range)
                    && slab(oy, dy, minY + EPSILON, maxY - EPSILON, range)
                    && slab(oz, dz, minZ + EPSILON, maxZ - EPSILON, range);
        }

        /** Narrows {@code range} to where the segment lies inside [lo, hi] on one axis; false once empty. */
        private static boolean slab(double o, double d, double lo, double hi, double[] range) {
            if (Math.abs(d) < 1.0E-12) return o > lo && o < hi;
            double t0 = (lo - o) / d, t1 = (hi - o) / d;
            if (t0 > t1) {
                double swap = t0;
                t0 = t1;
                t1 = swap;
            }
            range[0] = Math.max(range[0], t0);
            range[1] = Math.min(range[1], t1);
            return range[0] < range[1];
        }
    }

    /** One model quad in world space with its atlas uvs, wound (0,0) / (1,0) / (1,1) / (0,1). */
    final class Face implements Occluder {
        private final Vec3[] corners;
        private final Vector3f normal;
        private final float[] u, v;
        private final TextureAtlasSprite sprite;
        private final boolean useTextureAlpha;
        private final double minX, minY, minZ, maxX, maxY, maxZ;

        private Face(Vec3[] corners, Vector3f normal, float[] u, float[] v,
                     TextureAtlasSprite sprite, boolean useTextureAlpha) {
            this.corners = corners;
            this.normal = normal;
            this.u = u;
            this.v = v;
            this.sprite = sprite;
            this.useTextureAlpha = useTextureAlpha;
            double x0 = Double.POSITIVE_INFINITY, y0 = x0, z0 = x0;
            double x1 = Double.NEGATIVE_INFINITY, y1 = x1, z1 = x1;
            for (Vec3 c : corners) {
                x0 = Math.min(x0, c.x);
                y0 = Math.min(y0, c.y);
                z0 = Math.min(z0, c.z);
                x1 = Math.max(x1, c.x);
                y1 = Math.max(y1, c.y);
                z1 = Math.max(z1, c.z);
            }
            this.minX = x0;
            this.minY = y0;
            this.minZ = z0;
            this.maxX = x1;
            this.maxY = y1;
            this.maxZ = z1;
        }

        public Vector3f normal() {
            return normal;
        }

        public Vec3[] corners() {
            return corners;
        }

        public Vec3 point(double s, double t) {
            return Quads.point(corners, s, t);
        }

        /** Whether the texel under {@code (s, t)} is see-through; never, when texture alpha doesn't count. */
        public boolean transparentAt(double s, double t) {
            if (!useTextureAlpha) return false;
            var contents = sprite.contents();
            int px = texel(Quads.value(u, s, t), sprite.getU0(), sprite.getU1(), contents.width());
            int py = texel(Quads.value(v, s, t), sprite.getV0(), sprite.getV1(), contents.height());
            return contents.isTransparent(0, px, py);
        }

        /** The texel column (or row) an atlas coordinate falls in, clamped to the sprite. */
        private static int texel(float coord, float lo, float hi, int size) {
            float span = hi - lo;
            // A zero-size uv range maps everything onto the first texel.
            float frac = Math.abs(span) < 1.0E-9f ? 0f : (coord - lo) / span;
            return Mth.clamp(Mth.floor(frac * size), 0, size - 1);
        }

        @Override
        public boolean blocks(double ox, double oy, double oz, double dx, double dy, double dz) {
            double denom = normal.x * dx + normal.y * dy + normal.z * dz;
            // A segment running along the face's plane never crosses it.
            if (Math.abs(denom) < 1.0E-12) return false;
            Vec3 c0 = corners[0];
            double t = (normal.x * (c0.x - ox) + normal.y * (c0.y - oy) + normal.z * (c0.z - oz)) / denom;
            if (t <= EPSILON || t >= 1 - EPSILON) return false;
            double[] st = params(ox + dx * t - c0.x, oy + dy * t - c0.y, oz + dz * t - c0.z);
            if (st == null) return false;
            return !transparentAt(st[0], st[1]);
        }

        /**
         * Face parameters of a point in the plane, given relative to corner 0; null outside the quad.
         * Solved along edges 0->1 and 0->3, exact for the parallelograms block models are made of.
         */
        private double[] params(double wx, double wy, double wz) {
            Vec3 e1 = corners[1].subtract(corners[0]);
            Vec3 e2 = corners[3].subtract(corners[0]);
            double a = e1.dot(e1), b = e1.dot(e2), c = e2.dot(e2);
            double det = a * c - b * b;
            if (Math.abs(det) < 1.0E-12) return null;
            double p = e1.x * wx + e1.y * wy + e1.z * wz;
            double q = e2.x * wx + e2.y * wy + e2.z * wz;
            double s = (c * p - b * q) / det;
            double t = (a * q - b * p) / det;
            if (s < 0 || s > 1 || t < 0 || t > 1) return null;
            return new double[]{s, t};
        }

        @Override
        public double minX() {
            return minX;
        }

        @Override
        public double minY() {
            return minY;
        }

        @Override
        public double minZ() {
            return minZ;
        }

        @Override
        public double maxX() {
            return maxX;
        }

        @Override
        public double maxY() {
            return maxY;
        }

        @Override
        public double maxZ() {
            return maxZ;
        }
    }
}
