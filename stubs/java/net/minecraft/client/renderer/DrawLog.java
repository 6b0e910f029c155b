// Stand-in for the host's GPU upload (host API used by the mod): keeps every flushed vertex per render type so a run can show what was drawn.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;

public final class DrawLog {
    private static final Map<RenderType, List<Vertex>> VERTICES = new LinkedHashMap<>();

    private DrawLog() {
    }

    /** One drawn vertex: position after the pose matrix, ARGB colour, uv, packed overlay and light, normal. */
    public record Vertex(float x, float y, float z, int color, float u, float v, int overlay, int light,
                         float nx, float ny, float nz) {
    }

    static void add(RenderType type, List<Vertex> vertices) {
        VERTICES.computeIfAbsent(type, t -> new ArrayList<>()).addAll(vertices);
    }

    public static List<Vertex> vertices(RenderType type) {
        return List.copyOf(VERTICES.getOrDefault(type, List.of()));
    }

    public static void clear() {
        VERTICES.clear();
    }

    /** One line per render type drawn since the last clear: vertex and primitive counts. */
    public static String summary() {
        if (VERTICES.isEmpty()) return "nothing drawn";
        StringBuilder sb = new StringBuilder();
        VERTICES.forEach((type, list) -> sb.append(type.name()).append(": ").append(list.size())
                .append(" vertices, ").append(list.size() / type.mode().primitiveLength).append(' ')
                .append(type.mode().name().toLowerCase()).append('\n'));
        return sb.toString().stripTrailing();
    }
}
