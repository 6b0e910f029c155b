package net.mehvahdjukaar.splatter.client.blood;

import java.util.BitSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.mehvahdjukaar.splatter.client.decal.DecalAtlas;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Which texels of each splat sprite are covered (not fully transparent), read once per sprite from
 * the decal atlas and kept until the next resource reload.
 */
public final class BloodCoverageMask {

    private record Mask(int width, int height, BitSet covered) {
        boolean at(float u, float v) {
            // u and v run 0..1 across the sprite, as decal polys carry them.
            int x = Mth.clamp(Mth.floor(u * width), 0, width - 1);
            int y = Mth.clamp(Mth.floor(v * height), 0, height - 1);
            return covered.get(y * width + x);
        }
    }

    /** Concurrent, since the drip spawner may read while a reload clears it. */
    private static final Map<Identifier, Mask> MASKS = new ConcurrentHashMap<>();

    private BloodCoverageMask() {
    }

    /** Drops every cached mask; the next lookup reads the reloaded sprites. */
    public static void invalidate() {
        MASKS.clear();
    }

    /** Whether the splat sprite {@code spriteId} has blood at sprite-relative {@code (u, v)}. */
    public static boolean covered(Identifier spriteId, float u, float v) {
        return MASKS.computeIfAbsent(spriteId, BloodCoverageMask::build).at(u, v);
    }

    private static Mask build(Identifier spriteId) {
        var contents = DecalAtlas.sprite(spriteId).contents();
        int w = Math.max(1, contents.width()), h = Math.max(1, contents.height());
        BitSet covered = new BitSet(w * h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (!contents.isTransparent(0, x, y)) covered.set(y * w + x);
            }
        }
        return new Mask(w, h, covered);
    }
}
