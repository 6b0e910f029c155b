// Stand-in for the host's camera (host API used by the mod): where the view is and which way it looks.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Quaternionfc;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();

    public Vec3 position() {
        return position;
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    /** Degrees, as entities turn: yRot 0 looks to +Z, 90 to -X; positive xRot looks down. */
    public void setRotation(float yRot, float xRot) {
        rotation.rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0f);
    }

    /** Turns camera-local axes into world axes: local +Z is the look direction, +Y is up. */
    public Quaternionfc rotation() {
        return rotation;
    }
}
