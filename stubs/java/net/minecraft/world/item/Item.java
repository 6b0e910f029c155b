// Stand-in for the host's item type (host API used by the mod): an id and the tool actions it can perform.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.common.ItemAbility;

public class Item {
    private final Identifier id;
    private final Set<ItemAbility> abilities;

    public Item(Identifier id, Set<ItemAbility> abilities) {
        this.id = id;
        this.abilities = Set.copyOf(abilities);
    }

    public Item(Identifier id) {
        this(id, Set.of());
    }

    public Identifier id() {
        return id;
    }

    public boolean canPerformAction(ItemAbility ability) {
        return abilities.contains(ability);
    }

    @Override
    public String toString() {
        return "Item{" + id + "}";
    }
}
