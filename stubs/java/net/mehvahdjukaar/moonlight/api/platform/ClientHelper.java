// Stand-in for Moonlight's ClientHelper (API used by the mod): client registrations the stand-in loader runs, and model access.
package net.mehvahdjukaar.moonlight.api.platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class ClientHelper {

    /** Handed to particle registration callbacks. */
    public interface ParticleEvent {
        /** The provider is made from the type's sprite set (filled from assets/<ns>/particles/<name>.json at reload). */
        <T extends ParticleOptions> void register(ParticleType<T> type, Function<SpriteSet, ParticleProvider<T>> provider);
    }

    /** Handed to render pipeline registration callbacks. */
    public interface RenderPipelineEvent {
        void register(RenderPipeline pipeline);
    }

    private static final List<Consumer<ParticleEvent>> PARTICLE_REGISTRATIONS = new ArrayList<>();
    private static final List<Consumer<RenderPipelineEvent>> PIPELINE_REGISTRATIONS = new ArrayList<>();
    private static final Map<Identifier, Supplier<? extends ResourceManagerReloadListener>> RELOAD_FACTORIES =
            new LinkedHashMap<>();
    private static final Map<Identifier, ResourceManagerReloadListener> RELOAD_LISTENERS = new LinkedHashMap<>();
    private static final List<RenderPipeline> PIPELINES = new ArrayList<>();

    private ClientHelper() {
    }

    public static synchronized void addParticleRegistration(Consumer<ParticleEvent> registration) {
        PARTICLE_REGISTRATIONS.add(registration);
    }

    public static synchronized void addRenderPipelineRegistration(Consumer<RenderPipelineEvent> registration) {
        PIPELINE_REGISTRATIONS.add(registration);
    }

    /** The factory is called once when the loader sets up the client; the listener then runs on every reload. */
    public static synchronized void addClientReloadListener(Supplier<? extends ResourceManagerReloadListener> factory,
                                                            Identifier id) {
        if (RELOAD_FACTORIES.containsKey(id) || RELOAD_LISTENERS.containsKey(id)) {
            throw new IllegalStateException("client reload listener " + id + " added twice");
        }
        RELOAD_FACTORIES.put(id, factory);
    }

    /** The parts the model renders at this position; stand-in models have no per-position variants. */
    public static void collectModelParts(BlockStateModel model, @Nullable BlockAndTintGetter level, BlockPos pos,
                                         BlockState state, RandomSource random, List<BlockStateModelPart> out) {
        model.collectParts(random, out);
    }

    // ---- stand-in loader hooks ----

    /** Runs the queued particle registrations into the engine; returns how many callbacks ran. */
    public static synchronized int runParticleRegistrations(ParticleEngine engine) {
        List<Consumer<ParticleEvent>> batch = List.copyOf(PARTICLE_REGISTRATIONS);
        PARTICLE_REGISTRATIONS.clear();
        ParticleEvent event = new ParticleEvent() {
            @Override
            public <T extends ParticleOptions> void register(ParticleType<T> type,
                                                             Function<SpriteSet, ParticleProvider<T>> provider) {
                engine.register(type, provider);
            }
        };
        batch.forEach(c -> c.accept(event));
        return batch.size();
    }

    /** Runs the queued pipeline registrations; the pipelines are kept in registerPipelines order. */
    public static synchronized int runRenderPipelineRegistrations() {
        List<Consumer<RenderPipelineEvent>> batch = List.copyOf(PIPELINE_REGISTRATIONS);
        PIPELINE_REGISTRATIONS.clear();
        RenderPipelineEvent event = pipeline -> {
            if (!PIPELINES.contains(pipeline)) PIPELINES.add(pipeline);
        };
        batch.forEach(c -> c.accept(event));
        return batch.size();
    }

    public static synchronized List<RenderPipeline> renderPipelines() {
        return List.copyOf(PIPELINES);
    }

    /** Makes any listeners added since the last call, then reloads every listener in the order added. */
    public static void runClientReloadListeners(ResourceManager resources) {
        List<ResourceManagerReloadListener> listeners;
        synchronized (ClientHelper.class) {
            RELOAD_FACTORIES.forEach((id, factory) -> RELOAD_LISTENERS.put(id, factory.get()));
            RELOAD_FACTORIES.clear();
            listeners = List.copyOf(RELOAD_LISTENERS.values());
        }
        listeners.forEach(l -> l.onResourceManagerReload(resources));
    }
}
