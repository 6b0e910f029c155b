package net.mehvahdjukaar.splatter.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Streak model shared by the blood particles:
 * - <b>stretches</b> along its travel direction proportional to speed;
 * - <b>billboards</b> such that the sprite always faces the camera (cross product of its
 * travel direction with the camera direction).
 */
abstract class BloodStreakParticle extends AirborneBloodParticle {

    /**
     * These store the spawn position, which caps the streak so its tail never reaches back past
     * where the particle started.
     */
    private final double startX;
    private final double startY;
    private final double startZ;

    protected BloodStreakParticle(ClientLevel level, TextureAtlasSprite sprite, double x, double y, double z,
                                  double xSpeed, double ySpeed, double zSpeed) {
        super(level, sprite, x, y, z, xSpeed, ySpeed, zSpeed);
        this.startX = x;
        this.startY = y;
        this.startZ = z;
    }

    protected abstract float stretch();

    @Override
    protected void extractRotatedQuad(QuadParticleRenderState renderState, Quaternionf rotation,
                                      float cx, float cy, float cz, float partialTicks) {
        double wx = Mth.lerp(partialTicks, this.xo, this.x);
        double wy = Mth.lerp(partialTicks, this.yo, this.y);
        double wz = Mth.lerp(partialTicks, this.zo, this.z);

        Vec3 vel = new Vec3(this.xd, this.yd, this.zd);
        double speed = vel.length();
        // Speeds below 1e-4 skip normalising, which avoids dividing by a near-zero length.
        Vec3 lengthDir = speed > 1.0e-4
                ? vel.scale(1.0D / speed) : new Vec3(0, 1, 0); // at rest: stretch straight up by default

        // billboard the width axis toward the camera; the centre handed in is camera-relative
        Vec3 toCam = new Vec3(-cx, -cy, -cz);
        Vec3 side = lengthDir.cross(toCam);
        // The cross product vanishes when the camera looks along the travel direction. World-up is
        // tried next, and the X axis is used if the travel is also vertical.
        if (side.lengthSqr() < 1.0e-6) {
            side = new Vec3(0, 1, 0).cross(lengthDir);
            if (side.lengthSqr() < 1.0e-6) {
                side = new Vec3(1, 0, 0);
            }
        }
        side = side.normalize();

        // the streak is capped at the distance travelled from spawn plus a minimum length
        double dsx = wx - this.startX;
        double dsy = wy - this.startY;
        double dsz = wz - this.startZ;
        double travelled = Math.sqrt(dsx * dsx + dsy * dsy + dsz * dsz);
        float minLen = this.quadSize * 2;
        // For example, quadSize 0.1, speed 0.5 and stretch 7 give 0.2 * (1 + 3.5) = 0.9. After
        // travelling 0.3 the cap is 0.3 + 0.2 = 0.5, so len = 0.5.
        float styleLen = (float) (this.quadSize * 2.0 * (1.0 + speed * this.stretch()));
        float len = Math.min(styleLen, (float) travelled + minLen);
        float halfWid = this.quadSize;

        // Each bead's local x runs along the side and its local y along the travel direction, so
        // its face (x cross y) turns toward the camera.
        Vector3f normal = side.cross(lengthDir).toVector3f();
        Quaternionf streakRotation = new Quaternionf().setFromNormalized(
                new Matrix3f(side.toVector3f(), lengthDir.toVector3f(), normal));

        int light = this.getLightCoords(partialTicks);
        int color = ARGB.colorFromFloat(this.alpha, this.rCol, this.gCol, this.bCol);
        float u0 = this.getU0();
        float u1 = this.getU1();
        float v0 = this.getV0();
        float v1 = this.getV1();

        // The head sits at the current position and the tail trails len back along the reverse
        // travel direction, as a chain of square beads like BloodCeilingDripParticle's, with v0
        // at the head and v1 at the tail. As many beads as fit the length at 2 * halfWid each.
        int beads = Math.max(1, Mth.ceil(len / (2.0f * halfWid)));
        float beadLength = len / beads;
        for (int i = 0; i < beads; i++) {
            // Bead i starts i beads behind the head, so its centre is half a bead further back.
            float back = (i + 0.5f) * beadLength;
            float bv0 = Mth.lerp((float) i / beads, v0, v1);
            float bv1 = Mth.lerp((float) (i + 1) / beads, v0, v1);
            renderState.add(this.getLayer(),
                    cx - (float) (lengthDir.x * back),
                    cy - (float) (lengthDir.y * back),
                    cz - (float) (lengthDir.z * back),
                    streakRotation.x, streakRotation.y, streakRotation.z, streakRotation.w,
                    beadLength * 0.5f,
                    u0, u1, bv0, bv1,
                    color, light);
        }
    }
}
