// Stand-in for the host's particle spawn options (host API used by the mod): names the particle type to spawn.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
