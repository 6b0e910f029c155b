// Stand-in for the host's render type factory (host API used by the mod): lines and per-texture entity types.
package net.minecraft.client.renderer.rendertype;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final RenderType LINES = RenderType.create("lines",
            RenderSetup.builder(RenderPipelines.LINES).createRenderSetup());
    private static final Map<Identifier, RenderType> ENTITY_CUTOUT = new HashMap<>();

    private RenderTypes() {
    }

    public static RenderType lines() {
        return LINES;
    }

    public static RenderType entityCutout(Identifier texture) {
        return ENTITY_CUTOUT.computeIfAbsent(texture, t -> RenderType.create("entity_cutout[" + t + "]",
                RenderSetup.builder(RenderPipelines.ENTITY_CUTOUT).withTexture("Sampler0", t)
                        .useLightmap().useOverlay().createRenderSetup()));
    }
}
