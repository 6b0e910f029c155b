// Stand-in for the host's math helpers (host API used by the mod): clamps, lerps, floors, trig.
package net.minecraft.util;

public final class Mth {
    public static final float TWO_PI = (float) (Math.PI * 2);

    private Mth() {
    }

    public static int clamp(int v, int min, int max) {
        return v < min ? min : Math.min(v, max);
    }

    public static float clamp(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    public static double clamp(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    public static float lerp(float t, float a, float b) {
        return a + t * (b - a);
    }

    public static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }

    public static int floor(double v) {
        return (int) Math.floor(v);
    }

    public static int ceil(double v) {
        return (int) Math.ceil(v);
    }

    /** Maps v from [a0, a1] to [b0, b1], clamped to the target range. */
    public static float clampedMap(float v, float a0, float a1, float b0, float b1) {
        return lerp(clamp((v - a0) / (a1 - a0), 0f, 1f), b0, b1);
    }

    public static double clampedMap(double v, double a0, double a1, double b0, double b1) {
        return lerp(clamp((v - a0) / (a1 - a0), 0.0, 1.0), b0, b1);
    }

    /** Uniform in [min, max); returns min when the range is empty. */
    public static double nextDouble(RandomSource random, double min, double max) {
        return min >= max ? min : min + random.nextDouble() * (max - min);
    }

    public static float nextFloat(RandomSource random, float min, float max) {
        return min >= max ? min : min + random.nextFloat() * (max - min);
    }

    public static float sqrt(float v) {
        return (float) Math.sqrt(v);
    }

    public static float sin(double v) {
        return (float) Math.sin(v);
    }

    public static float cos(double v) {
        return (float) Math.cos(v);
    }
}
