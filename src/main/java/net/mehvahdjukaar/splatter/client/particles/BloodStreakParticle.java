package net.mehvahdjukaar.splatter.client.particles;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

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

    protected BloodStreakParticle(ClientLevel level, double x, double y, double z,
                                  double xSpeed, double ySpeed, double zSpeed) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        this.startX = x;
        this.startY = y;
        this.startZ = z;
    }

    protected abstract float stretch();

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
        Vec3 camPos = camera.getPosition();
        double wx = Mth.lerp(partialTicks, this.xo, this.x);
        double wy = Mth.lerp(partialTicks, this.yo, this.y);
        double wz = Mth.lerp(partialTicks, this.zo, this.z);

        Vec3 vel = new Vec3(this.xd, this.yd, this.zd);
        double speed = vel.length();
        // Speeds below 1e-4 skip normalising, which avoids dividing by a near-zero length.
        Vec3 lengthDir = speed > 1.0D / 10000.0D
                ? vel.scale(1.0D / speed) : new Vec3(0, 1, 0); // at rest: stretch straight up by default

        // billboard the width axis toward the camera
        Vec3 toCam = camPos.subtract(wx, wy, wz);
        Vec3 side = toCam.cross(lengthDir);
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

        float ax = (float) (lengthDir.x * len);
        float ay = (float) (lengthDir.y * len);
        float az = (float) (lengthDir.z * len);
        float bx = (float) (side.x * halfWid);
        float by = (float) (side.y * halfWid);
        float bz = (float) (side.z * halfWid);

        // Vertices are emitted relative to the camera position.
        float cx = (float) (wx - camPos.x);
        float cy = (float) (wy - camPos.y);
        float cz = (float) (wz - camPos.z);
        int light = this.getLightColor(partialTicks);

        float u0 = this.getU0();
        float u1 = this.getU1();
        float v0 = this.getV0();
        float v1 = this.getV1();

        // The head sits at the current position and the tail trails len back along the reverse
        // travel direction. The quad is 2 * halfWid wide, with v0 at the head and v1 at the tail.
        addVertex(buffer, cx - ax - bx, cy - ay - by, cz - az - bz, u0, v1, light);
        addVertex(buffer, cx - bx, cy - by, cz - bz, u0, v0, light);
        addVertex(buffer, cx + bx, cy + by, cz + bz, u1, v0, light);
        addVertex(buffer, cx - ax + bx, cy - ay + by, cz - az + bz, u1, v1, light);
    }

    private void addVertex(VertexConsumer buffer, float x, float y, float z,
                           float u, float v, int light) {
        buffer.addVertex(x, y, z)
                .setUv(u, v)
                .setColor(this.rCol, this.gCol, this.bCol, this.alpha)
                .setLight(light);
    }
}
