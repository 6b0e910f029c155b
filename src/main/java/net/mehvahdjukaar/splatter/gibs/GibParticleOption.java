/*
 * Carries the size of one gib particle and ties it to the registered gib particle type, with one
 * codec for data files and one for the network.
 */
package net.mehvahdjukaar.splatter.gibs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.mehvahdjukaar.splatter.reg.ModParticles;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A spawn request for one mesh gib: {@code maxTexels} is its square-pixel extent (2..8 texels).
 */
public record GibParticleOption(int maxTexels) implements ParticleOptions {

    /**
     * Decoding reads the key max_texels and accepts only 2 to 8 inclusive, so a value such as 9
     * fails instead of building an option.
     */
    public static final MapCodec<GibParticleOption> CODEC = Codec.intRange(2, 8)
            .fieldOf("max_texels").xmap(GibParticleOption::new, GibParticleOption::maxTexels);

    /**
     * On the wire the option is a single variable-length int holding maxTexels.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GibParticleOption> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, GibParticleOption::maxTexels,
            GibParticleOption::new
    );

    @Override
    public ParticleType<?> getType() {
        return ModParticles.GIB.get();
    }
}
