/*
 * Defines the render types for blood decals and for the blood overlay drawn on entities. Decals
 * share one shader container and one atlas texture, and are drawn translucent with a depth test
 * but no depth writes, using polygon offset layering. Overlay types are created on first request
 * for each texture size and then cached. Each one carries a texturing shard that sets the global
 * texture matrix before drawing and resets it afterwards.
 */
package net.mehvahdjukaar.splatter.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.unimi.dsi.fastutil.ints.Int2ObjectArrayMap;

import net.mehvahdjukaar.moonlight.api.client.CoreShaderContainer;
import net.mehvahdjukaar.splatter.BloodMod;
import net.mehvahdjukaar.splatter.client.decal.DecalAtlas;
import net.mehvahdjukaar.splatter.reg.ClientRegistry;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class ModRenderTypes extends RenderType {

    /**
     * Never instantiated; extending RenderType gives access to its shard constants and nested
     * shard classes.
     */
    private ModRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }

    /**
     * Single shared core shader for decals, falling back to the vanilla
     * translucent entity shader.
     */
    public static final CoreShaderContainer DECAL_SHADER =
            new CoreShaderContainer(GameRenderer::getRendertypeEntityTranslucentShader);

    /**
     * Returns a new composite state on each call, so each decal type gets its own instance with
     * identical settings; false means the type draws no outline.
     */
    private static RenderType.CompositeState decalState() {
        return RenderType.CompositeState.builder()
                .setShaderState(new ShaderStateShard(DECAL_SHADER))
                .setTextureState(new TextureStateShard(DecalAtlas.ATLAS_TEXTURE, false, false))
                // Stock alpha blend: rgb = src*srcA + dst*(1-srcA).
                .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                .setDepthTestState(LEQUAL_DEPTH_TEST)
                // color only, no depth writes
                .setWriteMaskState(COLOR_WRITE)
                .setCullState(NO_CULL)
                .setLightmapState(LIGHTMAP)
                .setOverlayState(OVERLAY)
                .setLayeringState(POLYGON_OFFSET_LAYERING)
                .createCompositeState(false);
    }

    /** True while the vanilla translucent fallback stands in for the decal shader. */
    public static boolean isVanillaFallbackActive() {
        // This is a reference comparison, so it is true only when the container returns the exact
        // shader instance that GameRenderer currently hands out.
        return DECAL_SHADER.get() == GameRenderer.getRendertypeEntityTranslucentShader();
    }

    // tris + quads kept as separate render types, both sorted on upload.
    public static final RenderType DECAL_TRIS = RenderType.create("splatter_decal_tris",
            DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.TRIANGLES, 256, false, true, decalState());

    /**
     * Uses the same arguments as the triangle type apart from its name and mode: a 256-byte
     * initial buffer and no crumbling.
     */
    public static final RenderType DECAL_QUADS = RenderType.create("splatter_decal_quads",
            DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, false, true, decalState());

    /**
     * Every cached overlay type binds this one texture; only its texture-matrix scale differs by
     * size.
     */
    public static final ResourceLocation BLOOD_OVERLAY_TEXTURE = BloodMod.res("textures/entity/blood_overlay.png");

    /**
     * Translucent blood overlay drawn over entity models with EQUAL depth test,
     * cached per texture size (width and height packed into one int key).
     */
    private static final Int2ObjectArrayMap<RenderType> BLOOD_OVERLAY_TYPES = new Int2ObjectArrayMap<>();

    /**
     * The EQUAL depth test limits the overlay to pixels whose depth matches what the entity model
     * already wrote. Repeated calls with the same size return the cached instance.
     */
    public static RenderType bloodOverlay(int w, int h) {
        // Shift and & bind tighter than |, so the key is (w << 16) | (h & 0xFFFF); for example,
        // w=64 and h=32 give 0x00400020.
        return BLOOD_OVERLAY_TYPES.computeIfAbsent(w << 16 | h & 0xFFFF, k -> RenderType.create(
                "splatter_entity_overlay",
                DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS,
                256,
                false,
                true,
                CompositeState.builder()
                        .setTextureState(new TextureStateShard(BLOOD_OVERLAY_TEXTURE, false, false))
                        .setCullState(NO_CULL)
                        .setShaderState(new ShaderStateShard(ClientRegistry.ENTITY_OVERLAY_SHADER))
                        .setOverlayState(OVERLAY)
                        .setLightmapState(LIGHTMAP)
                        .setDepthTestState(EQUAL_DEPTH_TEST)
                        .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .setTexturingState(new ScaleTexturing(w, h))
                        .createCompositeState(false)));
    }

    /**
     * The setup runnable installs a scale matrix on texture coordinates, and the clear runnable
     * resets it, so the scale lasts only while this type draws.
     */
    private static class ScaleTexturing extends RenderStateShard.TexturingStateShard {
        public ScaleTexturing(int w, int h) {
            super("splatter_overlay_texturing", () -> {
                Matrix4f m = new Matrix4f();
                // scales the overlay UVs relative to a 64×64 texture
                m.scale(w / 64.0f, h / 64.0f, 1);
                // For w=128 and h=32 the matrix scales U by 2 and V by 0.5.
                RenderSystem.setTextureMatrix(m);
            }, RenderSystem::resetTextureMatrix);
        }
    }
}
