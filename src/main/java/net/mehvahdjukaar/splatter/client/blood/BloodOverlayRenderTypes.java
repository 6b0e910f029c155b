package net.mehvahdjukaar.splatter.client.blood;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.unimi.dsi.fastutil.ints.Int2ObjectArrayMap;

import net.mehvahdjukaar.splatter.Splatter;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.TextureTransform;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

/**
 * The blood overlay drawn over entity models: translucent, no culling, and an EQUAL depth test so
 * it only lands on the pixels the model itself just drew.
 */
public final class BloodOverlayRenderTypes {

    public static final Identifier TEXTURE = Splatter.res("textures/entity/blood_overlay.png");

    /** The overlay texture is laid out for a 64×64 model texture. */
    private static final float BASE_SIZE = 64f;

    public static final RenderPipeline PIPELINE = RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET)
            .withLocation(Splatter.res("pipeline/entity_overlay"))
            .withVertexShader(Splatter.res("core/splatter_overlay"))
            .withFragmentShader(Splatter.res("core/splatter_overlay"))
            .withVertexFormat(DefaultVertexFormat.ENTITY, VertexFormat.Mode.QUADS)
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            // Depth is tested for equality with the model's own pass and never written.
            .withDepthStencilState(new DepthStencilState(CompareOp.EQUAL, false, 0f, 0f))
            .withCull(false)
            .build();

    /** One render type per model texture size, keyed by width in the high 16 bits and height in the low. */
    private static final Int2ObjectArrayMap<RenderType> TYPES = new Int2ObjectArrayMap<>();

    private BloodOverlayRenderTypes() {
    }

    /** The overlay for a model whose uvs are laid out on a {@code w}×{@code h} texture. */
    public static RenderType bloodOverlay(int w, int h) {
        return TYPES.computeIfAbsent(w << 16 | h & 0xFFFF, k -> RenderType.create(
                "splatter_entity_overlay_" + w + "x" + h,
                RenderSetup.builder(PIPELINE)
                        .withTexture("Sampler0", TEXTURE)
                        .useLightmap()
                        .useOverlay()
                        // Model uvs are fractions of the model's texture; scaling by size/64 maps
                        // them onto the overlay at one texel per model texel.
                        .setTextureTransform(new TextureTransform("splatter_overlay_scale",
                                () -> new Matrix4f().scale(w / BASE_SIZE, h / BASE_SIZE, 1)))
                        .bufferSize(256)
                        .sortOnUpload()
                        .createRenderSetup()));
    }
}
