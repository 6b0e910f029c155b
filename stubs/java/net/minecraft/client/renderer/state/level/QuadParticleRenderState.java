// Stand-in for the host's extracted particle quads (host API used by the mod): one entry per quad, emitted as vertices at draw time.
package net.minecraft.client.renderer.state.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.MultiBufferSource;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class QuadParticleRenderState {
    private final List<Quad> quads = new ArrayList<>();

    /** A square of half-size halfSize centred at the camera-relative x, y, z, turned by the quaternion. */
    public record Quad(SingleQuadParticle.Layer layer, float x, float y, float z, float qx, float qy, float qz,
                       float qw, float halfSize, float u0, float u1, float v0, float v1, int color, int light) {
    }

    public void add(SingleQuadParticle.Layer layer, float x, float y, float z, float qx, float qy, float qz, float qw,
                    float halfSize, float u0, float u1, float v0, float v1, int color, int light) {
        quads.add(new Quad(layer, x, y, z, qx, qy, qz, qw, halfSize, u0, u1, v0, v1, color, light));
    }

    public List<Quad> quads() {
        return quads;
    }

    public void clear() {
        quads.clear();
    }

    /** Emits each quad's four corners under its layer's render type, wound to face the camera. */
    public void render(MultiBufferSource buffers) {
        for (Quad q : quads) {
            VertexConsumer vc = buffers.getBuffer(q.layer().renderType());
            Quaternionf rot = new Quaternionf(q.qx(), q.qy(), q.qz(), q.qw());
            corner(vc, q, rot, -1, -1, q.u1(), q.v1());
            corner(vc, q, rot, -1, 1, q.u1(), q.v0());
            corner(vc, q, rot, 1, 1, q.u0(), q.v0());
            corner(vc, q, rot, 1, -1, q.u0(), q.v1());
        }
    }

    private static void corner(VertexConsumer vc, Quad q, Quaternionf rot, float sx, float sy, float u, float v) {
        Vector3f p = rot.transform(new Vector3f(sx * q.halfSize(), sy * q.halfSize(), 0));
        vc.addVertex(q.x() + p.x, q.y() + p.y, q.z() + p.z).setUv(u, v).setColor(q.color()).setLight(q.light());
    }
}
