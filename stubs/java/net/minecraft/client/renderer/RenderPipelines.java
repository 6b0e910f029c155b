// Stand-in for the host's built-in render pipelines (host API used by the mod): the entity snippet and the pipelines the stand-in renderer draws with.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.Identifier;

/**
 * Only the entity snippet and four pipelines exist in this stub, while the game's RenderPipelines
 * class declares many more.
 */
public final class RenderPipelines {
    public static final RenderPipeline.Snippet ENTITY_SNIPPET = new RenderPipeline.Snippet(
            Identifier.withDefaultNamespace("core/entity"), Identifier.withDefaultNamespace("core/entity"),
            DefaultVertexFormat.ENTITY, VertexFormat.Mode.QUADS);

    public static final RenderPipeline ENTITY_CUTOUT = RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/entity_cutout"))
            .build();

    public static final RenderPipeline LINES = RenderPipeline.builder()
            .withLocation(Identifier.withDefaultNamespace("pipeline/lines"))
            .withVertexShader(Identifier.withDefaultNamespace("core/rendertype_lines"))
            .withFragmentShader(Identifier.withDefaultNamespace("core/rendertype_lines"))
            .withVertexFormat(DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES)
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withCull(false)
            .build();

    public static final RenderPipeline OPAQUE_PARTICLE = particle("opaque_particle", ColorTargetState.OPAQUE);
    public static final RenderPipeline TRANSLUCENT_PARTICLE =
            particle("translucent_particle", new ColorTargetState(BlendFunction.TRANSLUCENT));

    private static RenderPipeline particle(String name, ColorTargetState color) {
        return RenderPipeline.builder()
                .withLocation(Identifier.withDefaultNamespace("pipeline/" + name))
                .withVertexShader(Identifier.withDefaultNamespace("core/particle"))
                .withFragmentShader(Identifier.withDefaultNamespace("core/particle"))
                .withVertexFormat(DefaultVertexFormat.PARTICLE, VertexFormat.Mode.QUADS)
                .withColorTargetState(color)
                .build();
    }

    private RenderPipelines() {
    }
}
