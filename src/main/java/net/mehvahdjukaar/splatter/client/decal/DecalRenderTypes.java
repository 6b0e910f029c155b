/*
 * Builds the two decal pipelines, which differ only in vertex mode, and wraps each in a render
 * type that binds the decal atlas, the lightmap and a grid-snap texture transform. The transform
 * is evaluated through a supplier, so it reads the camera and config at draw time rather than at
 * class load. `gridSnapCells` reports the same resolution the transform applies, returning 0 when
 * snapping is off.
 */
package net.mehvahdjukaar.splatter.client.decal;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.mehvahdjukaar.splatter.Splatter;
import net.mehvahdjukaar.splatter.configs.ClientConfigs;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.TextureTransform;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Decal pipelines and render types: entity snippet with the splatter shader, translucent blending, no depth write,
 * depth bias and no culling. One pipeline draws quads, the other triangle fans.
 */
public final class DecalRenderTypes {
    public static final RenderPipeline DECAL_QUADS_PIPELINE = pipeline("quads", VertexFormat.Mode.QUADS);
    public static final RenderPipeline DECAL_TRIS_PIPELINE = pipeline("tris", VertexFormat.Mode.TRIANGLES);

    public static final RenderType DECAL_QUADS = renderType("splatter_decal_quads", DECAL_QUADS_PIPELINE);
    public static final RenderType DECAL_TRIS = renderType("splatter_decal_tris", DECAL_TRIS_PIPELINE);

    private static RenderPipeline pipeline(String name, VertexFormat.Mode mode) {
        // Depth is tested with LESS_THAN_OR_EQUAL but never written, so overlapping translucent
        // decals do not hide each other; the negative depth bias values pull decals ahead of the
        // coplanar block face they lie on.
        return RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET)
                .withLocation(Splatter.res("pipeline/decal_" + name))
                .withVertexShader(Splatter.res("core/splatter_blood"))
                .withFragmentShader(Splatter.res("core/splatter_blood"))
                .withVertexFormat(DefaultVertexFormat.ENTITY, mode)
                .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false, -1f, -10f))
                .withCull(false)
                .build();
    }

    private static RenderType renderType(String name, RenderPipeline pipeline) {
        // `sortOnUpload` orders the translucent geometry before upload, and the texture transform
        // supplier is registered by name with `gridTransform`.
        return RenderType.create(name,
                RenderSetup.builder(pipeline)
                        .withTexture("Sampler0", DecalAtlas.ATLAS_TEXTURE)
                        .useLightmap()
                        .setTextureTransform(new TextureTransform("splatter_grid_snap", DecalRenderTypes::gridTransform))
                        .bufferSize(256)
                        .sortOnUpload()
                        .createRenderSetup());
    }

    /**
     * Grid-snap texture matrix: scales by the snap resolution and translates by the camera position's fractional
     * part. Identity when grid snapping is off.
     */
    private static Matrix4f gridTransform() {
        // Starts from identity, so with snapping off the texture coordinates pass through
        // unchanged.
        Matrix4f m = new Matrix4f();
        if (!ClientConfigs.GRID_SNAP.get()) return m;
        Vec3 cam = Minecraft.getInstance().gameRenderer.getMainCamera().position();
        // Only m00 is set, so only the first texture axis is scaled; the translation column holds
        // the camera's fractional position, e.g. x = 10.25 gives 0.25 and x = -3.75 also gives
        // 0.25, because floor is -4.
        return m.m00(ClientConfigs.GRID_SNAP_RESOLUTION.get())
                .m30((float) (cam.x - Math.floor(cam.x)))
                .m31((float) (cam.y - Math.floor(cam.y)))
                .m32((float) (cam.z - Math.floor(cam.z)));
    }

    /** Grid snap resolution (0 = off) — matches what {@link #gridTransform} uses. */
    public static float gridSnapCells() {
        // Returns 0 whenever snapping is off, regardless of the configured resolution.
        return ClientConfigs.GRID_SNAP.get() ? ClientConfigs.GRID_SNAP_RESOLUTION.get() : 0f;
    }
}
