/*
 * Reports whether an item stack can do the shears harvest action, using NeoForge's item ability
 * check.
 */
package net.mehvahdjukaar.splatter.platform;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.ItemAbilities;

public class PlatStuffImpl {

    public static boolean isShear(ItemStack item) {
        return item.canPerformAction(ItemAbilities.SHEARS_HARVEST);
    }
}
