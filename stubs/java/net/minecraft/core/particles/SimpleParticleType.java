// Stand-in for the host's data-less particle type (host API used by the mod): the type is its own options.
package net.minecraft.core.particles;

import java.util.Map;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    // Nothing to read or write: every instance codes as itself.
    private final MapCodec<SimpleParticleType> unitCodec = MapCodec.of(map -> this, value -> Map.of());
    private final StreamCodec<RegistryFriendlyByteBuf, SimpleParticleType> unitStreamCodec =
            StreamCodec.of((buf, value) -> {
            }, buf -> this);

    public SimpleParticleType() {
        super(null, null);
    }

    @Override
    public MapCodec<SimpleParticleType> codec() {
        return unitCodec;
    }

    @Override
    public StreamCodec<? super RegistryFriendlyByteBuf, SimpleParticleType> streamCodec() {
        return unitStreamCodec;
    }

    @Override
    public SimpleParticleType getType() {
        return this;
    }
}
