// Stand-in for the host's built-in vertex layouts (host API used by the mod).
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    /** position, colour, uv, overlay, light, normal */
    public static final VertexFormat ENTITY = new VertexFormat("entity");
    /** position, uv, colour, light */
    public static final VertexFormat PARTICLE = new VertexFormat("particle");
    /** position, colour, normal */
    public static final VertexFormat POSITION_COLOR_NORMAL = new VertexFormat("position_color_normal");

    private DefaultVertexFormat() {
    }
}
