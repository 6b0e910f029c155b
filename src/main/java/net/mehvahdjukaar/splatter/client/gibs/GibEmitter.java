package net.mehvahdjukaar.splatter.client.gibs;

import net.mehvahdjukaar.splatter.configs.ClientConfigs;
import net.mehvahdjukaar.splatter.gibs.GibParticleOption;
import net.mehvahdjukaar.splatter.math.Rng;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Spawns gibs on death.
 *
 * <p>Gibs are fired mostly upwards from the origin with a sideways spread so they fan out rather
 * than stack in one column.
 */
public final class GibEmitter {

	/** Spread of the burst: a narrow gaussian scatter off vertical so gibs fan out, not stack. */
	private static final double DEATH_SCATTER = 0.18;

	private static final double DEATH_MIN_UP = 0.2; // minimum upward component of the launch direction

	private static final double DEATH_MAX_UP = 0.45; // maximum upward component

	/** Radius (blocks) to spread launch points in a burst. */
	private static final double START_SPREAD = 0.12;

	/** ± fraction of speed jitter per particle. */
	private static final double SPEED_JITTER = 0.35;

	private static final float MAX_TEXELS_PER_BODY_SIZE = 5.5F;

	/** Full gib burst when an entity dies. */
	public static void onDeath(Level level, Vec3 origin, float bodySize) {
		if (!ClientConfigs.GIBS_ENABLED.get()) return;

		RandomSource random = level.getRandom();
		GibParticleOption option = optionFor(bodySize);

		// For example, a config count of 10 and a bodySize of 0.3, clamped to 0.5, gives 5 gibs. A
		// config count of 0 spawns none.
		int count = Math.round(
				ClientConfigs.GIB_COUNT.get() * Mth.clamp(bodySize, 0.5F, 3.0F));

		for (int i = 0; i < count; i++) {
			// The direction is not normalised. Its horizontal part is a gaussian with sigma 0.18
			// and its vertical part is uniform in [0.2, 0.45), so its length scales the launch
			// speed.
			Vec3 dir = new Vec3(
					random.nextGaussian() * DEATH_SCATTER,
					Mth.nextDouble(random, DEATH_MIN_UP, DEATH_MAX_UP),
					random.nextGaussian() * DEATH_SCATTER);
			launch(level, option, origin, dir, random);
		}
	}

	/** Largest gib sprite width in texels, scaled by body size and kept within [2, 8]. */
	private static GibParticleOption optionFor(float bodySize) {
		// For example, bodySize 0.6 gives 3.3, so 3 texels. bodySize 2.0 gives 11, clamped to 8.
		return new GibParticleOption(Mth.clamp((int) (bodySize * MAX_TEXELS_PER_BODY_SIZE), 2, 8));
	}

	private static void launch(Level level, GibParticleOption option, Vec3 origin, Vec3 dir, RandomSource random) {
		// Start around the origin and launch roughly along dir.
		Vec3 spawn = Rng.scatter(random, origin, START_SPREAD);
		double speed = ClientConfigs.GIB_SPEED.get() * Rng.vary(random, SPEED_JITTER);
		Vec3 v = dir.scale(speed);
		level.addParticle(option, spawn.x, spawn.y, spawn.z, v.x, v.y, v.z);
	}
}
