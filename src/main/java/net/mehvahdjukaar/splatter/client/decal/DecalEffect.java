package net.mehvahdjukaar.splatter.client.decal;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Scripted post-processing for a stain's polygons. Two levels: per-stain state and per-poly state whose per-vertex
 * hooks shape the emitted geometry. Effects get the level's stain map.
 */
public interface DecalEffect {
    /** Once per level tick. */
    default void tickGlobal(Level level, long gameTime) {}

    /**
     * Per-stain state, or null if it needs nothing.
     */
    @Nullable
    StainState beginStain(Stain stain, long birthGameTime, long nowGameTime, Level level,
                          Supplier<Map<BlockPos, List<Stain>>> stainsByPos);

    /**
     * Created once per stain by beginStain. A null PolyState leaves that polygon's vertices
     * unshaped.
     */
    interface StainState {
        /** Per-poly state, or null if it needs no hooks. */
        @Nullable
        PolyState beginPoly(DecalPoly poly);
    }

    /**
     * Hooks run once per emitted vertex. Each returns the replacement position or alpha for that
     * vertex.
     */
    interface PolyState {
        /** Positional perturbation of a vertex. */
        Vec3 shiftVertex(Vec3 sample);

        /** Per-vertex alpha shaping. */
        float shapeAlpha(float alpha, Vec3 worldPos);
    }
}
