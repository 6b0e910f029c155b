package net.mehvahdjukaar.splatter.client.blood;

import java.util.List;

import net.mehvahdjukaar.splatter.client.decal.DecalPoly;
import net.mehvahdjukaar.splatter.client.decal.DecalSystem;
import net.mehvahdjukaar.splatter.configs.ClientConfigs;
import net.mehvahdjukaar.splatter.configs.ClientConfigs.SlideMode;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Gravity creep for impact blood on block faces.
 *
 * <p>Rendering modes (config: {@code SLIDE_MODE}):</p>
 * <ul>
 *   <li>{@link SlideMode#SLIDE} — the whole splat translates down the face by the
 *       flow distance; the part above the dry front fades out.</li>
 *   <li>{@link SlideMode#STRETCH} — the top stays pinned, vertices move down in
 *       proportion to their position in the band, so the streak elongates.</li>
 *   <li>{@link SlideMode#OFF} — no effect.</li>
 * </ul>
 * <ul>
 *   <li>Flow grows linearly with age (SLIDE_SPEED blocks/tick, damped by how
 *       vertical the face is) and is capped at {@link #MAX_FLOW_FRACTION} of the
 *       decal's height.</li>
 *   <li>Faces tilted beyond SLIDE_MAX_TILT don't slide.</li>
 *   <li>Stains on the same face in the block above feed a darker band at the top
 *       edge once their own flow has reached their bottom.</li>
 * </ul>
 */
final class BloodSlider {

    /** Never creep past this fraction of the decal's height. */
    private static final double MAX_FLOW_FRACTION = 0.9;

    /** Co-planarity threshold for block-above feed. */
    private static final float FACE_MATCH_DOT = 0.92f;

    /** Fraction of the height, from the top edge, that inbound feed darkens. */
    private static final double FEED_BAND = 0.28;
    /** Cap on the inbound feed strength. */
    private static final float MAX_FEED = 0.65f;

    /**
     * down is a unit in-plane vector; flow and dryFront are measured as projections onto it.
     */
    record Effect(Vec3 down, double flow, double dryFront, float inboundFeed, SlideMode mode) {
        /** No slide and no feed. */
        static final Effect NONE = new Effect(Vec3.ZERO, 0, Double.NEGATIVE_INFINITY, 0f, SlideMode.OFF);
        /**
         * Either a visible slide or a visible feed keeps the poly active; below both thresholds
         * the poly renders unchanged.
         */
        boolean active() { return flow > 1.0e-6 || inboundFeed > 1.0e-4; }
    }

    /** One poly's projection band along the down direction. */
    record ProjBounds(double minP, double maxP, double height) {
        static ProjBounds of(DecalPoly poly, Vec3 down) {
            // Seeded with opposite extremes so the first vertex sets both ends.
            double minP = Double.MAX_VALUE;
            double maxP = -Double.MAX_VALUE;
            for (Vec3 v : poly.vertices()) {
                double p = v.dot(down);
                minP = Math.min(minP, p);
                maxP = Math.max(maxP, p);
            }
            return new ProjBounds(minP, maxP, maxP - minP);
        }
    }

    /** Flow effect for a poly from its own age + the stains it is fed from above. */
    static Effect compute(DecalPoly poly, long ageTicks, long now, Level level,
                          List<DecalSystem.Stain> aboveBlock) {
        // Read on every call, so a config change applies to stains already on screen.
        var mode = ClientConfigs.SLIDE_MODE.get();

        // mode check before any normal math
        if (mode == SlideMode.OFF) return Effect.NONE;
        Vector3f normal = poly.normal();
        // Floors and ceilings (beyond the tilt limit) don't slide.
        if (Math.abs(normal.y()) > ClientConfigs.SLIDE_MAX_TILT.get().floatValue()) return Effect.NONE;

        Vec3 down = faceDown(normal);
        if (down.lengthSqr() < 1.0e-8) return Effect.NONE;   // up or straight down: no slide

        ProjBounds b = ProjBounds.of(poly, down);
        // Guards the later divisions by height.
        if (b.height() < 1.0e-4) return Effect.NONE;

        // E.g. age 100 ticks, speed 0.002, wall with normal.y 0: flow 0.2; on a 0.5-high decal the
        // cap is 0.45.
        double flow = flowDistance(normal, ageTicks, b.height());

        // Larger projections lie further down the face, so dryFront is the top edge moved down by
        // flow.
        double dryFront = b.minP() + flow;

        // Feed from stains on the same face in the block above.
        float inbound = inboundFeedFromAbove(aboveBlock, normal, now, level);

        return new Effect(down, flow, dryFront, inbound, mode);
    }

    /**
     * Flow distance shared by a poly's own slide and the feed from above,
     * capped at {@link #MAX_FLOW_FRACTION} of the height.
     */
    private static double flowDistance(Vector3f normal, long ageTicks, double height) {
        float vertical = 1.0f - Math.abs(normal.y());
        double flow = ageTicks * ClientConfigs.SLIDE_SPEED.get().floatValue() * vertical;
        return Math.min(flow, height * MAX_FLOW_FRACTION);
    }

    /** In-plane unit vector pointing down the surface, or Vec3.ZERO on flat floors/ceilings. */
    static Vec3 faceDown(Vector3f normal) {
        Vec3 n = new Vec3(normal.x(), normal.y(), normal.z());
        Vec3 g = new Vec3(0, -1, 0);
        // Removes the normal component of gravity. Normal (0, 0.6, 0.8) gives (0, -0.64, 0.48),
        // length 0.8, unit (0, -0.8, 0.6).
        Vec3 tangent = g.subtract(n.scale(n.dot(g)));
        double len = tangent.length();
        // Happens only for normals along ±Y.
        if (len < 1.0e-6) return Vec3.ZERO;
        return tangent.scale(1.0 / len);
    }

    /**
     * Block whose stains can feed this face from above, or null when the face is
     * tilted beyond the slide limit.
     */
    static BlockPos columnAbove(BlockPos pos, Vector3f normal) {
        // Same tilt test as compute, so floors and ceilings skip the map lookup entirely.
        if (Math.abs(normal.y()) > ClientConfigs.SLIDE_MAX_TILT.get().floatValue()) return null;
        // Gravity flow for this face is world -Y. Feed only from the direct block
        // above in that same axis.
        return pos.above();
    }

    /**
     * Per-vertex alpha: fades out what lies above the dry front (except in
     * STRETCH) and adds inbound feed near the top edge.
     */
    static float vertexAlpha(float baseAlpha, Vec3 shiftedPos, Effect effect, ProjBounds b) {
        if (!effect.active()) return baseAlpha;
        double p = shiftedPos.dot(effect.down);
        float a = baseAlpha;
        if (effect.mode() != SlideMode.STRETCH) {
            // E.g. height 0.2 -> 0.03-block feather; heights of 0.4 and above use the full 0.06.
            float edge = (float) Math.min(0.06, b.height() * 0.15);   // ≤6 cm feather
            // Alpha drops to 0 at or above dryFront - edge and stays at base from dryFront down.
            // SLIDE moved every vertex down by the flow; the front is measured where it started.
            double start = effect.mode() == SlideMode.SLIDE ? p - effect.flow() : p;
            a *= smoothstep((float) (effect.dryFront() - edge), (float) effect.dryFront(), (float) start);
        }
        // Inbound feed darkens a band at the top edge.
        if (effect.inboundFeed() > 0.0f) {
            // Zero at the top edge because projections grow downward.
            double local = (p - b.minP()) / b.height();   // 0 = quad's top edge
            // Blends toward 1 over the remaining transparency. With edge0 > edge1 the smoothstep
            // takes its step branch, giving factor 1 across the band: a 0.5, feed 0.4 -> 0.7.
            if (local < FEED_BAND) a = Math.min(1.0f, a + effect.inboundFeed()
                    * smoothstep((float) FEED_BAND, 0f, (float) local) * (1.0f - a));
        }
        return a;
    }

    static Vec3 shiftedVertex(Vec3 worldPos, Effect effect, ProjBounds b) {
        // No flow means no movement in either mode, even when feed alone keeps the effect active.
        if (effect.flow() <= 1.0e-6) return worldPos;
        return switch (effect.mode()) {
            case SLIDE -> worldPos.add(effect.down().scale(effect.flow()));
            // Top stays pinned, the bottom moves by the full flow.
            case STRETCH -> {
                if (b == null || b.height() < 1.0e-9) yield worldPos;   // degenerate band — nothing to stretch
                double p = worldPos.dot(effect.down());
                // E.g. a vertex halfway down the band with flow 0.2 moves 0.1; the top vertex
                // stays put.
                double local = Mth.clamp((p - b.minP()) / b.height(), 0.0, 1.0);
                yield worldPos.add(effect.down().scale(effect.flow() * local));
            }
            default -> worldPos;
        };
    }

    // -- inbound block-above feed ---------------------------------------------------

    /**
     * Max feed from live stains on the block above whose polys lie on the same
     * face and whose flow has reached near their bottom edge, scaled by each
     * stain's fade.
     */
    private static float inboundFeedFromAbove(List<DecalSystem.Stain> aboveBlock,
                                              Vector3f normal, long now, Level level) {
        if (aboveBlock == null || aboveBlock.isEmpty()) return 0;
        float feed = 0;
        for (var upper : aboveBlock) {
            // Dead or fully faded stains can't feed.
            if (!DecalSystem.isStainAlive(upper, level, now)) continue;
            long age = now - upper.spawnTick();
            float fade = upper.type().fade(age);
            if (fade <= 0.0f) continue;
            for (var poly : upper.polys()) {
                if (!faceMatches(poly.normal(), normal)) continue;
                Vec3 uDown = faceDown(poly.normal());
                if (uDown.lengthSqr() < 1.0e-8) continue;
                ProjBounds b = ProjBounds.of(poly, uDown);
                if (b.height() < 1.0e-4) continue;
                double flow = flowDistance(poly.normal(), age, b.height());
                if (flow <= 1.0e-6) continue;
                if (b.minP() + flow < b.maxP() - b.height() * 0.12) continue;   // flow (capped at 0.9) hasn't reached the upper poly's bottom
                // Seep grows with the upper poly's flow, capped at MAX_FEED, scaled by its fade.
                float seep = (float) Math.min(MAX_FEED, flow / b.height() * 1.5);
                // Takes the strongest source, so several stains above don't stack.
                feed = Math.max(feed, seep * fade);
            }
        }
        return feed;
    }

    private static boolean faceMatches(Vector3f a, Vector3f b) {
        // For unit normals, 0.92 accepts faces within about 23° of each other.
        return a.dot(b) > FACE_MATCH_DOT;
    }

    private static float smoothstep(float edge0, float edge1, float x) {
        // Equal or reversed edges give a hard step at edge1 instead of a ramp.
        if (edge0 >= edge1) return x >= edge1 ? 1.0f : 0.0f;
        float t = Mth.clamp((x - edge0) / (edge1 - edge0), 0.0f, 1.0f);
        // Hermite curve 3t² - 2t³; t = 0.5 -> 0.5.
        return t * t * (3.0f - 2.0f * t);
    }
}
