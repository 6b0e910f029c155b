package net.mehvahdjukaar.splatter.math;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

// Tiny RNG micro-helpers: a multiplicative size variation and an isotropic Gaussian offset.
public final class Rng {
    /**
     * 1 +/- {@code amount}, multiplicative variation ({@code amount} 0.25 -> [0.75, 1.25]).
     */
    public static double vary(RandomSource random, double amount) {
        // Amount 0 always returns exactly 1.
        return Mth.nextDouble(random, 1 - amount, 1 + amount);
    }

    public static Vec3 scatter(RandomSource rng, Vec3 p, double spread) {
        // Each axis draws its own standard normal, so spread is the per-axis standard deviation.
        return p.add(rng.nextGaussian() * spread, rng.nextGaussian() * spread, rng.nextGaussian() * spread);
    }
}
