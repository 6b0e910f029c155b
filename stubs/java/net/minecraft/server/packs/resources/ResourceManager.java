// Stand-in for the host's resource manager (host API used by the mod): lists and opens pack files by id.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;

public interface ResourceManager {
    /** Every resource whose path lies under folder/ and passes the filter, keyed by "ns:folder/..." id. */
    Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter);

    Optional<Resource> getResource(Identifier id);
}
