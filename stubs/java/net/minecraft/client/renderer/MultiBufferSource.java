// Stand-in for the host's per-render-type buffers (host API used by the mod): records vertices and flushes them to the DrawLog.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

public interface MultiBufferSource {

    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Recorder> pending = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return pending.computeIfAbsent(type, t -> new Recorder());
        }

        public void endBatch() {
            for (RenderType type : List.copyOf(pending.keySet())) endBatch(type);
        }

        /**
         * Appends the batch's vertices to DrawLog instead of drawing them, which is where the
         * game's buffer source would upload the batch.
         */
        public void endBatch(RenderType type) {
            Recorder recorder = pending.remove(type);
            if (recorder == null || recorder.vertices.isEmpty()) return;
            int n = type.mode().primitiveLength;
            if (recorder.vertices.size() % n != 0) {
                throw new IllegalStateException(type.name() + ": " + recorder.vertices.size()
                        + " vertices do not make whole " + type.mode() + " primitives");
            }
            DrawLog.add(type, recorder.vertices.stream().map(Recorder.Builder::build).toList());
        }
    }

    /** Collects vertices; each setter fills the most recently added one. */
    final class Recorder implements VertexConsumer {
        private final List<Builder> vertices = new ArrayList<>();

        /**
         * Every builder keeps all attributes whatever the render type's vertex format, unlike the
         * game's buffer builder, which writes only the elements its format has.
         */
        private static final class Builder {
            float x, y, z, u, v, nx, ny, nz;
            int color = -1, overlay, light;

            DrawLog.Vertex build() {
                return new DrawLog.Vertex(x, y, z, color, u, v, overlay, light, nx, ny, nz);
            }
        }

        private Builder last() {
            if (vertices.isEmpty()) throw new IllegalStateException("attribute set before addVertex");
            return vertices.getLast();
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            Builder b = new Builder();
            b.x = x;
            b.y = y;
            b.z = z;
            vertices.add(b);
            return this;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            last().color = argb;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            Builder b = last();
            b.u = u;
            b.v = v;
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            last().overlay = (v << 16) | (u & 0xFFFF);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            last().light = (v << 16) | (u & 0xFFFF);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            Builder b = last();
            b.nx = x;
            b.ny = y;
            b.nz = z;
            return this;
        }
    }
}
