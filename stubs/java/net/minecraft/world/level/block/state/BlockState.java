// Stand-in for the host's block state (host API used by the mod): one state per block, answering for it.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.isInTag(block, tag);
    }

    /** Fully opaque full cube that hides whatever lies behind it. */
    public boolean isSolidRender() {
        return block.solidRender();
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.collisionShape();
    }

    /** Position hash the renderer seeds model variant picks with. */
    public long getSeed(BlockPos pos) {
        long h = (pos.getX() * 3129871L) ^ (pos.getZ() * 116129781L) ^ pos.getY();
        h = h * h * 42317861L + h * 11L;
        return h >> 16;
    }

    /** Random model offset (none of the stand-in blocks has one). */
    public Vec3 getOffset(BlockPos pos) {
        return Vec3.ZERO;
    }

    public int getLightEmission() {
        return block.lightEmission();
    }

    public FluidState getFluidState() {
        return block.fluidState();
    }

    @Override
    public String toString() {
        return "BlockState{" + block.id() + "}";
    }
}
