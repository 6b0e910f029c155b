// Stand-in for the host's render type (host API used by the mod): a named setup that vertices are batched under.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.vertex.VertexFormat;

public final class RenderType {
    private final String name;
    private final RenderSetup setup;

    private RenderType(String name, RenderSetup setup) {
        this.name = name;
        this.setup = setup;
    }

    public static RenderType create(String name, RenderSetup setup) {
        return new RenderType(name, setup);
    }

    public String name() {
        return name;
    }

    public RenderSetup setup() {
        return setup;
    }

    public VertexFormat.Mode mode() {
        return setup.pipeline().mode();
    }

    @Override
    public String toString() {
        return name;
    }
}
