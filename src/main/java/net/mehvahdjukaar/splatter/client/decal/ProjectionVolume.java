package net.mehvahdjukaar.splatter.client.decal;

import java.util.ArrayList;
import java.util.List;

import net.mehvahdjukaar.moonlight.api.util.math.MthUtils;
import net.mehvahdjukaar.splatter.configs.ClientConfigs;
import net.mehvahdjukaar.splatter.math.Basis;
import net.mehvahdjukaar.splatter.math.Curves;
import net.mehvahdjukaar.splatter.math.Polygons;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The shape of a projected stain: the region one spray can reach. Owns every frustum-specific
 * operation (mode maths, corner placement, polygon clipping, UV and depth assignment).
 *
 * Geometry is clipped in a local frame (z along the spray axis, x/y across) and rotated back to
 * world space only for the surviving vertices.
 */
final class ProjectionVolume {

    /** Parallel-projection back cap, behind the origin, as a multiple of {@code radius}. */
    private static final double BACK_EXTENT_FACTOR = 0.5;
    /**
     * Together with the offsets passed in clip, these planes bound local points to nearZ ≤ z ≤
     * depth and |x|, |y| ≤ halfWidthAt(z).
     */
    private static final Vec3 NEAR_CAP = new Vec3(0, 0, -1);
    private static final Vec3 FAR_CAP = new Vec3(0, 0, 1);
    private static final Vec3[] SIDES = {
            new Vec3(1, 0, 0), new Vec3(-1, 0, 0),
            new Vec3(0, 1, 0), new Vec3(0, -1, 0)};

    /** Null when the spray direction is degenerate. */
    static ProjectionVolume of(Vec3 origin, Vec3 sprayDir, float radius, float depth, ClientConfigs.ProjectionMode mode) {
        // A near-zero direction has no axis; callers get null and must skip the spray.
        if (sprayDir.lengthSqr() < 1.0E-12) return null;
        Vec3 forward = sprayDir.normalize();
        //Pseudo-random spin per stain, seeded by the origin.
        Basis basis = Basis.around(forward).rotated(textureSpin(origin));
        return new ProjectionVolume(origin, basis.right(), basis.up(), forward, radius, depth, mode);
    }

    /** Deterministic angle in [0, 2π) derived from a hash of the origin. */
    private static double textureSpin(Vec3 origin) {
        // The fractional part of a scaled sine lies in [0, 1), then it is scaled to a full turn.
        double hash = Math.sin(origin.x * 127.1 + origin.y * 311.7 + origin.z * 74.7) * 43758.5453;
        return (hash - Math.floor(hash)) * Mth.TWO_PI;
    }

    //Near cap distance along the spray axis for cone (perspective) projection.
    private static final double Z_NEAR = 0.05;
    private final Vec3 origin;
    private final Vec3 right;
    private final Vec3 up;
    private final Vec3 forward;
    private final float radius;
    private final float depth;
    private final boolean perspective;
    private final double tanHalfAngle;
    private final double nearZ;

    private record LocalPlane(Vec3 n, double d) {}

    private record Vertex(Vec3 world, float u, float v, float alpha, float depthFrac) {}

    private ProjectionVolume(Vec3 origin, Vec3 right, Vec3 up, Vec3 forward,
                             float radius, float depth, ClientConfigs.ProjectionMode mode) {
        this.origin = origin;
        this.right = right;
        this.up = up;
        this.forward = forward;
        this.radius = radius;
        this.depth = depth;
        this.perspective = mode == ClientConfigs.ProjectionMode.CONE;
        // The cone reaches radius at z = depth. Example: radius 1, depth 4 gives 0.25, so the
        // half-width is 0.5 at z = 2.
        this.tanHalfAngle = (double) radius / depth;
        // The cone stops just in front of its apex, where the width is zero. Parallel mode reaches
        // behind the origin. Example: radius 2 gives nearZ = -1.
        this.nearZ = perspective ? Z_NEAR : -radius * BACK_EXTENT_FACTOR;
    }

    Vec3 origin() {
        return origin;
    }

    /** Debug wireframe: the cast square's four corners around the origin, and the spray axis to {@code depth}. */
    record DebugProjection(Vec3[] startCap, Vec3 axisStart, Vec3 axisEnd) {}

    DebugProjection debugProjection() {
        Vec3 a = right.scale(radius);
        Vec3 b = up.scale(radius);
        Vec3[] cap = {
                origin.subtract(a).subtract(b), origin.add(a).subtract(b),
                origin.add(a).add(b), origin.subtract(a).add(b)};
        return new DebugProjection(cap, origin, origin.add(forward.scale(depth)));
    }

    /** Whether a face with this normal faces the spray: half-space test only, no vertex work. */
    boolean facedBySpray(Vector3f normal) {
        double facing = normal.x * forward.x + normal.y * forward.y + normal.z * forward.z;
        // The small negative threshold also rejects faces edge-on to the spray, not just faces
        // turned away.
        return facing < -1.0E-3;
    }

