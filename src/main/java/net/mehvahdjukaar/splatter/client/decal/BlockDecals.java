package net.mehvahdjukaar.splatter.client.decal;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Decal geometry painted onto one block: the block state it was projected onto and its world-space polygon fans.
 */
public record BlockDecals(BlockState state, List<DecalPoly> polys) {
}
