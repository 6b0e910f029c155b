package net.mehvahdjukaar.splatter.client.blood;

import java.util.List;

import net.mehvahdjukaar.splatter.client.decal.DecalPoly;
import net.mehvahdjukaar.splatter.client.decal.Stain;
import net.mehvahdjukaar.splatter.configs.ClientConfigs;
import net.mehvahdjukaar.splatter.math.Curves;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Shared math for blood running down steep faces. Each face computes how far
 * its blood has flowed from its own age, plus an extra feed from matching
 * stains on the block above whose flow has reached their bottom edge. The
 * effect is applied per vertex as a displacement and an alpha change.
 */
final class BloodRunoff {
    /** Most of the face the flow may travel, so some blood always stays at the top. */
    private static final double MAX_FLOW_FRACTION = 0.9;
    /** Minimum dot product between two face normals for them to count as the same face direction. */
    private static final float FACE_MATCH_DOT = 0.92f;
    /** Fraction of the face height, from its low edge, that receives inflow from above. */
    private static final double FEED_BAND = 0.28;
    /** Upper limit for the inflow feed strength. */
    private static final float MAX_FEED = 0.65f;

    /**
     * World-space down; faceDown removes its component along a face normal to get the slope
     * direction.
     */
    private static final Vec3 GRAVITY = new Vec3(0, -1, 0);

    /**
     * Range of the vertex projections onto the flow direction over one face,
     * scanned once and reused for the wet front and the inflow band.
     */
    record FlowSpan(double minP, double maxP, double height) {
        static FlowSpan of(DecalPoly poly, Vec3 down) {
            double minP = Double.POSITIVE_INFINITY, maxP = Double.NEGATIVE_INFINITY;
            for (Vec3 v : poly.vertices()) {
                // Projection onto the flow direction: a larger p lies further down the face, so
                // minP is the top edge and maxP the bottom.
                double p = v.dot(down);
                minP = Math.min(minP, p);
                maxP = Math.max(maxP, p);
            }
            return new FlowSpan(minP, maxP, maxP - minP);
        }
    }

    record Flow(Vec3 down, double distance, double dryFront, float inboundFeed,
                ClientConfigs.RunoffMode mode, FlowSpan span) {
        /**
         * NONE is never active(), so vertexAlpha and shiftedVertex return before touching its null
         * span.
         */
        static final Flow NONE = new Flow(Vec3.ZERO, 0, Double.NEGATIVE_INFINITY, 0f,
                ClientConfigs.RunoffMode.OFF, null);

        boolean active() {
            // Both thresholds skip faces whose flow or feed is too small to see.
            return distance > 1e-6 || inboundFeed > 1e-4f;
        }
    }

    /**
     * Solves one face: its own age -> flow -> dry front, plus any
     * inflow from stains sitting on the block above.
     */
    static Flow solve(DecalPoly poly, long ageTicks, long now, Level level, List<Stain> aboveBlock) {
        ClientConfigs.RunoffMode mode = ClientConfigs.RUNOFF_MODE.get();
        if (mode == ClientConfigs.RunoffMode.OFF) return Flow.NONE;

        Vector3f normal = poly.normal();
        // Faces tilted towards floor or ceiling beyond the configured limit do not run.
        if (Math.abs(normal.y()) > ClientConfigs.RUNOFF_MAX_TILT.get()) return Flow.NONE;

        Vec3 down = faceDown(normal);
        // A normal parallel to gravity leaves no in-plane direction to flow along.
        if (down.lengthSqr() < 1e-8) return Flow.NONE;

        FlowSpan span = FlowSpan.of(poly, down);
        if (span.height() < 1e-4) return Flow.NONE;

        double flow = flowDistance(normal, ageTicks, span.height());
        // Front measured from the top edge: minP 0, flow 0.3 puts the front at 0.3.
        double dryFront = span.minP() + flow;
        float inbound = inboundFeedFromAbove(aboveBlock, normal, now, level);
        return new Flow(down, flow, dryFront, inbound, mode, span);
    }

    /**
     * Distance the blood has traveled down a face: age x speed, damped by
     * 1 - |n_y| so vertical faces flow fastest, capped below the
     * full height.
     */
    private static double flowDistance(Vector3f normal, long ageTicks, double height) {
        // A wall with n_y 0 flows at full speed; n_y 0.5 halves it.
        float vertical = 1f - Math.abs(normal.y());
        double flow = ageTicks
                * ClientConfigs.RUNOFF_SPEED.get()
                * vertical;
        // Example: a face 1.0 high caps the flow at 0.9.
        return Math.min(flow, height * MAX_FLOW_FRACTION);
    }

    /**
     * The direction blood flows down a face: gravity projected into the
     * face plane and normalized.
     */
    static Vec3 faceDown(Vector3f normal) {
        Vec3 n = new Vec3(normal);
        // Example: normal (0.6, 0.8, 0) gives n.g = -0.8, so g - n(n.g) = (0.48, -0.36, 0), which
        // normalizes to (0.8, -0.6, 0). This assumes a unit normal.
        return GRAVITY.subtract(n.scale(n.dot(GRAVITY))).normalize();
    }

