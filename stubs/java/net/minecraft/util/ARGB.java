// Stand-in for the host's packed colour helpers (host API used by the mod): 0xAARRGGBB ints.
package net.minecraft.util;

public final class ARGB {
    private ARGB() {
    }

    public static int colorFromFloat(float a, float r, float g, float b) {
        return channel(a) << 24 | channel(r) << 16 | channel(g) << 8 | channel(b);
    }

    private static int channel(float v) {
        return Math.round(Mth.clamp(v, 0f, 1f) * 255f);
    }
}
