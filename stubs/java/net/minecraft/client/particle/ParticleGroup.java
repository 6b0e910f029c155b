// Stand-in for the host's particle group (host API used by the mod): ticks and extracts the particles of one render type.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;

public abstract class ParticleGroup<P extends Particle> {
    protected final ParticleEngine engine;
    protected final List<P> particles = new ArrayList<>();

    protected ParticleGroup(ParticleEngine engine) {
        this.engine = engine;
    }

    @SuppressWarnings("unchecked")
    public void add(Particle particle) {
        particles.add((P) particle);
    }

    /** Ticks every live particle and drops the ones that died. */
    public void tickParticles() {
        particles.removeIf(p -> {
            if (p.isAlive()) p.tick();
            return !p.isAlive();
        });
    }

    public boolean isEmpty() {
        return particles.isEmpty();
    }

    public int size() {
        return particles.size();
    }

    public Collection<P> getAll() {
        return Collections.unmodifiableList(particles);
    }

    public abstract void extract(QuadParticleRenderState state, Camera camera, float partialTick);
}