    /** Per-stain gate: runoff enabled and at least one face steep enough to flow. */
    static boolean canRun(Stain stain) {
        if (ClientConfigs.RUNOFF_MODE.get() == ClientConfigs.RunoffMode.OFF) return false;
        float maxTilt = ClientConfigs.RUNOFF_MAX_TILT.get();
        for (DecalPoly poly : stain.polys()) {
            // One steep face is enough here; solve still rejects the flat faces one by one.
            if (Math.abs(poly.normal().y()) <= maxTilt) return true;
        }
        return false;
    }

    /**
     * Per-vertex final alpha: the base alpha faded out behind the dry front
     * and raised within the inflow band near the face's upper edge.
     */
    static float vertexAlpha(float baseAlpha, Vec3 shiftedPos, Flow flow) {
        if (!flow.active()) return baseAlpha;
        FlowSpan span = flow.span();
        double p = shiftedPos.dot(flow.down());
        float a = baseAlpha;
        // The dry front: vertices behind it fade out over a short soft edge.
        // STRETCH keeps the top anchored, so it skips this fade.
        if (flow.mode() != ClientConfigs.RunoffMode.STRETCH) {
            // Soft edge width: 15% of the height, at most 0.06. A face 0.2 high gets 0.03.
            float edge = (float) Math.min(0.06, span.height() * 0.15);
            // SLIDE moved every vertex down by the flow distance; the front is measured where it started.
            double start = flow.mode() == ClientConfigs.RunoffMode.SLIDE ? p - flow.distance() : p;
            a *= Curves.smoothstep((float) (flow.dryFront() - edge), (float) flow.dryFront(), (float) start);
        }
        // Inflow band: alpha is pushed towards full by the feed strength,
        // strongest at the edge where the flow enters and fading across the band.
        if (flow.inboundFeed() > 0f) {
            // 0 at the top edge, where inflow enters, and 1 at the bottom.
            double local = (p - span.minP()) / span.height();
            if (local < FEED_BAND) {
                // The edges are passed high-to-low, so the weight is largest at local 0 and falls
                // to nothing at FEED_BAND.
                float band = Curves.smoothstep((float) FEED_BAND, 0f, (float) local);
                // Moves alpha towards 1 without passing it. With a 0.4, feed 0.5 and band 1, the
                // result is 0.7.
                a = Math.min(1f, a + flow.inboundFeed() * band * (1f - a));
            }
        }
        return a;
    }

    /**
     * Vertex displacement for the mesh-shifting modes. SLIDE moves the whole
     * face; STRETCH moves each vertex in proportion to its position along the
     * flow. Other modes never displace.
     */
    static Vec3 shiftedVertex(Vec3 worldPos, Flow flow) {
        // With no travel there is nothing to shift; this also covers Flow.NONE.
        if (flow.distance() <= 1e-6) return worldPos;
        switch (flow.mode()) {
            case SLIDE -> {
                return worldPos.add(flow.down().scale(flow.distance()));
            }
            case STRETCH -> {
                FlowSpan span = flow.span();
                if (span == null || span.height() < 1e-9) return worldPos;
                double p = worldPos.dot(flow.down());
                // The clamp keeps the top vertex in place and moves the bottom one the full
                // distance, never more.
                double local = Mth.clamp((p - span.minP()) / span.height(), 0, 1);
                return worldPos.add(flow.down().scale(flow.distance() * local));
            }
            default -> {
                return worldPos;
            }
        }
    }

    /**
     * Inflow feed the face receives from stains on the block above: a live
     * stain's matching face whose flow has reached its bottom edge feeds this
     * face in proportion to how far it has flowed, capped at {@link #MAX_FEED}
     * and scaled by the stain's fade.
     */
    private static float inboundFeedFromAbove(List<Stain> aboveBlock, Vector3f normal, long now, Level level) {
        if (aboveBlock == null || aboveBlock.isEmpty()) return 0f;
        float feed = 0f;
        for (Stain upper : aboveBlock) {
            if (!upper.isAlive(level, now)) continue;
            long age = upper.age(now);
            float fade = upper.type().fade(age);
            if (fade <= 0f) continue;
            for (DecalPoly poly : upper.polys()) {
                // Needs unit normals; a dot above 0.92 means roughly the same facing.
                if (!faceMatches(poly.normal(), normal)) continue;
                Vec3 upperDown = faceDown(poly.normal());
                if (upperDown.lengthSqr() < 1e-8) continue;
                FlowSpan span = FlowSpan.of(poly, upperDown);
                if (span.height() < 1e-4) continue;
                double flow = flowDistance(poly.normal(), age, span.height());
                if (flow <= 1e-6) continue;
                // Only a flow that reached the upper face's bottom edge
                // spills onto this one; the flow stops at MAX_FLOW_FRACTION, so the edge counts as
                // reached within the last 12% of the height.
                boolean wetFrontAtBottomEdge = span.minP() + flow >= span.maxP() - span.height() * 0.12;
                if (!wetFrontAtBottomEdge) continue;
                // Strength is 1.5x the flowed fraction, capped at MAX_FEED, then scaled by fade. A
                // half-flowed face gives 0.75, capped to 0.65. Matches take the maximum and do not
                // add up.
                feed = Math.max(feed,
                        (float) Math.min(MAX_FEED, (flow / span.height()) * 1.5) * fade);
            }
        }
        return feed;
    }

    private static boolean faceMatches(Vector3f a, Vector3f b) {
        return a.dot(b) > FACE_MATCH_DOT;
    }
}
