package net.mehvahdjukaar.splatter.client.gibs;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Holds the gibs and extracts each as one quad turned by its own tumble rather than toward the
 * camera.
 */
public class GibParticleGroup extends ParticleGroup<GibParticle> {

    public static final ParticleRenderType RENDER_TYPE = new ParticleRenderType("splatter:gibs");

    public GibParticleGroup(ParticleEngine engine) {
        super(engine);
    }

    @Override
    public void extract(QuadParticleRenderState state, Camera camera, float partialTick) {
        Vec3 cam = camera.position();
        // Reused for every gib; add copies the components out.
        Quaternionf rotation = new Quaternionf();
        for (GibParticle gib : this.getAll()) {
            float angle = Mth.lerp(partialTick, gib.oAngle, gib.angle);
            rotation.rotationAxis(angle, gib.spinAxis);
            // Camera-relative centre, interpolated between the last two ticks.
            float x = (float) (Mth.lerp(partialTick, gib.xo(), gib.x()) - cam.x);
            float y = (float) (Mth.lerp(partialTick, gib.yo(), gib.y()) - cam.y);
            float z = (float) (Mth.lerp(partialTick, gib.zo(), gib.z()) - cam.z);
            int color = ARGB.colorFromFloat(gib.alpha(), gib.red(), gib.green(), gib.blue());
            state.add(gib.getLayer(), x, y, z,
                    rotation.x, rotation.y, rotation.z, rotation.w,
                    gib.half(), gib.u0(), gib.u1(), gib.v0(), gib.v1(),
                    color, gib.lightCoords(partialTick));
        }
    }
}
