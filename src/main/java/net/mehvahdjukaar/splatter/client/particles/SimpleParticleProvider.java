/*
 * Adapts a constructor-shaped factory to the engine's provider interface. Each createParticle call
 * draws one sprite from the stored set using the random the engine passes in. It hands that
 * sprite, with the position and velocity unchanged, to the factory and returns the factory's
 * result as is, null included.
 */
package net.mehvahdjukaar.splatter.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

/**
 * Provider for data-less particle types: picks a random sprite from the set and hands it, with the
 * spawn position and velocity, to a factory.
 */
public class SimpleParticleProvider implements ParticleProvider<SimpleParticleType> {

    /**
     * Its parameter list matches BloodFleckParticle's constructor, so a constructor reference like
     * that one can serve as the factory.
     */
    @FunctionalInterface
    public interface Factory {
        @Nullable
        Particle create(ClientLevel level, TextureAtlasSprite sprite,
                        double x, double y, double z, double vx, double vy, double vz);
    }

    private final SpriteSet sprites;
    private final Factory factory;

    public SimpleParticleProvider(SpriteSet sprites, Factory factory) {
        this.sprites = sprites;
        this.factory = factory;
    }

    @Override
    public @Nullable Particle createParticle(SimpleParticleType type, ClientLevel level,
                                             double x, double y, double z, double vx, double vy, double vz,
                                             RandomSource random) {
        // The type carries no data and is ignored; a sprite is picked anew for each particle, not
        // once per provider.
        return this.factory.create(level, this.sprites.get(random), x, y, z, vx, vy, vz);
    }
}
