// Stand-in for Moonlight's MthUtils (API used by the mod): vector helpers.
package net.mehvahdjukaar.moonlight.api.util.math;

import net.minecraft.world.phys.Vec3;

public final class MthUtils {
    private MthUtils() {
    }

    /** The world vector whose coordinates in the frame (right, up, forward) are local's x, y, z. */
    public static Vec3 changeBasis(Vec3 right, Vec3 up, Vec3 forward, Vec3 local) {
        return new Vec3(
                right.x * local.x + up.x * local.y + forward.x * local.z,
                right.y * local.x + up.y * local.y + forward.y * local.z,
                right.z * local.x + up.z * local.y + forward.z * local.z);
    }
}
