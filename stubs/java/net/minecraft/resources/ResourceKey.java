// Stand-in for the host's typed registry key (host API used by the mod): names a registry by id.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier location) {
    @Override
    public String toString() {
        return "ResourceKey[" + location + "]";
    }
}
