package net.mehvahdjukaar.splatter.client.decal;

import net.mehvahdjukaar.splatter.math.Polygons;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * One world-space polygon fan with per-vertex attributes: position, atlas uv and raw alpha. {@code depthFrac} is the
 * per-vertex depth fraction inside the projection volume, turned into a multiplier by
 * {@link ProjectionVolume#densityMultiplier}. {@code normal} is the owning face's normal.
 */
public record DecalPoly(
        Vec3[] vertices,
        float[] u, float[] v,
        float[] alpha,
        float[] depthFrac,
        Vector3f normal
) {
    /** A world position with its atlas uv and alpha. */
    public record Sample(Vec3 pos, float u, float v, float alpha) {}

    public int vertexCount() {
        return vertices.length;
    }

    /** Final alpha: raw vertex alpha times the depth multiplier. */
    public float effectiveAlpha(int i) {
        // The u, v, alpha and depthFrac arrays are indexed in step with vertices, so they must all
        // have the same length.
        return alpha[i] * ProjectionVolume.densityMultiplier(depthFrac[i]);
    }

    public double area() {
        return Polygons.fanArea(vertices);
    }

    public float meanAlpha() {
        int n = vertexCount();
        // An empty polygon gives 0 instead of dividing by zero.
        if (n == 0) return 0f;
        float sum = 0;
        for (int i = 0; i < n; i++) sum += effectiveAlpha(i);
        return sum / n;
    }

    /**
     * Random world point over the fan with interpolated uv/alpha.
     */
    public Sample randomPoint(RandomSource random) {
        int n = vertexCount();
        // With fewer than three vertices there is no triangle to sample, so the first vertex is
        // returned as is.
        if (n < 3) return new Sample(vertices[0], u[0], v[0], n > 0 ? effectiveAlpha(0) : 0f);
        Polygons.FanSample fan = Polygons.sampleFan(vertices, random);
        // Fan triangle k uses vertices 0, k+1 and k+2. For example, triangle 2 uses vertices 0, 3
        // and 4.
        int b = fan.triangle() + 1, c = fan.triangle() + 2;
        float wa = fan.wa(), wb = fan.wb(), wc = fan.wc();
        Vec3 pos = new Vec3(
                vertices[0].x * wa + vertices[b].x * wb + vertices[c].x * wc,
                vertices[0].y * wa + vertices[b].y * wb + vertices[c].y * wc,
                vertices[0].z * wa + vertices[b].z * wb + vertices[c].z * wc);
        // Alpha is interpolated from effective alpha, so the depth falloff carries into the
        // sample.
        return new Sample(
                pos,
                u[0] * wa + u[b] * wb + u[c] * wc,
                v[0] * wa + v[b] * wb + v[c] * wc,
                effectiveAlpha(0) * wa + effectiveAlpha(b) * wb + effectiveAlpha(c) * wc);
    }
}
