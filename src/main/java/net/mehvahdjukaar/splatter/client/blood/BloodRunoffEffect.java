/*
 * Bridges the decal effect hooks to the runoff math: each stain is gated once, the stains on the
 * block above are looked up once per stain, and each polygon then gets one solved Flow, which a
 * State uses to shift and recolour every vertex of that polygon.
 */
package net.mehvahdjukaar.splatter.client.blood;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.mehvahdjukaar.splatter.client.decal.DecalEffect;
import net.mehvahdjukaar.splatter.client.decal.DecalPoly;
import net.mehvahdjukaar.splatter.client.decal.Stain;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * {@link DecalEffect} wrapper for {@link BloodRunoff}. Its global tick also
 * drives the ceiling drip spawner.
 */
public final class BloodRunoffEffect implements DecalEffect {
    public static final BloodRunoffEffect INSTANCE = new BloodRunoffEffect();

    private BloodRunoffEffect() {
    }

    @Override
    public void tickGlobal(Level level, long now) {
        BloodCeilingDripSpawner.tick(level, now);
    }

    @Override
    public @Nullable StainState beginStain(Stain stain, long age, long now, Level level,
                                           Supplier<Map<BlockPos, List<Stain>>> stainsByPos) {
        // Null skips runoff for the whole stain when the mode is OFF or no face is steep enough.
        if (!BloodRunoff.canRun(stain)) return null;
        // Stains on the block above can feed inflow into this one.
        List<Stain> above = stainsByPos.get().get(stain.pos().above());
        return poly -> beginPoly(poly, above, age, now, level);
    }

    private static @Nullable PolyState beginPoly(DecalPoly poly, List<Stain> above, long age, long now, Level level) {
        BloodRunoff.Flow flow = BloodRunoff.solve(poly, age, now, level, above);
        // Null leaves a polygon with no flow distance and no feed undisplaced and unfaded.
        return flow.active() ? new State(flow) : null;
    }

    private record State(BloodRunoff.Flow flow) implements PolyState {
        @Override
        public Vec3 shiftVertex(Vec3 worldPos) {
            return BloodRunoff.shiftedVertex(worldPos, flow);
        }

        @Override
        public float shapeAlpha(float baseAlpha, Vec3 shiftedWorldPos) {
            // Takes the already shifted position; in SLIDE mode the alpha step subtracts the flow
            // distance to find where the vertex started.
            return BloodRunoff.vertexAlpha(baseAlpha, shiftedWorldPos, flow);
        }
    }
}
