// Stand-in for Moonlight's RegHelper (API used by the mod): queues registry entries that the stand-in loader registers.
package net.mehvahdjukaar.moonlight.api.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.mojang.serialization.MapCodec;
import net.mehvahdjukaar.moonlight.api.misc.RegSupplier;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class RegHelper {
    private static final List<Entry<?>> PENDING = new ArrayList<>();

    private RegHelper() {
    }

    public static RegSupplier<SimpleParticleType> registerParticle(Identifier id) {
        return register(id, () -> new SimpleParticleType(), BuiltInRegistries.PARTICLE_TYPE);
    }

    public static <T extends ParticleOptions> RegSupplier<ParticleType<T>> registerParticle(
            Identifier id, MapCodec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        return register(id, () -> new ParticleType<>(codec, streamCodec), BuiltInRegistries.PARTICLE_TYPE);
    }

    @SuppressWarnings("unchecked")
    private static <T, R> RegSupplier<T> register(Identifier id, Supplier<T> factory, Registry<R> registry) {
        Entry<T> entry = new Entry<>(id, factory, (Registry<T>) registry);
        synchronized (PENDING) {
            PENDING.add(entry);
        }
        return entry;
    }

    /** Stand-in loader hook: registers every queued entry (in queue order) and returns how many. */
    public static int runRegistrations() {
        List<Entry<?>> batch;
        synchronized (PENDING) {
            batch = List.copyOf(PENDING);
            PENDING.clear();
        }
        batch.forEach(Entry::register);
        return batch.size();
    }

    private static final class Entry<T> implements RegSupplier<T> {
        private final Identifier id;
        private final Supplier<T> factory;
        private final Registry<T> registry;
        private volatile T value;

        Entry(Identifier id, Supplier<T> factory, Registry<T> registry) {
            this.id = id;
            this.factory = factory;
            this.registry = registry;
        }

        void register() {
            T created = factory.get();
            registry.register(id, created);
            value = created;
        }

        @Override
        public T get() {
            T v = value;
            if (v == null) throw new IllegalStateException("registry entry " + id + " is not registered yet");
            return v;
        }

        @Override
        public String toString() {
            return "RegSupplier[" + id + "]";
        }
    }
}
