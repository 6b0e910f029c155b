// Stand-in for the host's default particle group (host API used by the mod): camera-facing single quads.
package net.minecraft.client.particle;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;

public class QuadParticleGroup extends ParticleGroup<SingleQuadParticle> {
    public QuadParticleGroup(ParticleEngine engine) {
        super(engine);
    }

    @Override
    public void extract(QuadParticleRenderState state, Camera camera, float partialTick) {
        for (SingleQuadParticle p : particles) p.extract(state, camera, partialTick);
    }
}
