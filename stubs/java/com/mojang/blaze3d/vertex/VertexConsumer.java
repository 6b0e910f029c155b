// Stand-in for the host's vertex sink (host API used by the mod): chained per-vertex attribute setters.
package com.mojang.blaze3d.vertex;

import net.minecraft.util.ARGB;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {

    /** Starts a new vertex at the position; the setters below fill its other attributes. */
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int argb);

    VertexConsumer setUv(float u, float v);

    /** Overlay coords. */
    VertexConsumer setUv1(int u, int v);

    /** Light coords (block, sky). */
    VertexConsumer setUv2(int u, int v);

    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f p = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(p.x, p.y, p.z);
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        return addVertex(pose.pose(), x, y, z);
    }

    default VertexConsumer setColor(float r, float g, float b, float a) {
        return setColor(ARGB.colorFromFloat(a, r, g, b));
    }

    default VertexConsumer setOverlay(int packed) {
        return setUv1(packed & 0xFFFF, packed >>> 16);
    }

    default VertexConsumer setLight(int packed) {
        return setUv2(packed & 0xFFFF, packed >>> 16);
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f n = pose.normal().transform(x, y, z, new Vector3f());
        return setNormal(n.x, n.y, n.z);
    }
}
