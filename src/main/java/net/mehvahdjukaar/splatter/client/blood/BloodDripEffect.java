package net.mehvahdjukaar.splatter.client.blood;

import java.util.List;
import java.util.Map;

import net.mehvahdjukaar.splatter.client.decal.DecalEffect;
import net.mehvahdjukaar.splatter.client.decal.DecalPoly;
import net.mehvahdjukaar.splatter.client.decal.DecalSystem;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Gravity creep for impact blood on block faces, delegating to {@link BloodSlider}.
 * <ul>
 *   <li>MODE: {@code SLIDE} (whole splat translates) / {@code STRETCH} (top
 *       pinned, streak elongates) / {@code OFF}.</li>
 *   <li>Slide is time-based (SLIDE_SPEED blocks/tick·vertical, capped at 0.9 of the decal height).</li>
 *   <li>Also ticks the ceiling drip spawner.</li>
 * </ul>
 */
public final class BloodDripEffect implements DecalEffect {
    /**
     * Stateless singleton; per-poly data lives in the returned State records.
     */
    public static final BloodDripEffect INSTANCE = new BloodDripEffect();

    private BloodDripEffect() {}

    @Override
    public void tickGlobal(Level level, long now) {
        // Runs once per global tick, independent of any poly.
        BloodCeilingDripSpawner.tick(level, now);
    }

    @Override
    @Nullable
    public PolyState beginPoly(BlockPos pos, DecalPoly poly, long age, long now, Level level,
                               Map<BlockPos, List<DecalSystem.Stain>> byPos) {
        // Only faces within the tilt limit consult the block above for inbound feed.
        BlockPos abovePos = BloodSlider.columnAbove(pos, poly.normal());
        // A block above with no stains gives a null list, which compute treats as no inbound feed.
        List<DecalSystem.Stain> above = abovePos != null ? byPos.get(abovePos) : null;
        BloodSlider.Effect drip = BloodSlider.compute(poly, age, now, level, above);
        // Null tells the caller to draw the poly unchanged; no state is allocated for idle polys.
        if (!drip.active()) return null;
        // Bounds come from the unshifted vertices and are reused for every vertex, so shift and
        // alpha share one band.
        BloodSlider.ProjBounds bounds = BloodSlider.ProjBounds.of(poly, drip.down());
        return new State(drip, bounds);
    }

    private record State(BloodSlider.Effect drip, BloodSlider.ProjBounds bounds) implements PolyState {
        @Override
        public Vec3 shiftVertex(Vec3 worldPos) {
            return BloodSlider.shiftedVertex(worldPos, drip, bounds);
        }

        @Override
        public float shapeAlpha(float baseAlpha, Vec3 shiftedWorldPos) {
            return BloodSlider.vertexAlpha(baseAlpha, shiftedWorldPos, drip, bounds);
        }
    }
}
