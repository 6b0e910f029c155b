// Stand-in for the host's block tags (host API used by the mod): filled from data/minecraft/tags/block.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> IMPERMEABLE = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("impermeable"));

    private BlockTags() {
    }
}
