/*
 * Keeps a short-lived list of projection-volume outlines and draws them as coloured line segments
 * until each one expires. `add` copies a volume's start cap and axis into a marker stamped with an
 * expiry tick, and `render` prunes expired markers before drawing the rest. Both methods share the
 * static `MARKERS` list and take the current tick from the caller, so expiry is measured in
 * whatever tick count the caller passes. Every draw goes through `line`, which moves endpoints
 * into camera-relative space and flushes the lines buffer once per render.
 */
package net.mehvahdjukaar.splatter.client.decal;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Temporary wireframe visualization of projection volumes, for debugging. */
public final class DebugProjectionRenderer {
    /**
     * Ticks a marker stays visible: a marker added at tick 100 expires at 160 and is removed by
     * the first render with now >= 160.
     */
    private static final int LIFETIME_TICKS = 60;

    private record Marker(Vec3[] cap, Vec3 axisStart, Vec3 axisEnd, long expireTick) {}

    private static final List<Marker> MARKERS = new ArrayList<>();

    static void add(ProjectionVolume volume, long now) {
        ProjectionVolume.DebugProjection debug = volume.debugProjection();
        MARKERS.add(new Marker(debug.startCap(), debug.axisStart(), debug.axisEnd(), now + LIFETIME_TICKS));
    }

    static void render(PoseStack poseStack, Vec3 cam, long now) {
        if (MARKERS.isEmpty()) return;
        // Expired markers are pruned only here, so they stay in the list until the next render
        // call.
        MARKERS.removeIf(marker -> now >= marker.expireTick());
        if (MARKERS.isEmpty()) return;

        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        VertexConsumer vc = buffers.getBuffer(RenderTypes.lines());
        PoseStack.Pose pose = poseStack.last();
        for (Marker m : MARKERS) {
            Vec3[] cap = m.cap();
            for (int i = 0; i < cap.length; i++) {
                // The modulo wraps the last cap vertex back to the first and closes the outline;
                // with four cap points, i = 3 joins cap[3] to cap[0].
                line(vc, pose, cam, cap[i], cap[(i + 1) % cap.length], 0f, 1f, 1f);
            }
            line(vc, pose, cam, m.axisStart(), m.axisEnd(), 1f, 0.15f, 0.15f);
        }
        buffers.endBatch(RenderTypes.lines());
    }

    private static void line(VertexConsumer vc, PoseStack.Pose pose, Vec3 cam, Vec3 from, Vec3 to,
                             float r, float g, float b) {
        // Subtracting the camera position in double before casting keeps float precision for small
        // offsets at large world coordinates.
        float ax = (float) (from.x - cam.x), ay = (float) (from.y - cam.y), az = (float) (from.z - cam.z);
        float bx = (float) (to.x - cam.x), by = (float) (to.y - cam.y), bz = (float) (to.z - cam.z);
        Vector3f n = new Vector3f(bx - ax, by - ay, bz - az);
        // A zero-length segment would normalize to NaN, so it falls back to an up normal instead.
        if (n.lengthSquared() > 1.0e-9f) {
            n.normalize();
        } else {
            n.set(0, 1, 0);
        }
        vc.addVertex(pose.pose(), ax, ay, az).setColor(r, g, b, 1f).setNormal(pose, n.x, n.y, n.z);
        vc.addVertex(pose.pose(), bx, by, bz).setColor(r, g, b, 1f).setNormal(pose, n.x, n.y, n.z);
    }
}
