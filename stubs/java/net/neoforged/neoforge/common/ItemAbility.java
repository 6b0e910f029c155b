// Stand-in for NeoForge's item ability (host API used by the mod): a named action a tool can perform.
package net.neoforged.neoforge.common;

public record ItemAbility(String name) {
}
