// Stand-in for NeoForge's particle group registration event (host API used by the mod): mod-bus event adding groups to the particle engine.
package net.neoforged.neoforge.client.event;

import java.util.function.Function;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.particle.ParticleRenderType;
import net.neoforged.bus.api.Event;

public class RegisterParticleGroupsEvent extends Event {
    private final ParticleEngine engine;

    public RegisterParticleGroupsEvent(ParticleEngine engine) {
        this.engine = engine;
    }

    public void register(ParticleRenderType type, Function<ParticleEngine, ParticleGroup<?>> factory) {
        engine.registerGroup(type, factory);
    }
}
