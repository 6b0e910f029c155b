// Stand-in for the host's id -> value registry (host API used by the mod): insertion-ordered, with bound tags.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();
    private Map<Identifier, Set<T>> tags = Map.of();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * Registration is never closed in this stub, while the game freezes its built-in registries
     * after startup and rejects later registrations. The game also rejects a value already
     * registered under another id, which this stub accepts.
     */
    public synchronized <V extends T> V register(Identifier id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key.location());
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public Optional<T> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    /** The id of a registered value, or null. */
    public Identifier getKey(T value) {
        return byValue.get(value);
    }

    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    public Stream<T> stream() {
        return byId.values().stream();
    }

    public boolean isInTag(T value, TagKey<T> tag) {
        Set<T> members = tags.get(tag.location());
        return members != null && members.contains(value);
    }

    /** Replaces every tag of this registry (tag id -> members). */
    public void bindTags(Map<Identifier, Set<T>> newTags) {
        Map<Identifier, Set<T>> copy = new LinkedHashMap<>();
        newTags.forEach((id, members) -> copy.put(id, Set.copyOf(members)));
        this.tags = Collections.unmodifiableMap(copy);
    }
}
