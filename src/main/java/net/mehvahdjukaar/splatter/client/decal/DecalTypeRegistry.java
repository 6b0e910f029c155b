/*
 * Keeps decal types keyed by their id, in registration order, so the renderer can tick every
 * type's effect each frame.
 */
package net.mehvahdjukaar.splatter.client.decal;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** All registered decal types, so the renderer can tick every type's effect. */
public final class DecalTypeRegistry {

    private static final Map<Identifier, DecalType> REGISTRY = new LinkedHashMap<>();

    public static <T extends DecalType> T register(T type) {
        // A second type with an already registered id replaces the earlier one but keeps its
        // original place in the iteration order.
        REGISTRY.put(type.id(), type);
        return type;
    }

    public static Collection<DecalType> all() {
        // A read-only live view, so types registered later still show up in it.
        return Collections.unmodifiableCollection(REGISTRY.values());
    }
}
