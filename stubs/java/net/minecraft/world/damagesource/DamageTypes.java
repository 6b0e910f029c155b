// Stand-in for the host's vanilla damage types (host API used by the mod): registered in BuiltInRegistries.DAMAGE_TYPE.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class DamageTypes {
    public static final DamageType PLAYER_ATTACK = register("player_attack");
    public static final DamageType MOB_ATTACK = register("mob_attack");
    public static final DamageType ARROW = register("arrow");
    public static final DamageType FALL = register("fall");
    public static final DamageType GENERIC = register("generic");

    private DamageTypes() {
    }

    private static DamageType register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return BuiltInRegistries.DAMAGE_TYPE.register(id, new DamageType(id));
    }
}
