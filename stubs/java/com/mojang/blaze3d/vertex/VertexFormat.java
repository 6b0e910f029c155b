// Stand-in for the host's vertex layout (host API used by the mod): a named layout and the primitive modes.
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name) {

    public enum Mode {
        LINES(2),
        TRIANGLES(3),
        QUADS(4);

        /** Vertices per primitive. */
        public final int primitiveLength;

        Mode(int primitiveLength) {
            this.primitiveLength = primitiveLength;
        }
    }
}
