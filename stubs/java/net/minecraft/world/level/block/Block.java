// Stand-in for the host's block type (host API used by the mod): id, collision shape, opacity, light and fluid.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private final Identifier id;
    private final VoxelShape collision;
    private final boolean solidRender;
    private final int lightEmission;
    private final FluidState fluid;
    private final BlockState defaultState;

    public Block(Identifier id, VoxelShape collision, boolean solidRender, int lightEmission) {
        this(id, collision, solidRender, lightEmission, FluidState.EMPTY);
    }

    public Block(Identifier id, VoxelShape collision, boolean solidRender, int lightEmission, FluidState fluid) {
        this.id = id;
        this.collision = collision;
        this.solidRender = solidRender;
        this.lightEmission = lightEmission;
        this.fluid = fluid;
        // Each block here gets exactly one state, made once. Real blocks can have many states,
        // built from their properties.
        this.defaultState = new BlockState(this);
    }

    public Identifier id() {
        return id;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public VoxelShape collisionShape() {
        return collision;
    }

    public boolean solidRender() {
        return solidRender;
    }

    public int lightEmission() {
        return lightEmission;
    }

    public FluidState fluidState() {
        return fluid;
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
