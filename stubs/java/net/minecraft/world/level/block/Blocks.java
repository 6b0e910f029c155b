// Stand-in for the host's vanilla blocks (host API used by the mod): the few blocks scenes are built from.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Only eight blocks exist in this stub, each with one fixed shape, opacity and light level. The
 * real class registers every vanilla block.
 */
public final class Blocks {
    public static final Block AIR = register("air", Shapes.empty(), false, 0, FluidState.EMPTY);
    public static final Block STONE = register("stone", Shapes.block(), true, 0, FluidState.EMPTY);
    public static final Block DIRT = register("dirt", Shapes.block(), true, 0, FluidState.EMPTY);
    public static final Block GLASS = register("glass", Shapes.block(), false, 0, FluidState.EMPTY);
    /** An unconnected pane: the centre post, 2 pixels thick. */
    public static final Block GLASS_PANE = register("glass_pane",
            Shapes.box(7 / 16.0, 0, 7 / 16.0, 9 / 16.0, 1, 9 / 16.0), false, 0, FluidState.EMPTY);
    /** Bottom half slab. */
    public static final Block OAK_SLAB = register("oak_slab", Shapes.box(0, 0, 0, 1, 0.5, 1), false, 0, FluidState.EMPTY);
    public static final Block GLOWSTONE = register("glowstone", Shapes.block(), true, 15, FluidState.EMPTY);
    public static final Block WATER = register("water", Shapes.empty(), false, 0, FluidState.WATER);

    private Blocks() {
    }

    private static Block register(String name, VoxelShape shape, boolean solidRender, int light, FluidState fluid) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return BuiltInRegistries.BLOCK.register(id, new Block(id, shape, solidRender, light, fluid));
    }
}
