package net.mehvahdjukaar.splatter.math;

import net.minecraft.util.Mth;

/**
 * Scalar easing curves.
 */
public final class Curves {
    /**
     * Smooth Hermite easing from {@code edge0} to {@code edge1} - zero first derivative at both ends. Degenerate
     * {@code edge0 == edge1} reduces to a step at that point.
     */
    public static float smoothstep(float edge0, float edge1, float x) {
        // Equal edges would make clampedMap divide by zero; x exactly on the edge yields 1.
        if (edge0 == edge1) return x < edge1 ? 0f : 1f;
        float t = Mth.clampedMap(x, edge0, edge1, 0f, 1f);
        // For example, t = 0.25 gives 0.15625 and t = 0.5 gives 0.5.
        return t * t * (3f - 2f * t);
    }

    /**
     * {@code t^6} with {@code t} clamped to [0,1]: holds near 0 until late, then rises sharply.
     */
    public static double pow6(double t) {
        t = Mth.clamp(t, 0, 1);
        final double t2 = t * t;
        // Three multiplies instead of pow; t = 0.5 gives 0.015625.
        return t2 * t2 * t2;
    }

    /**
     * A tail-end fade multiplier: 1 until {@code t} reaches {@code start}, then falling linearly to 0 as {@code t}
     * rides to 1, so the tail lasts {@code 1 - start}.
     */
    public static float tailFade(float t, float start) {
        // With start 0.8, t = 0.9 gives 0.5.
        return 1f - Mth.clampedMap(t, start, 1f, 0f, 1f);
    }
}
