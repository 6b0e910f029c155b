package net.mehvahdjukaar.splatter.client.blood;

import net.mehvahdjukaar.splatter.Splatter;
import net.mehvahdjukaar.splatter.client.decal.DecalEffect;
import net.mehvahdjukaar.splatter.client.decal.DecalType;
import net.mehvahdjukaar.splatter.configs.ClientConfigs;
import net.minecraft.resources.Identifier;

/**
 * Blood stains: full strength for the grace period, then a linear fade; revealed outward from the
 * spray source and run by {@link BloodRunoffEffect}.
 */
public final class BloodDecalType implements DecalType {

    public static final BloodDecalType INSTANCE = new BloodDecalType();

    private static final Identifier ID = Splatter.res("blood");

    private BloodDecalType() {
    }

    @Override
    public Identifier id() {
        return ID;
    }

    @Override
    public float fade(long age) {
        // Settings are read on every call, so a config change reaches stains already placed.
        int grace = ClientConfigs.FADE_GRACE_TICKS.get();
        if (age < grace) return 1f;
        int duration = ClientConfigs.FADE_DURATION_TICKS.get();
        // A zero duration ends the stain as soon as the grace period is over.
        if (duration <= 0) return 0f;
        // Example: grace 200, duration 40 gives 0.5 at age 220 and 0 from age 240.
        return Math.max(0f, 1f - (float) (age - grace) / duration);
    }

    @Override
    public float revealSpeed() {
        return ClientConfigs.BLOOD_REVEAL_SPEED.get();
    }

    @Override
    public DecalEffect effect() {
        return BloodRunoffEffect.INSTANCE;
    }
}
