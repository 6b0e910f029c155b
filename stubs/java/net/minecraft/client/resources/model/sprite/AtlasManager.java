// Stand-in for the host's atlas manager (host API used by the mod): builds every registered atlas from its definition at reload.
package net.minecraft.client.resources.model.sprite;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public class AtlasManager implements ResourceManagerReloadListener {
    /**
     * The createMipmaps flag is stored but never read by this stub, while the game uses it to
     * decide whether mip levels are built.
     */
    public static final AtlasConfig BLOCKS = new AtlasConfig(
            Identifier.withDefaultNamespace("textures/atlas/blocks.png"), Identifier.withDefaultNamespace("blocks"), true);
    public static final AtlasConfig PARTICLES = new AtlasConfig(
            Identifier.withDefaultNamespace("textures/atlas/particles.png"), Identifier.withDefaultNamespace("particles"), false);

    private final List<AtlasConfig> configs = new ArrayList<>(List.of(BLOCKS, PARTICLES));
    private final Map<Identifier, TextureAtlas> atlases = new HashMap<>();

    /** textureId: what render types bind; definitionLocation: assets/ns/atlases/path.json and the lookup key. */
    public record AtlasConfig(Identifier textureId, Identifier definitionLocation, boolean createMipmaps) {
    }

    public void register(AtlasConfig config) {
        configs.add(config);
    }

    public TextureAtlas getAtlasOrThrow(Identifier definition) {
        TextureAtlas atlas = atlases.get(definition);
        if (atlas == null) throw new IllegalStateException("No atlas " + definition + " (not registered or not loaded)");
        return atlas;
    }

    @Override
    public void onResourceManagerReload(ResourceManager resources) {
        atlases.clear();
        for (AtlasConfig config : configs) {
            atlases.put(config.definitionLocation(), new TextureAtlas(config.textureId(), loadSprites(resources, config)));
        }
    }

    /** Reads the definition's sources; "directory" takes every png under textures/source/ of every namespace. */
    private static List<SpriteContents> loadSprites(ResourceManager resources, AtlasConfig config) {
        Identifier def = config.definitionLocation();
        Identifier file = def.withPath("atlases/" + def.getPath() + ".json");
        Resource resource = resources.getResource(file)
                .orElseThrow(() -> new IllegalStateException("Missing atlas definition " + file));
        List<SpriteContents> sprites = new ArrayList<>();
        for (JsonElement el : readJson(resource, file).getAsJsonArray("sources")) {
            JsonObject src = el.getAsJsonObject();
            String type = src.get("type").getAsString();
            // Only directory sources are accepted here, and any other type throws. The game also
            // reads other atlas source types, such as single files and filters.
            if (!type.equals("directory") && !type.equals("minecraft:directory")) {
                throw new IllegalArgumentException(file + ": unsupported atlas source type " + type);
            }
            String folder = "textures/" + src.get("source").getAsString();
            String prefix = src.has("prefix") ? src.get("prefix").getAsString() : "";
            resources.listResources(folder, id -> id.getPath().endsWith(".png")).forEach((id, png) -> {
                String rel = id.getPath().substring(folder.length() + 1, id.getPath().length() - ".png".length());
                Identifier spriteId = Identifier.fromNamespaceAndPath(id.getNamespace(), prefix + rel);
                // Any .png.mcmeta metadata beside a texture is not read here, so every sprite is
                // one still frame, unlike the game, which loads animation data from it.
                sprites.add(new SpriteContents(spriteId, readImage(png, id)));
            });
        }
        return sprites;
    }

    private static JsonObject readJson(Resource resource, Identifier id) {
        try (Reader r = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Cannot read " + id, e);
        }
    }

    private static BufferedImage readImage(Resource resource, Identifier id) {
        try (InputStream in = resource.open()) {
            BufferedImage img = ImageIO.read(in);
            if (img == null) throw new IOException("not an image");
            return img;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read texture " + id, e);
        }
    }
}
