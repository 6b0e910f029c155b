// Stand-in for the host's particle engine (host API used by the mod): providers, sprite sets from particle json, groups, ticking.
package net.minecraft.client.particle;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.AtlasManager;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.RandomSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Creates particles through providers registered per particle type and holds new ones in a pending
 * list. The next tick moves them into a group per render type after the existing groups have
 * ticked, so a particle's first tick comes one tick after it joins. Groups are built lazily from
 * registered factories. Sprite sets given to sprite-based providers at registration stay empty
 * until a resource reload fills them from each type's particles json, so providers must be
 * registered before the reload and sprites read only after it.
 */
public class ParticleEngine implements ResourceManagerReloadListener {
    private static final Logger LOGGER = LogManager.getLogger();

    private final AtlasManager atlases;
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ParticleType<?>, MutableSpriteSet> spriteSets = new LinkedHashMap<>();
    private final Map<ParticleRenderType, Function<ParticleEngine, ParticleGroup<?>>> groupFactories = new HashMap<>();
    private final Map<ParticleRenderType, ParticleGroup<?>> groups = new LinkedHashMap<>();
    /** Particles made since the last tick; they join their groups at the end of the next tick. */
    private final List<Particle> pending = new ArrayList<>();
    private final RandomSource random = RandomSource.create();

    public ParticleEngine(AtlasManager atlases) {
        this.atlases = atlases;
        registerGroup(ParticleRenderType.SINGLE_QUADS, QuadParticleGroup::new);
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    /** Registers a provider built on the type's sprite set, which is filled from particles/<name>.json at reload. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, Function<SpriteSet, ParticleProvider<T>> factory) {
        MutableSpriteSet sprites = new MutableSpriteSet();
        spriteSets.put(type, sprites);
        providers.put(type, factory.apply(sprites));
    }

    public void registerGroup(ParticleRenderType type, Function<ParticleEngine, ParticleGroup<?>> factory) {
        groupFactories.put(type, factory);
    }

    /** Makes a particle in the client level through the type's provider; null when none is made. */
    @Nullable
    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double vx, double vy, double vz) {
        ClientLevel level = Minecraft.getInstance().level;
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        if (provider == null) {
            LOGGER.warn("No particle provider for {}", BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType()));
            return null;
        }
        if (level == null) return null;
        Particle particle = provider.createParticle(options, level, x, y, z, vx, vy, vz, random);
        if (particle != null) add(particle);
        return particle;
    }

    private void add(Particle particle) {
        pending.add(particle);
    }

    public void tick() {
        groups.values().forEach(ParticleGroup::tickParticles);
        List<Particle> fresh = new ArrayList<>(pending);
        pending.clear();
        for (Particle p : fresh) group(p.getGroup()).add(p);
    }

    private ParticleGroup<?> group(ParticleRenderType type) {
        return groups.computeIfAbsent(type, t -> {
            Function<ParticleEngine, ParticleGroup<?>> factory = groupFactories.get(t);
            if (factory == null) throw new IllegalStateException("No particle group registered for " + t);
            return factory.apply(this);
        });
    }

    public void extract(QuadParticleRenderState state, Camera camera, float partialTick) {
        for (ParticleGroup<?> group : groups.values()) group.extract(state, camera, partialTick);
    }

    /** Live particles, those waiting for their first tick included. */
    public int count() {
        int n = pending.size();
        for (ParticleGroup<?> g : groups.values()) n += g.size();
        return n;
    }

    public List<Particle> particles() {
        List<Particle> all = new ArrayList<>();
        for (ParticleGroup<?> g : groups.values()) all.addAll(g.getAll());
        all.addAll(pending);
        return all;
    }

    /** Fills each registered sprite set from assets/<ns>/particles/<name>.json, sprites taken from the particle atlas. */
    @Override
    public void onResourceManagerReload(ResourceManager resources) {
        TextureAtlas atlas = atlases.getAtlasOrThrow(AtlasManager.PARTICLES.definitionLocation());
        spriteSets.forEach((type, set) -> {
            Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
            if (id == null) throw new IllegalStateException("Particle type with a sprite set is not registered");
            Identifier file = id.withPath("particles/" + id.getPath() + ".json");
            Resource res = resources.getResource(file)
                    .orElseThrow(() -> new IllegalStateException("Missing particle definition " + file));
            List<TextureAtlasSprite> sprites = new ArrayList<>();
            try (Reader r = new InputStreamReader(res.open(), StandardCharsets.UTF_8)) {
                for (JsonElement tex : JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("textures")) {
                    Identifier spriteId = Identifier.parse(tex.getAsString());
                    TextureAtlasSprite sprite = atlas.getSprite(spriteId);
                    if (!sprite.contents().name().equals(spriteId)) LOGGER.warn("{}: missing sprite {}", file, spriteId);
                    sprites.add(sprite);
                }
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
            if (sprites.isEmpty()) throw new IllegalStateException(file + " lists no textures");
            set.sprites = List.copyOf(sprites);
        });
    }

    private static final class MutableSpriteSet implements SpriteSet {
        List<TextureAtlasSprite> sprites = List.of();

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            return loaded().get(random.nextInt(sprites.size()));
        }

        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            // The index scales age over the lifetime across the sprites: with 3 sprites, lifetime
            // 10 and age 5 it is 5*2/10 = 1. This stub clamps age to lifetime and lifetime to at
            // least 1, where the host's set divides age by lifetime without either check.
            return loaded().get(Math.min(age, lifetime) * (sprites.size() - 1) / Math.max(1, lifetime));
        }

        @Override
        public TextureAtlasSprite first() {
            return loaded().getFirst();
        }

        private List<TextureAtlasSprite> loaded() {
            if (sprites.isEmpty()) throw new IllegalStateException("Sprite set used before resources were loaded");
            return sprites;
        }
    }
}
