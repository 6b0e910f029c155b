// Stand-in for the host's item stack (host API used by the mod): an item held in a hand.
package net.minecraft.world.item;

import net.neoforged.neoforge.common.ItemAbility;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR);

    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public boolean is(Item other) {
        return item == other;
    }

    public boolean canPerformAction(ItemAbility ability) {
        return item.canPerformAction(ability);
    }

    @Override
    public String toString() {
        return "ItemStack{" + item.id() + "}";
    }
}
