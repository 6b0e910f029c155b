// Stand-in for NeoForge's stock item abilities (host API used by the mod): the ones the mod asks about.
package net.neoforged.neoforge.common;

public final class ItemAbilities {
    public static final ItemAbility SHEARS_HARVEST = new ItemAbility("shears_harvest");

    private ItemAbilities() {
    }
}
