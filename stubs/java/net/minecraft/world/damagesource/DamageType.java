// Stand-in for the host's damage type (host API used by the mod): a named kind of damage.
package net.minecraft.world.damagesource;

import net.minecraft.resources.Identifier;

public record DamageType(Identifier id) {
}