    /** World-space AABB around the volume's corners, back cap included. */
    AABB bounds() {
        // All eight corners use the full radius at both ends, so in cone mode the box also covers
        // the narrower near end.
        double minX = Double.POSITIVE_INFINITY, minY = minX, minZ = minX;
        double maxX = Double.NEGATIVE_INFINITY, maxY = maxX, maxZ = maxX;
        double[] zEnds = {nearZ, depth};
        for (int sr = -1; sr <= 1; sr += 2) {
            for (int su = -1; su <= 1; su += 2) {
                for (double zf : zEnds) {
                    Vec3 corner = toWorld(new Vec3(radius * sr, radius * su, zf));
                    minX = Math.min(minX, corner.x);
                    maxX = Math.max(maxX, corner.x);
                    minY = Math.min(minY, corner.y);
                    maxY = Math.max(maxY, corner.y);
                    minZ = Math.min(minZ, corner.z);
                    maxZ = Math.max(maxZ, corner.z);
                }
            }
        }
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /** Clips a world-space polygon to the volume and assigns UVs; null when nothing is left. */
    DecalPoly clip(Vec3[] corners, Vector3f normal) {
        // Each of the six half-space clips can add at most one vertex to a convex polygon.
        List<Vec3> poly = new ArrayList<>(corners.length + 6);
        for (Vec3 world : corners) poly.add(toLocal(world));

        // Fewer than 3 vertices has no area, so clipping stops early with null.
        poly = Polygons.clipToHalfSpace(poly, NEAR_CAP, -nearZ);
        if (poly.size() < 3) return null;
        poly = Polygons.clipToHalfSpace(poly, FAR_CAP, depth);
        if (poly.size() < 3) return null;
        // Cone side planes tilt with z, so the allowed half-width grows with distance; parallel
        // sides sit at a fixed radius.
        double sideTilt = perspective ? -tanHalfAngle : 0.0;
        double sideOffset = perspective ? 0.0 : radius;
        for (Vec3 side : SIDES) {
            poly = Polygons.clipToHalfSpace(poly, side.add(0, 0, sideTilt), sideOffset);
            if (poly.size() < 3) return null;
        }
        return buildPoly(poly, normal);
    }

    /** Splits a clipped poly into a UV grid of quads lying fully inside it; returns the poly
     *  unchanged when that yields nothing. */
    List<DecalPoly> subdivide(DecalPoly poly, Vector3f normal, int grid) {
        // A grid of 1 or less, or a degenerate poly, is returned as is.
        if (poly.vertexCount() < 3 || grid <= 1) return List.of(poly);
        float[] pu = poly.u();
        float[] pv = poly.v();
        float uMin = pu[0], uMax = pu[0], vMin = pv[0], vMax = pv[0];
        for (int i = 1; i < pu.length; i++) {
            uMin = Math.min(uMin, pu[i]);
            uMax = Math.max(uMax, pu[i]);
            vMin = Math.min(vMin, pv[i]);
            vMax = Math.max(vMax, pv[i]);
        }
        float du = (uMax - uMin) / grid;
        float dv = (vMax - vMin) / grid;
        // A UV range too thin to split gives cells with no area.
        if (du <= 1.0E-6f || dv <= 1.0E-6f) return List.of(poly);

        // One plane through the first vertex stands for the whole poly, so all its vertices must
        // lie on it.
        LocalPlane plane = localPlane(poly.vertices()[0], normal);
        List<DecalPoly> out = new ArrayList<>();
        for (int iy = 0; iy < grid; iy++) {
            for (int ix = 0; ix < grid; ix++) {
                float u0 = uMin + ix * du;
                float u1 = uMin + (ix + 1) * du;
                float v0 = vMin + iy * dv;
                float v1 = vMin + (iy + 1) * dv;
                float[][] uv = {{u0, v0}, {u1, v0}, {u1, v1}, {u0, v1}};
                boolean inside = true;
                for (float[] c : uv) {
                    // A cell is kept only if all four UV corners are inside the poly's UV outline,
                    // so cells crossing the border are dropped.
                    if (!Polygons.contains(c[0], c[1], pu, pv)) {
                        inside = false;
                        break;
                    }
                }
                if (!inside) continue;
                Vec3[] corners = new Vec3[4];
                float[] u = new float[4], v = new float[4], alpha = new float[4], depthFrac = new float[4];
                boolean ok = true;
                for (int k = 0; k < 4; k++) {
                    Vec3 hit = uvToPlane(uv[k][0], uv[k][1], plane);
                    // The cell is dropped when any corner has no plane hit inside the depth range.
                    if (hit == null) {
                        ok = false;
                        break;
                    }
                    Vertex vert = vertexAt(hit);
                    corners[k] = vert.world();
                    u[k] = uv[k][0];
                    v[k] = uv[k][1];
                    alpha[k] = vert.alpha();
                    depthFrac[k] = vert.depthFrac();
                }
                if (ok) out.add(new DecalPoly(corners, u, v, alpha, depthFrac, normal));
            }
        }
        // If no cell survives, the original poly is kept so the surface is still drawn.
        return out.isEmpty() ? List.of(poly) : out;
    }

    //Density falls from EDGE_ALPHA at the origin to FAR_ALPHA at full depth along a sixth-power curve.
    static final float EDGE_ALPHA = 1f;
    static final float FAR_ALPHA = 0.0f;

    static float densityMultiplier(float depthFrac) {
        // Example: depthFrac 0.5 gives 1 - 0.015625 ≈ 0.984, and depthFrac 1 gives FAR_ALPHA.
        return (float) (EDGE_ALPHA - Curves.pow6(depthFrac) * (EDGE_ALPHA - FAR_ALPHA));
    }

    private Vec3 toLocal(Vec3 world) {
        return rotateToLocal(world.subtract(origin));
    }

    private Vec3 rotateToLocal(Vec3 dir) {
        // This is the inverse of toWorld's rotation only while right, up and forward are
        // orthonormal.
        return new Vec3(dir.dot(right), dir.dot(up), dir.dot(forward));
    }

    private Vec3 toWorld(Vec3 local) {
        return origin.add(MthUtils.changeBasis(right, up, forward, local));
    }

    /** The plane through {@code anchor} with this normal, expressed in the volume's local frame. */
    private LocalPlane localPlane(Vec3 anchor, Vector3f normal) {
        Vec3 n = new Vec3(normal);
        // With this d, a local point p lies on the plane when n_local · p + d = 0.
        return new LocalPlane(rotateToLocal(n), origin.subtract(anchor).dot(n));
    }

    /** Local-frame point on the host plane at depth-UV (u, v); null when degenerate/out of range. */
    private Vec3 uvToPlane(float u, float v, LocalPlane plane) {
        Vec3 n = plane.n();
        double z;
        double x;
        double y;
        if (perspective) {
            // The ray through (u, v) is z * (2·tan·(u-0.5), 2·tan·(v-0.5), 1). Putting it into the
            // plane equation gives z * coeff + d = 0. Example: u = v = 0.5 gives coeff = n.z.
            double coeff = 2 * tanHalfAngle * ((u - 0.5) * n.x + (v - 0.5) * n.y) + n.z;
            if (Math.abs(coeff) < 1.0E-9) return null;
            z = -plane.d() / coeff;
            // A hit before the near cap or past the far cap is outside the volume.
            if (z < nearZ || z > depth) return null;
            x = (u - 0.5) * 2 * z * tanHalfAngle;
            y = (v - 0.5) * 2 * z * tanHalfAngle;
        } else {
            // Parallel rays run along z, so a plane parallel to the axis has no single hit.
            if (Math.abs(n.z) < 1.0E-9) return null;
            x = (u - 0.5) * 2 * radius;
            y = (v - 0.5) * 2 * radius;
            z = -(plane.d() + x * n.x + y * n.y) / n.z;
            if (z < nearZ || z > depth) return null;
        }
        return new Vec3(x, y, z);
    }

    /** Cross-section half-extent at {@code z} (parallel wall or perspective funnel). */
    private double halfWidthAt(double z) {
        return perspective ? z * tanHalfAngle : radius;
    }

    private Vertex vertexAt(Vec3 local) {
        double halfWidth = halfWidthAt(local.z);
        // Near a zero half-width, such as the cone apex, the inverse is 0, so u and v fall to 0.5.
        double invHalfWidth = halfWidth > 1.0E-6 ? 1.0 / halfWidth : 0.0;
        // Example: x = halfWidth gives u = 1, and x = -halfWidth gives u = 0.
        float u = (float) (local.x * invHalfWidth * 0.5 + 0.5);
        float v = (float) (local.y * invHalfWidth * 0.5 + 0.5);
        // Capped at 1 but not floored: parallel mode gives negative values behind the origin, down
        // to nearZ / depth. packDepth clamps these later.
        float depthFrac = (float) Math.min(1.0, local.z / depth);
        return new Vertex(toWorld(local), u, v, rimAlpha(local, invHalfWidth), depthFrac);
    }

    //Rim fade is disabled: every vertex is fully opaque.
    private static float rimAlpha(Vec3 local, double invHalfWidth) {
        // The arguments are ignored.
        return 1;
    }

    /**
     * Vertices keep the clipped order, which the renderer's fan emission relies on.
     */
    private DecalPoly buildPoly(List<Vec3> poly, Vector3f normal) {
        int n = poly.size();
        Vec3[] verts = new Vec3[n];
        float[] u = new float[n], v = new float[n], alpha = new float[n], depthFrac = new float[n];
        for (int i = 0; i < n; i++) {
            Vertex vert = vertexAt(poly.get(i));
            verts[i] = vert.world();
            u[i] = vert.u();
            v[i] = vert.v();
            alpha[i] = vert.alpha();
            depthFrac[i] = vert.depthFrac();
        }
        return new DecalPoly(verts, u, v, alpha, depthFrac, normal);
    }
}
