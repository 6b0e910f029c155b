// Stand-in for the host's fluid state (host API used by the mod): empty, or water with its surface height.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(0f);
    public static final FluidState WATER = new FluidState(0.875f);

    private final float height;

    private FluidState(float height) {
        this.height = height;
    }

    public boolean isEmpty() {
        return height <= 0f;
    }

    /** Surface height within the block, 0..1. */
    public float getHeight(BlockGetter level, BlockPos pos) {
        return height;
    }
}
