package net.mehvahdjukaar.splatter.math;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Polygon helpers: half-space clipping, fan area and sampling, and point-in-polygon tests.
 */
public final class Polygons {

    /**
     * Sutherland-Hodgman clip of a convex polygon against the half-space {@code normal . p <= d}.
     */
    public static List<Vec3> clipToHalfSpace(List<Vec3> in, Vec3 normal, double d) {
        List<Vec3> out = new ArrayList<>(in.size() + 2);
        int n = in.size();

        for (int i = 0; i < n; i++) {
            Vec3 a = in.get(i);
            // The modulo wraps the last edge back to the first vertex; empty input yields an empty
            // list.
            Vec3 b = in.get((i + 1) % n);

            double da = normal.dot(a) - d;
            double db = normal.dot(b) - d;
            // Points exactly on the plane count as inside and are kept.
            boolean aIn = da <= 0;
            boolean bIn = db <= 0;

            if (aIn) out.add(a);
            if (aIn != bIn) {
                // da / (da - db) is the fraction along a->b where the signed distance reaches
                // zero; da = -1, db = 3 gives 0.25. The sides differ here, so the divisor is never
                // zero.
                out.add(a.add(b.subtract(a).scale(da / (da - db))));
            }
        }
        return out;
    }

    /** Total area of a planar polygon's fan: half the sum of its fan triangles' cross lengths. */
    public static double fanArea(Vec3[] v) {
        // Fewer than three vertices enclose no area.
        if (v.length < 3) return 0;
        double area = 0;
        // Fan triangle i is (v[0], v[i], v[i + 1]).
        for (int i = 1; i < v.length - 1; i++) {
            area += triangleArea(v, i);
        }
        return area;
    }

    /** A point sampled by {@link #sampleFan}: the fan triangle index and its barycentric weights. */
    public record FanSample(int triangle, float wa, float wb, float wc) {
    }

    /**
     * A uniform point on a planar polygon: pick a fan triangle with probability proportional to its area,
     * then fold the unit-square sample into that triangle.
     */
    public static FanSample sampleFan(Vec3[] v, RandomSource random) {
        int tri = pickTriangleByArea(v, random);
        float b = random.nextFloat();
        float c = random.nextFloat();
        // Reflecting a point above the diagonal keeps it inside the triangle while the sample
        // stays uniform.
        if (b + c > 1) {
            b = 1 - b;
            c = 1 - c;
        }
        // Weights sum to 1; triangle tri spans v[0], v[tri + 1], v[tri + 2].
        return new FanSample(tri, 1 - b - c, b, c);
    }

    private static int pickTriangleByArea(Vec3[] v, RandomSource random) {
        int tris = v.length - 2;
        // A single triangle consumes no random draw.
        if (tris == 1) return 0;

        double total = 0;
        double[] acc = new double[tris];
        for (int i = 0; i < tris; i++) {
            total += triangleArea(v, i + 1);
            acc[i] = total;
        }
        // A zero-area polygon falls back to the first triangle.
        if (total <= 0) return 0;

        double r = random.nextDouble() * total;
        for (int i = 0; i < tris; i++) {
            if (r < acc[i]) return i;
        }
        // Reached only if rounding lets r equal the last running total.
        return tris - 1;
    }

    private static double triangleArea(Vec3[] v, int i) {
        return v[i].subtract(v[0]).cross(v[i + 1].subtract(v[0])).length() * 0.5;
    }

    /** Ray-cast (even-odd) point-in-polygon test. */
    public static boolean contains(float x, float y, float[] px, float[] py) {
        boolean inside = false;
        // j trails i and starts at the last vertex, so the closing edge is tested too.
        for (int i = 0, j = px.length - 1; i < px.length; j = i++) {
            // The edge must straddle the line at y, so py[i] != py[j] and the division is finite;
            // a crossing counts only right of x.
            if (py[i] > y != py[j] > y && x < (px[j] - px[i]) * (y - py[i]) / (py[j] - py[i]) + px[i]) {
                inside = !inside;
            }
        }
        return inside;
    }
}
