/*
 * Answers whether an item stack counts as shears by delegating to PlatStuffImpl.
 */
package net.mehvahdjukaar.splatter;

import net.mehvahdjukaar.splatter.platform.PlatStuffImpl;
import net.minecraft.world.item.ItemStack;

public class PlatStuff {

    public static boolean isShear(ItemStack stack) {
        return PlatStuffImpl.isShear(stack);
    }
}
