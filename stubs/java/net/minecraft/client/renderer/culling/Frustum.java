// Stand-in for the host's view frustum (host API used by the mod): box visibility for the camera's perspective view.
package net.minecraft.client.renderer.culling;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class Frustum {
    private static final float FOV_DEGREES = 70f, ASPECT = 16f / 9f, NEAR = 0.05f, FAR = 256f;

    private final FrustumIntersection planes;
    private final Vec3 origin;

    /** The camera's view: its look direction mapped onto -Z, then a 70 degree perspective. */
    public Frustum(Camera camera) {
        this.origin = camera.position();
        Quaternionf view = new Quaternionf().rotationY((float) Math.PI).mul(new Quaternionf(camera.rotation()).conjugate());
        Matrix4f m = new Matrix4f().perspective((float) Math.toRadians(FOV_DEGREES), ASPECT, NEAR, FAR).rotate(view);
        this.planes = new FrustumIntersection(m);
    }

    public boolean isVisible(AABB box) {
        return planes.testAab((float) (box.minX - origin.x), (float) (box.minY - origin.y), (float) (box.minZ - origin.z),
                (float) (box.maxX - origin.x), (float) (box.maxY - origin.y), (float) (box.maxZ - origin.z));
    }
}
