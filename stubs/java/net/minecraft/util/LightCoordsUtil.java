// Stand-in for the host's packed light coords (host API used by the mod): block light in bits 4+, sky light in bits 20+.
package net.minecraft.util;

public final class LightCoordsUtil {
    private LightCoordsUtil() {
    }

    public static int pack(int block, int sky) {
        return block << 4 | sky << 20;
    }

    public static int block(int packed) {
        return (packed & 0xFFFF) >> 4;
    }

    public static int sky(int packed) {
        return packed >>> 20 & 0xFFF;
    }
}
