// Stand-in for the host's render pipeline (host API used by the mod): shaders, vertex layout and fixed-function state.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public final class RenderPipeline {
    private final Identifier location;
    private final Identifier vertexShader;
    private final Identifier fragmentShader;
    private final VertexFormat vertexFormat;
    private final VertexFormat.Mode mode;
    private final ColorTargetState colorTargetState;
    private final DepthStencilState depthStencilState;
    private final boolean cull;

    private RenderPipeline(Builder b) {
        this.location = b.location;
        this.vertexShader = b.vertexShader;
        this.fragmentShader = b.fragmentShader;
        this.vertexFormat = b.vertexFormat;
        this.mode = b.mode;
        this.colorTargetState = b.colorTargetState;
        this.depthStencilState = b.depthStencilState;
        this.cull = b.cull;
    }

    /** A builder seeded with the given snippets, later ones overriding earlier ones. */
    public static Builder builder(Snippet... snippets) {
        Builder b = new Builder();
        // Only the shaders, the vertex format and its mode are taken from a snippet here. The
        // game's snippets can also carry blend, depth test, cull, samplers and uniforms, and its
        // builder applies every field a snippet sets.
        for (Snippet s : snippets) {
            if (s.vertexShader() != null) b.vertexShader = s.vertexShader();
            if (s.fragmentShader() != null) b.fragmentShader = s.fragmentShader();
            if (s.vertexFormat() != null) b.withVertexFormat(s.vertexFormat(), s.mode());
        }
        return b;
    }

    public Identifier location() {
        return location;
    }

    public Identifier vertexShader() {
        return vertexShader;
    }

    public Identifier fragmentShader() {
        return fragmentShader;
    }

    public VertexFormat vertexFormat() {
        return vertexFormat;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public ColorTargetState colorTargetState() {
        return colorTargetState;
    }

    public DepthStencilState depthStencilState() {
        return depthStencilState;
    }

    public boolean cull() {
        return cull;
    }

    @Override
    public String toString() {
        return "RenderPipeline[" + location + "]";
    }

    /** Shared partial settings several pipelines start from. */
    public record Snippet(@Nullable Identifier vertexShader, @Nullable Identifier fragmentShader,
                          @Nullable VertexFormat vertexFormat, VertexFormat.Mode mode) {
    }

    public static final class Builder {
        private Identifier location;
        private Identifier vertexShader;
        private Identifier fragmentShader;
        private VertexFormat vertexFormat;
        private VertexFormat.Mode mode = VertexFormat.Mode.QUADS;
        private ColorTargetState colorTargetState = ColorTargetState.OPAQUE;
        private DepthStencilState depthStencilState = DepthStencilState.DEFAULT;
        private boolean cull = true;

        private Builder() {
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(Identifier shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(Identifier shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withVertexFormat(VertexFormat format, VertexFormat.Mode mode) {
            this.vertexFormat = format;
            this.mode = mode;
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            this.colorTargetState = state;
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            this.depthStencilState = state;
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public RenderPipeline build() {
            if (location == null) throw new IllegalStateException("pipeline without a location");
            if (vertexShader == null || fragmentShader == null || vertexFormat == null) {
                throw new IllegalStateException("pipeline " + location + " lacks shaders or a vertex format");
            }
            return new RenderPipeline(this);
        }
    }
}
