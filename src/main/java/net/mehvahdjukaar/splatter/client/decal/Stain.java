package net.mehvahdjukaar.splatter.client.decal;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A decal: a set of polygon patches laid on one block, together with the block state it was
 * placed on, its spawn tick and its cached lighting.
 */
public record Stain(
		DecalType type,
		BlockPos pos,
		BlockState state,
		List<DecalPoly> polys,
		boolean uvTessellated,
		long spawnTick,
		Identifier spriteId,
		Vec3 source,
		float radius,
		StainLight light
) {

	/**
	 * Ticks since spawn. This goes negative if now is earlier than spawnTick.
	 */
	public long age(long now) {
		return now - spawnTick;
	}

	/** Alive while the block hasn't changed and the type's fade envelope hasn't hit zero. */
	public boolean isAlive(Level level, long now) {
		// The stored state is compared with equals, so any change to the block, even of one
		// property, ends the decal no matter how much fade is left.
		return level.getBlockState(pos).equals(state) && type.fade(age(now)) > 0f;
	}
}
