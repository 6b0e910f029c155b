package net.mehvahdjukaar.splatter.client.blood;

import java.util.Map;
import java.util.WeakHashMap;

import net.mehvahdjukaar.splatter.configs.ClientConfigs;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Client-side per-entity blood intensity for the mob overlay. Keyed weakly on
 * the entity object.
 */
public final class EntityBloodOverlays {
    /** Damage above this value adds no more blood for a single hit. */
    private static final float MAX_COUNTED_DAMAGE = 20f;

    /**
     * One fade: an intensity anchored at a game time, then a linear
     * descent over {@link ClientConfigs#OVERLAY_LINGER_TICKS}. Each hit re-anchors
     * it at the current level plus the gain.
     */
    private static final class Entry {
        float anchorIntensity;
        long anchorTime;
    }

    /**
     * Weak keys, so entries for discarded entities drop out without an explicit remove.
     */
    private static final Map<LivingEntity, Entry> MAP = new WeakHashMap<>();

    /**
     * Adds blood for a hit: re-anchors this entity's fade at its current level
     * plus a gain from the per-hit and per-damage settings. Negative damage
     * counts as 0.
     */
    public static void addBlood(LivingEntity entity, float damage) {
        if (entity == null) return;
        // Damage is clamped to 0..20. Example: per-hit 0.1, per-damage 0.02 and damage 30 give 0.1
        // + 20 * 0.02 = 0.5.
        float overlayGain = ClientConfigs.OVERLAY_INTENSITY_PER_HIT.get()
                + Mth.clamp(damage, 0f, MAX_COUNTED_DAMAGE) * ClientConfigs.OVERLAY_INTENSITY_PER_DAMAGE.get();
        // A zero or negative gain creates no entry.
        if (overlayGain <= 0f) return;
        Entry e = MAP.computeIfAbsent(entity, k -> new Entry());
        // An entry that has already faded restarts from 0, not from a negative value.
        float base = Math.max(0f, intensityAt(e, entity, 0f)); // current level from the old anchor
        // Stacked hits saturate at full intensity.
        e.anchorIntensity = Math.min(1f, base + overlayGain);
        e.anchorTime = entity.level().getGameTime();
    }

    /** 0..1 overlay alpha for {@code entity} at the current moment, or 0 if not bloody. */
    public static float getAlpha(LivingEntity entity, float partialTicks) {
        if (entity == null || !ClientConfigs.ENTITY_OVERLAY.get()) return 0f;
        Entry e = MAP.get(entity);
        if (e == null) return 0f;
        float v = intensityAt(e, entity, partialTicks);
        if (v <= 0f) {
            // Faded entries are dropped here; the next hit creates a fresh one.
            MAP.remove(entity); // faded out
            return 0f;
        }
        return Mth.clamp(v, 0f, 1f);
    }

    /** The fading intensity at {@code partialTicks}; negative once it has fully
     *  faded, callers clamp it. */
    private static float intensityAt(Entry e, LivingEntity entity, float partialTicks) {
        // At least 1 tick, so a zero or negative setting cannot divide by zero. Example: anchor
        // 0.8 with linger 40 gives 0.3 after 20 ticks and reaches 0 at 32.
        float linger = Math.max(1, ClientConfigs.OVERLAY_LINGER_TICKS.get());
        float elapsed = entity.level().getGameTime() + partialTicks - e.anchorTime;
        return e.anchorIntensity - elapsed / linger;
    }
}
