package net.mehvahdjukaar.splatter.client.decal;

import com.google.common.base.Suppliers;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.mehvahdjukaar.splatter.configs.ClientConfigs;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class DecalRenderer {

    //Each vertex is pushed along the polygon's normal by this much per block of distance from the
    //camera, so the decal sits just above the surface it was projected on instead of z-fighting it.
    private static final double SURFACE_LIFT_PER_BLOCK = 0.0007;

    //Smallest lift in world units, so decals right next to the camera are still pushed off the surface.
    private static final double SURFACE_LIFT_MIN = 0.0005;

    //A stain is frustum-tested with its anchor block box grown by this much on every side.
    private static final double CULL_MARGIN = 1.0;

    //The overlay word carries two values, each quantized to [0, PACK_MAX]: the reveal signal in the
    //high 16 bits ({@link #packReveal}) and the depth fraction in the low 16 bits ({@link #packDepth}).
    //The reveal signal is the signed distance of a vertex behind the reveal front, clamped to
    //[REVEAL_S_MIN, REVEAL_S_MAX] before packing.
    private static final int PACK_MAX = 0x7FFF;
    /**
     * Keeping both packed values at or below 0x7FFF keeps the shifted overlay word non-negative.
     * Example: a signal of 0 packs to round(4 / 8 * 32767) = 16384, -4 packs to 0 and 4 packs to
     * 32767.
     */
    private static final float REVEAL_S_MIN = -4.0f;
    private static final float REVEAL_S_MAX = 4.0f;

    /** Per-frame constants shared by every draw, grouped to keep the per-stain helpers below
     *  small. The stain index supplier is memoized, so the index is only built when an effect
     *  asks for it. */
    private record Frame(Level level, Matrix4f pose, Vec3 cam, long now, float partialTick,
							MultiBufferSource.BufferSource buffers, boolean smoothLight, int relightInterval,
							float gridSnapCells,
						 Supplier<Map<BlockPos, List<Stain>>> stainsByPos) {
	}

    /** Per-stain constants handed to the emit helpers. A null {@link #revealSource()} disables the
     *  reveal. */
    private record StainDraw(Frame frame, VertexConsumer vc, TextureAtlasSprite sprite,
							float fade, float uvInset, @Nullable Vec3 revealSource, float revealRadius) {
        //Maps t in [0, 1] into [uvInset, 1 - uvInset] so grid-snapped UVs stay inside the sprite.
        float inset(float t) {
            // Example: with uvInset 0.1, t = 0 gives 0.1 and t = 1 gives 0.9.
            return uvInset + t * (1f - 2f * uvInset);
        }

        /** Null when the reveal is disabled. */
        @Nullable
        public Vec3 revealSource() {
            return revealSource;
        }
    }

    public static void render(PoseStack poseStack, @Nullable Frustum frustum) {
        Minecraft mc = Minecraft.getInstance();
        Level level = mc.level;
        // Without a level nothing is drawn and no buffer is touched.
        if (level == null) return;

        final long now = level.getGameTime();
        Vec3 cam = mc.gameRenderer.getMainCamera().position();

        if (ClientConfigs.DEBUG_PROJECTION.get()) {
            DebugProjectionRenderer.render(poseStack, cam, now);
        }

        // Dead stains are removed before the emptiness check, so a store holding only dead stains
        // skips all further work; the debug projection above is still drawn.
        DecalStore.removeDead(level, now);
        if (DecalStore.isEmpty()) return;

        // Every registered type's effect is ticked on each call, before any stain is drawn,
        // whether or not that type has stains on screen.
        for (DecalType type : DecalTypeRegistry.all()) {
            var effect = type.effect();
            if (effect != null) effect.tickGlobal(level, now);
        }

		// The memoized index is built at most once per call, and only if an effect's beginStain
		// asks for it.
		var frame = new Frame(level, poseStack.last().pose(), cam, now,
				mc.getDeltaTracker().getGameTimeDeltaPartialTick(false), mc.renderBuffers().bufferSource(),
				mc.options.ambientOcclusion().get(),
				ClientConfigs.RELIGHT_INTERVAL_TICKS.get(), DecalRenderTypes.gridSnapCells(),
				Suppliers.memoize(DecalStore::indexByPos));

        for (Stain s : DecalStore.stains()) {
            // A null frustum disables culling, so every stain is drawn.
            if (frustum != null && !frustum.isVisible(cullBox(s.pos()))) continue;
            drawStain(s, frame);
        }

        // One flush after all stains, so every render type's buffer is drawn once.
        frame.buffers().endBatch();
    }

    private static void drawStain(Stain s, Frame frame) {
        long age = s.age(frame.now());
        DecalType type = s.type();
        boolean tessellated = s.uvTessellated();
        // The render type must match the emit path below: quads for tessellated stains, triangles
        // for fans.
        RenderType renderType = tessellated ? type.tessellatedRenderType() : type.fanRenderType();
        //The reveal only runs for positive speeds; its front grows outward from the stain's source.
        float revealSpeed = type.revealSpeed();
        boolean revealing = revealSpeed > 0f;
		// Example: speed 0.5, age 10 and partialTick 0.4 give a reveal radius of 5.2.
		var draw = new StainDraw(frame, frame.buffers().getBuffer(renderType),
				DecalAtlas.sprite(s.spriteId()), type.fade(age),
				gridSnapUvInset(s.radius(), frame.gridSnapCells()), revealing ? s.source() : null,
				//Distance of the reveal front from the source at this (interpolated) age.
				revealing ? revealSpeed * (age + frame.partialTick()) : 0f);

        //Three nullable tiers: effect null = no effect at all; stainState null = this stain stays
        //static; polyState null = this poly stays static.
        var effect = type.effect();
        DecalEffect.StainState shaping = effect == null ? null
				: effect.beginStain(s, age, frame.now(), frame.level(), frame.stainsByPos());

        //Per-vertex light for every poly of the stain.
		int[][] stainLight = s.light().resolve(s, frame.level(), frame.now(), frame.smoothLight(),
				frame.relightInterval());
		List<DecalPoly> polys = s.polys();
        for (int pi = 0; pi < polys.size(); pi++) {
            DecalPoly poly = polys.get(pi);
			var polyShaping = shaping == null ? null : shaping.beginPoly(poly);
            if (tessellated) {
                emitQuad(draw, poly, stainLight[pi], polyShaping);
            } else {
                emitFan(draw, poly, stainLight[pi], polyShaping);
            }
        }
    }

    /** The stain's anchor block box, grown by {@link #CULL_MARGIN}. */
    private static AABB cullBox(BlockPos pos) {
        return new AABB(pos).inflate(CULL_MARGIN);
    }

    //Tessellated polys are drawn as quads; polys that aren't four-sided are skipped.
    private static void emitQuad(StainDraw draw, DecalPoly poly, int[] light, @Nullable DecalEffect.PolyState shaping) {
        // A tessellated poly with any other vertex count emits nothing.
        if (poly.vertexCount() != 4) return;
        for (int i = 0; i < 4; i++) {
            vertex(draw, poly, i, light, shaping);
        }
    }

    //Other polys are drawn as triangle fans around vertex 0.
    private static void emitFan(StainDraw draw, DecalPoly poly, int[] light, @Nullable DecalEffect.PolyState shaping) {
        int n = poly.vertexCount();
        if (n < 3) return;
        // Example: n = 5 emits triangles (0,1,2), (0,2,3) and (0,3,4), so 9 vertices.
        for (int i = 1; i < n - 1; i++) {
            vertex(draw, poly, 0, light, shaping);
            vertex(draw, poly, i, light, shaping);
            vertex(draw, poly, i + 1, light, shaping);
        }
    }

    private static void vertex(StainDraw draw, DecalPoly poly, int i, int[] light, @Nullable DecalEffect.PolyState shaping) {
        Frame frame = draw.frame();
        Vector3f normal = poly.normal();
        //NB every emitted position below via 'p', never poly.vertices()[i] directly.
        Vec3 p = shaping == null ? poly.vertices()[i] : shaping.shiftVertex(poly.vertices()[i]);
        // The stain fade scales the poly's own per-vertex alpha.
        float alpha = poly.alpha()[i] * draw.fade();
        //Per-vertex effect alpha tweak; the stain fade is already folded into the alpha it receives.
        if (shaping != null) alpha = shaping.shapeAlpha(alpha, p);
        Vec3 source = draw.revealSource();
        // A disabled reveal packs PACK_MAX, the same as a signal of 4 or more. Otherwise the
        // signal is positive inside the front. Example: radius 5 at distance 3 gives 2, which
        // packs to 24575.
        int reveal = source == null ? PACK_MAX
				: packReveal((float) (draw.revealRadius() - source.distanceTo(p)));
        //Reveal in the high 16 bits, depth in the low 16 bits.
        int overlay = (reveal << 16) | packDepth(poly.depthFrac()[i]);

        Vec3 cam = frame.cam();
        double dx = p.x - cam.x;
        double dy = p.y - cam.y;
        double dz = p.z - cam.z;
        // The lift grows with camera distance. Example: 10 blocks gives 0.007, and below about
        // 0.71 blocks the 0.0005 floor applies.
        double lift = Math.max(SURFACE_LIFT_MIN, Math.sqrt(dx * dx + dy * dy + dz * dz) * SURFACE_LIFT_PER_BLOCK);

        TextureAtlasSprite sprite = draw.sprite();
        // Positions are camera-relative, so the pose must be the camera's view.
        draw.vc().addVertex(frame.pose(),
										(float) (dx + normal.x() * lift),
										(float) (dy + normal.y() * lift),
										(float) (dz + normal.z() * lift))
                .setColor(1f, 1f, 1f, alpha)
                .setUv(sprite.getU(draw.inset(poly.u()[i])), sprite.getV(draw.inset(poly.v()[i])))
                .setOverlay(overlay)
                .setLight(light[i])
                .setNormal(normal.x(), normal.y(), normal.z());
    }

    //Inset that keeps grid-snapped UVs clear of the sprite edge, capped at 0.25; zero when grid
    //snapping is off (gridSnapCells <= 0).
    private static float gridSnapUvInset(float radius, float gridSnapCells) {
        if (gridSnapCells <= 0f) return 0f;
        // Example: radius 2 with 8 cells gives 1/64. The 0.25 cap applies whenever radius * cells
        // is 1 or less, and also when radius is 0, where the division gives infinity.
        return Math.min(1f / (4f * radius * gridSnapCells), 0.25f);
    }

    /** Depth fraction clamped to [0, 1] and scaled linearly to [0, PACK_MAX]. */
    private static int packDepth(float depthFrac) {
        // Example: 0.5 packs to round(16383.5) = 16384.
        return Math.round(Mth.clamp(depthFrac, 0f, 1f) * PACK_MAX);
    }

    /** Signed reveal signal clamped to [REVEAL_S_MIN, REVEAL_S_MAX] and mapped linearly to [0, PACK_MAX]. */
    private static int packReveal(float signal) {
        float c = Mth.clamp(signal, REVEAL_S_MIN, REVEAL_S_MAX);
        return Math.round((c - REVEAL_S_MIN) / (REVEAL_S_MAX - REVEAL_S_MIN) * PACK_MAX);
    }
}
