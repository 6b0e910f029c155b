// Stand-in for the host's block state model (host API used by the mod): the parts a state renders with.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.util.RandomSource;

public final class BlockStateModel {
    private final List<BlockStateModelPart> parts;

    public BlockStateModel(List<BlockStateModelPart> parts) {
        this.parts = List.copyOf(parts);
    }

    /** Stand-in models have no random variants, so the random is not drawn from. */
    public void collectParts(RandomSource random, List<BlockStateModelPart> out) {
        out.addAll(parts);
    }
}
