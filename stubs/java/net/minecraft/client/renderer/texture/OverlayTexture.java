// Stand-in for the host's hurt/flash overlay texture coords (host API used by the mod).
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** u 0, v 10: no flash, not hurt. */
    public static final int NO_OVERLAY = pack(0, 10);
    /** u 0, v 3: the red hurt tint. */
    public static final int HURT_OVERLAY = pack(0, 3);

    private OverlayTexture() {
    }

    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
