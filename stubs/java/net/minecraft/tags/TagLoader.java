// Stand-in for the host's tag loading (host API used by the mod): data/<ns>/tags/<registry>/<name>.json into registries.
package net.minecraft.tags;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class TagLoader {
    private TagLoader() {
    }

    /** Reads the tags of every built-in registry and binds them, replacing earlier ones. */
    public static void loadAll(ResourceManager resources) {
        load(resources, BuiltInRegistries.BLOCK);
        load(resources, BuiltInRegistries.ENTITY_TYPE);
        load(resources, BuiltInRegistries.ITEM);
        load(resources, BuiltInRegistries.DAMAGE_TYPE);
        load(resources, BuiltInRegistries.PARTICLE_TYPE);
    }

    /** {"values": ["ns:id", "#ns:tag", {"id": "...", "required": false}]}; unknown ids are skipped. */
    public static <T> void load(ResourceManager resources, Registry<T> registry) {
        String folder = "tags/" + registry.key().location().getPath();
        Map<Identifier, List<String>> raw = new LinkedHashMap<>();
        resources.listResources(folder, id -> id.getPath().endsWith(".json")).forEach((file, res) -> {
            String path = file.getPath();
            Identifier tag = file.withPath(path.substring(folder.length() + 1, path.length() - ".json".length()));
            raw.put(tag, entries(file, res));
        });
        Map<Identifier, Set<T>> resolved = new HashMap<>();
        for (Identifier tag : raw.keySet()) resolve(tag, raw, registry, resolved, new HashSet<>());
        registry.bindTags(resolved);
    }

    private static List<String> entries(Identifier file, Resource res) {
        try (Reader reader = new InputStreamReader(res.open(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            return json.getAsJsonArray("values").asList().stream()
                    .map(e -> e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString())
                    .toList();
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Bad tag file " + file, e);
        }
    }

    private static <T> Set<T> resolve(Identifier tag, Map<Identifier, List<String>> raw, Registry<T> registry,
                                      Map<Identifier, Set<T>> done, Set<Identifier> visiting) {
        Set<T> known = done.get(tag);
        if (known != null) return known;
        Set<T> members = new LinkedHashSet<>();
        List<String> entries = raw.get(tag);
        // Missing tags resolve empty; a reference cycle is cut at the repeated tag.
        if (entries == null || !visiting.add(tag)) return members;
        for (String entry : entries) {
            if (entry.startsWith("#")) {
                members.addAll(resolve(Identifier.parse(entry.substring(1)), raw, registry, done, visiting));
            } else {
                // Unknown ids are dropped even when the entry does not say "required": false. The
                // host fails the tag when a required id is missing.
                registry.get(Identifier.parse(entry)).ifPresent(members::add);
            }
        }
        visiting.remove(tag);
        done.put(tag, members);
        return members;
    }
}
