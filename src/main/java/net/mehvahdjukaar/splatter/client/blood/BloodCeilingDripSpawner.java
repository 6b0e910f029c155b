package net.mehvahdjukaar.splatter.client.blood;

import java.util.ArrayList;
import java.util.List;

import net.mehvahdjukaar.splatter.client.decal.DecalPoly;
import net.mehvahdjukaar.splatter.client.decal.DecalStore;
import net.mehvahdjukaar.splatter.client.decal.Stain;
import net.mehvahdjukaar.splatter.configs.ClientConfigs;
import net.mehvahdjukaar.splatter.reg.ModParticles;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Makes blood pooled on ceilings drip: every few ticks each live blood stain that mostly sits on
 * downward-facing faces may release a drop from a covered point of its splat.
 */
public final class BloodCeilingDripSpawner {

    /** Points tried on the ceiling before an attempt gives up on finding covered blood. */
    private static final int SAMPLE_TRIES = 4;
    /** How far below the ceiling surface a drop starts, so it doesn't sit inside the block. */
    private static final double SURFACE_OFFSET = 0.01;

    /** Game time of the last tick handled; the spawner is driven once per frame, not per tick. */
    private static long lastTick = Long.MIN_VALUE;

    private BloodCeilingDripSpawner() {
    }

    public static void tick(Level level, long now) {
        if (!ClientConfigs.CEILING_DRIP_ENABLED.get()) return;
        // Several frames share one game tick; only the first of them runs.
        if (now == lastTick) return;
        // After a skip of several ticks each stain still gets at most one attempt. A clock that
        // went backwards (a new level) counts as a single step.
        long prev = now > lastTick && lastTick != Long.MIN_VALUE ? lastTick : now - 1;
        lastTick = now;

        int interval = ClientConfigs.CEILING_DRIP_INTERVAL.get();
        float chance = ClientConfigs.CEILING_DRIP_CHANCE.get();
        RandomSource random = level.getRandom();
        DecalStore.forEachAlive(level, now, stain -> {
            if (stain.type() != BloodDecalType.INSTANCE) return;
            // An attempt falls due whenever the stain's age passes a multiple of the interval.
            long age = stain.age(now);
            if (age <= 0 || Math.floorDiv(age, interval) == Math.floorDiv(stain.age(prev), interval)) return;
            if (random.nextFloat() >= chance) return;
            tryDrip(level, stain, random);
        });
    }

    private static void tryDrip(Level level, Stain stain, RandomSource random) {
        float minNormalY = ClientConfigs.CEILING_DRIP_MIN_NORMAL_Y.get();
        // Blood weight of each poly: its area times its mean alpha.
        double total = 0, ceiling = 0;
        List<DecalPoly> ceilingPolys = new ArrayList<>();
        List<Double> weights = new ArrayList<>();
        for (DecalPoly poly : stain.polys()) {
            double weight = poly.area() * poly.meanAlpha();
            total += weight;
            if (poly.normal().y() <= -minNormalY && weight > 0) {
                ceiling += weight;
                ceilingPolys.add(poly);
                weights.add(weight);
            }
        }
        if (total <= 0 || ceiling <= 0 || ceiling / total < ClientConfigs.CEILING_DRIP_MIN_COVERAGE.get()) return;

        for (int i = 0; i < SAMPLE_TRIES; i++) {
            DecalPoly poly = pick(ceilingPolys, weights, ceiling, random);
            DecalPoly.Sample sample = poly.randomPoint(random);
            if (sample.alpha() <= 0 || !BloodCoverageMask.covered(stain.spriteId(), sample.u(), sample.v())) continue;
            // The normal points down, so stepping along it moves just below the ceiling.
            Vec3 p = sample.pos();
            var n = poly.normal();
            level.addParticle(ModParticles.CEILING_DRIP.get(),
                    p.x + n.x() * SURFACE_OFFSET, p.y + n.y() * SURFACE_OFFSET, p.z + n.z() * SURFACE_OFFSET,
                    0, 0, 0);
            return;
        }
    }

    /** A poly drawn with probability proportional to its weight. */
    private static DecalPoly pick(List<DecalPoly> polys, List<Double> weights, double total, RandomSource random) {
        double r = random.nextDouble() * total;
        for (int i = 0; i < polys.size(); i++) {
            r -= weights.get(i);
            if (r < 0) return polys.get(i);
        }
        // Reached only when rounding leaves r at the very end.
        return polys.getLast();
    }
}
