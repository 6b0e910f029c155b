// Stand-in for the host's vanilla items (host API used by the mod): the few items the mod looks at.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

public final class Items {
    public static final Item AIR = register("air", Set.of());
    public static final Item GHAST_TEAR = register("ghast_tear", Set.of());
    public static final Item SHEARS = register("shears", Set.of(ItemAbilities.SHEARS_HARVEST));

    private Items() {
    }

    private static Item register(String name, Set<ItemAbility> abilities) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return BuiltInRegistries.ITEM.register(id, new Item(id, abilities));
    }
}
