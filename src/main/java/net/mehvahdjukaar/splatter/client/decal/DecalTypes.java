/*
 * Holds decal types keyed by id, in registration order; the renderer walks all() each frame to
 * tick each type's global effect before drawing stains.
 */
package net.mehvahdjukaar.splatter.client.decal;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class DecalTypes {
    private static final Map<Identifier, DecalType> REGISTRY = new LinkedHashMap<>();

    public static <T extends DecalType> T register(T type) {
        // A repeated id replaces the earlier type but keeps the earlier type's place in iteration
        // order.
        REGISTRY.put(type.id(), type);
        return type;
    }

    public static Collection<DecalType> all() {
        // The view cannot be modified but reflects the map, so later registrations appear in it.
        return Collections.unmodifiableCollection(REGISTRY.values());
    }
}
