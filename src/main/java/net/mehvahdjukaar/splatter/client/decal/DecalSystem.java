package net.mehvahdjukaar.splatter.client.decal;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import net.mehvahdjukaar.splatter.BloodMod;
import net.mehvahdjukaar.splatter.client.ModRenderTypes;
import net.mehvahdjukaar.splatter.configs.ClientConfigs;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-side store and renderer for decals. Painting runs on a worker thread, but STAINS is only
 * changed through store, which is queued onto the client thread, or while rendering.
 */
public final class DecalSystem {

    //hardcoded values. edit to your liking
    private static final int MAX_STAINS = 512;
    //surface offset per block of distance from the camera so decals don't z-fight with walls
    private static final double SURFACE_LIFT_PER_BLOCK = 0.0007;
    private static final double SURFACE_LIFT_MIN = 0.0005;
    private static final double CULL_MARGIN = 1.0;
    /**
     * The overlay int packs reveal in the high 16 bits and depth in the low 16. Capping each at 15
     * bits keeps the halves apart and the int non-negative.
     */
    private static final int PACK_MAX = 0x7FFF;
    /**
     * Reveal signal range in blocks. packReveal maps -4..4 linearly onto 0..PACK_MAX.
     */
    private static final float REVEAL_S_MIN = -4;
    private static final float REVEAL_S_MAX = 4;


    //todo: group in a class
    //list of all stains to keep track of
    private static final List<Stain> STAINS = new ArrayList<>();
    //To avoid re allocating everytime light samping
    private static final BlockPos.MutableBlockPos LIGHT_POS = new BlockPos.MutableBlockPos();
    //For projection calculations
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "BloodMod Decal Projector");
        t.setDaemon(true);
        return t;
    });

    //very ugly and must be improved. this only exist to not have to pass them around everywhere
    private static boolean writeNoOverlay;
    private static boolean smoothLighting;
    private static int relightInterval;
    private static Level renderLevel;
    private static float gridSnapCells;
    private static float uvInset;

    /**
     * @param spriteId decal texture
     */
    public static void add(DecalType type, Level level, Vec3 origin, Vec3 dir, float radius, float depth, ResourceLocation spriteId) {
        // Gather reads the level on the calling thread, and only the snapshot is handed to the
        // worker.
        DecalProjector.DecalSnapshot snap = DecalProjector.gather(level, origin, dir, radius, depth);
        if (snap == null) return; //nothing was hit

        //Debug showing the projection cone
        if (ClientConfigs.DEBUG_PROJECTION.get()) {
            DebugProjectionRenderer.add(snap.cone(), level.getGameTime());
        }

        // Single-thread executor, so paint jobs run one at a time in submission order and their
        // stores are queued in that order. Exceptions are caught and logged because submit would
        // otherwise keep them in the unused Future.
        WORKER.submit(() -> {
            try {
                //runs on the worker thread
                Map<BlockPos, SurfaceDecals> map = DecalProjector.paint(snap);

                boolean tessellated = ClientConfigs.UV_TESSELLATION.get();

                // Read after painting, so a stain's age counts from when painting finished, not
                // from this call.
                long tick = level.getGameTime();
                //then switch back into master thread
                Minecraft.getInstance().execute(() -> {
                    //clamps and adds to master list
                    store(type, map, tessellated, tick, spriteId, origin, radius);
                });
            } catch (Throwable t) {
                BloodMod.LOGGER.error("[decal] async paint failed", t);
            }
        });
    }

    private static void store(DecalType type, Map<BlockPos, SurfaceDecals> map, boolean uvTessellated, long spawnTick,
                              ResourceLocation spriteId, Vec3 source, float radius) {
        //add all stains to the master list
        for (var e : map.entrySet()) {
            SurfaceDecals d = e.getValue();
            STAINS.add(new Stain(type, e.getKey(), d.state(),
                    d.polys(), uvTessellated, spawnTick, spriteId, source, radius, new LightCache()));
        }
        //trim oldest
        while (STAINS.size() > MAX_STAINS) STAINS.removeFirst();
    }

    public static void clear() {
        STAINS.clear();
    }

    //TODO: add check on block pos to remove fast
    public static boolean isStainAlive(Stain s, Level level, long now) {
        // A stain dies once its block state differs from the one it was painted on, or once its
        // fade reaches zero.
        if (!level.getBlockState(s.pos()).equals(s.state())) return false;
        return s.type().fade(now - s.spawnTick()) > 0;
    }

    public static void forEachAliveStain(Level level, long now, Consumer<Stain> consumer) {
        for (Stain s : STAINS) {
            if (isStainAlive(s, level, now)) {
                consumer.accept(s);
            }
        }
    }

    //main render stuff
    public static void render(PoseStack poseStack, @Nullable Frustum frustum) {
        Minecraft mc = Minecraft.getInstance();
        Level level = mc.level;
        if (level == null) return;

        long now = level.getGameTime();
        Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();

        //runs this even if there are no decals
        if (ClientConfigs.DEBUG_PROJECTION.get()) {
            DebugProjectionRenderer.render(poseStack, cam, now);
        }

        if (STAINS.isEmpty()) return;

        // Computed once per frame, before any stain is drawn.
        writeNoOverlay = irisShadersActive();
        smoothLighting = Minecraft.useAmbientOcclusion();
        relightInterval = ClientConfigs.RELIGHT_INTERVAL_TICKS.get();
        renderLevel = level;

        // One pass of global effect bookkeeping (animation clocks / timers)
        // before any per-poly work. Registered effects live on their DecalType
        for (DecalType type : DecalTypes.all()) {
            DecalEffect effect = type.effect();
            if (effect != null) effect.tickGlobal(level, now);
        }

        //index stains by block for to let effects get neighbors
        Map<BlockPos, List<Stain>> byPos = indexByPos();

        updateGridSnap(cam);

        Matrix4f pose = poseStack.last().pose();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();

        float pt = mc.getTimer().getGameTimeDeltaPartialTick(false);
        pruneAndRender(buffers, level, pose, cam, now, pt, byPos, frustum);
    }

    private static void updateGridSnap(Vec3 cam) {
        ShaderInstance shader = ModRenderTypes.DECAL_SHADER.get();
        Uniform snap = shader.getUniform("GridSnap");
        Uniform offset = shader.getUniform("GridOffset");
        // A shader without these uniforms disables grid snapping, which also turns off the UV
        // inset.
        if (snap == null || offset == null) {
            gridSnapCells = 0;
            return;
        }
        gridSnapCells = ClientConfigs.GRID_SNAP.get()
                ? ClientConfigs.GRID_SNAP_RESOLUTION.get() : 0;
        snap.set(gridSnapCells);
        //Fractional part of the cam pos to be added back to all vertices
        offset.set((float) (cam.x - Math.floor(cam.x)),
                (float) (cam.y - Math.floor(cam.y)),
                (float) (cam.z - Math.floor(cam.z)));
    }

    private static Map<BlockPos, List<Stain>> indexByPos() {
        Map<BlockPos, List<Stain>> map = new HashMap<>();
        for (Stain s : STAINS) {
            map.computeIfAbsent(s.pos(), k -> new ArrayList<>()).add(s);
        }
        return map;
    }

    private static void pruneAndRender(MultiBufferSource.BufferSource buffers, Level level,
                                       Matrix4f pose, Vec3 cam, long now, float pt,
                                       Map<BlockPos, List<Stain>> byPos, @Nullable Frustum frustum) {
        //render types drawn into, flushed once done
        Set<RenderType> used = new HashSet<>();

        Iterator<Stain> it = STAINS.iterator();
        while (it.hasNext()) {
            Stain s = it.next();
            // Liveness is checked before culling so dead stains are removed even when off screen.
            if (!isStainAlive(s, level, now)) {
                it.remove();
                continue;
            }
            // Culled stains stay in the list and are only skipped this frame.
            if (frustum != null && !frustum.isVisible(cullBox(s.pos()))) continue;
            long age = now - s.spawnTick();

            var decalType = s.type();
            float fade = decalType.fade(age);
            boolean tessellated = s.uvTessellated();
            RenderType rt = tessellated ? decalType.tessellatedRenderType() : decalType.fanRenderType();
            VertexConsumer vc = buffers.getBuffer(rt);
            used.add(rt);

            TextureAtlasSprite sprite = DecalAtlas.sprite(s.sprite());
            DecalEffect effect = decalType.effect();
            // Must be set before this stain's vertices are emitted, because inset() reads it.
            uvInset = gridSnapUvInset(s.radius());

            float revealSpeed = decalType.revealSpeed();
            // reveal radius grows with the stain's age
            Vec3 source = revealSpeed > 0 ? s.source() : null;
            // The partial tick smooths growth between ticks. Example: speed 0.1, age 20 and pt 0.5
            // give a radius of 2.05.
            float revealRadius = revealSpeed > 0 ? revealSpeed * (age + pt) : 0;

            // One light array per poly, in the same order as polys.
            int[][] stainLight = lightOf(s, level, now);

            var polys = s.polys();
            for (int pi = 0; pi < polys.size(); pi++) {
                DecalPoly poly = polys.get(pi);
                int[] light = stainLight[pi];

                DecalEffect.PolyState ps = effect == null ? null
                        : effect.beginPoly(s.pos(), poly, age, now, level, byPos);

                if (tessellated) {
                    emitQuad(vc, pose, poly, cam, light, fade, ps, sprite, source, revealRadius);
                } else {
                    emitFan(vc, pose, poly, cam, light, fade, ps, sprite, source, revealRadius);
                }
            }
        }

        // Final flush of every render type used
        for (RenderType rt : used) {
            // Flushed after all stains are drawn, so each render type ends once per frame.
            buffers.endBatch(rt);
        }
    }

    private static AABB cullBox(BlockPos pos) {
        return new AABB(pos).inflate(CULL_MARGIN);
    }

    //method that cache light to not overwelm frames
    private static int[][] lightOf(Stain s, Level level, long now) {
        LightCache cache = s.light();
        // Reused while it exists, the smooth-lighting mode is unchanged and it is younger than
        // relightInterval ticks. An interval of 0 or less recomputes every frame.
        if (cache.raw != null && cache.smooth == smoothLighting && now - cache.refreshedAt < relightInterval) {
            return cache.raw;
        }
        var polys = s.polys();
        // Allocated once, sized per poly vertex count, and overwritten in place on later
        // refreshes.
        if (cache.raw == null) {
            cache.raw = new int[polys.size()][];
            for (int pi = 0; pi < polys.size(); pi++) {
                cache.raw[pi] = new int[polys.get(pi).vertexCount()];
            }
        }
        for (int pi = 0; pi < polys.size(); pi++) {
            DecalPoly poly = polys.get(pi);
            Vector3f n = poly.normal();

            //fallback when smooth lighting is off: one light sample per face, from the neighbouring block the face points at
            int flat = LevelRenderer.getLightColor(level,
                    s.pos().relative(Direction.getNearest(n.x(), n.y(), n.z())));

            int[] out = cache.raw[pi];
            for (int i = 0; i < out.length; i++) {
                out[i] = smoothLighting ? smoothLight(poly.vertices()[i], n) : flat;
            }
        }
        cache.smooth = smoothLighting;
        cache.refreshedAt = now;
        return cache.raw;
    }


    private static void emitQuad(VertexConsumer vc, Matrix4f pose, DecalPoly poly, Vec3 cam, int[] light, float fade,
                                 DecalEffect.PolyState ps, TextureAtlasSprite sprite, Vec3 source, float revealRadius) {
        // only quads are drawn here, anything else is skipped
        if (poly.vertexCount() != 4) return;
        Vector3f normal = poly.normal();
        for (int i = 0; i < 4; i++) {
            vertex(vc, pose, poly, i, cam, light, normal, fade, ps, sprite, source, revealRadius);
        }
    }

    // emits tris (0,i,i+1)
    private static void emitFan(VertexConsumer vc, Matrix4f pose, DecalPoly poly, Vec3 cam, int[] light, float fade,
                                DecalEffect.PolyState ps, TextureAtlasSprite sprite, Vec3 source, float revealRadius) {
        // n vertices give n-2 triangles. For example, 5 gives (0,1,2), (0,2,3) and (0,3,4). Fewer
        // than 3 draws nothing.
        int n = poly.vertexCount();
        if (n < 3) return;
        Vector3f normal = poly.normal();
        for (int i = 1; i < n - 1; i++) {
            vertex(vc, pose, poly, 0, cam, light, normal, fade, ps, sprite, source, revealRadius);
            vertex(vc, pose, poly, i, cam, light, normal, fade, ps, sprite, source, revealRadius);
            vertex(vc, pose, poly, i + 1, cam, light, normal, fade, ps, sprite, source, revealRadius);
        }
    }

    private static void vertex(VertexConsumer vc, Matrix4f pose, DecalPoly poly, int i, Vec3 cam, int[] light,
                               Vector3f normal, float fade, DecalEffect.PolyState ps, TextureAtlasSprite sprite,
                               Vec3 source, float revealRadius) {
        // lift along the (possibly effect-displaced) position so the lift follows the motion
        Vec3 p = ps == null ? poly.vertices()[i] : ps.shiftVertex(poly.vertices()[i]);
        float alpha = poly.alpha()[i] * fade;
        if (ps != null) alpha = ps.shapeAlpha(alpha, p);

        int overlay;
        // While Iris shaders are active, the overlay carries no packed data.
        if (writeNoOverlay) {
            overlay = OverlayTexture.NO_OVERLAY;
        } else {
            int reveal = source == null ? PACK_MAX
                    : packReveal((float) (revealRadius - source.distanceTo(p)));
            overlay = reveal << 16 | packDepth(poly.depthFrac()[i]);
        }

        double dx = p.x - cam.x;
        double dy = p.y - cam.y;
        double dz = p.z - cam.z;
        // Lift grows with camera distance. Example: 10 blocks away gives 0.007. The 0.0005 floor
        // applies closer than about 0.71 blocks.
        double lift = Math.max(SURFACE_LIFT_MIN, Math.sqrt(dx * dx + dy * dy + dz * dz) * SURFACE_LIFT_PER_BLOCK);
        // u/v inset off the sprite edges
        vc.addVertex(pose, (float) (dx + normal.x() * lift), (float) (dy + normal.y() * lift), (float) (dz + normal.z() * lift))
                .setColor(1, 1, 1, alpha)
                .setUv(sprite.getU(inset(poly.u()[i])), sprite.getV(inset(poly.v()[i])))
                .setOverlay(overlay)
                .setLight(light[i])
                .setNormal(normal.x(), normal.y(), normal.z());
    }

    /**
     * Pulls UVs off the texture edges while grid snapping is on. The cap keeps huge-radius stains
     * from inverting into a speck
     */
    private static float gridSnapUvInset(float radius) {
        if (gridSnapCells <= 0) return 0;
        // 1 texel inset, converted from world units to the per-vertex uv parameter t (t is world uv / (4*radius))
        return Math.min(1 / (4 * radius * gridSnapCells), 0.25f);
    }

    private static float inset(float t) {
        // Maps t from 0..1 onto uvInset..1-uvInset. With an inset of 0.015625, t=1 becomes
        // 0.984375.
        return uvInset + t * (1 - 2 * uvInset);
    }

    /**
     * Samples light half a block in front of the surface, bilinearly over the 2x2 blocks of that layer
     */
    private static int smoothLight(Vec3 p, Vector3f n) {
        double sx = p.x + n.x * 0.5;
        double sy = p.y + n.y * 0.5;
        double sz = p.z + n.z * 0.5;
        // The dominant normal axis fixes the block layer, and the other two coordinates are
        // blended.
        Direction.Axis axis = Direction.getNearest(n.x, n.y, n.z).getAxis();
        return switch (axis) {
            case Y -> bilinear(sx, sz, Mth.floor(sy), axis);
            case X -> bilinear(sy, sz, Mth.floor(sx), axis);
            case Z -> bilinear(sx, sy, Mth.floor(sz), axis);
        };
    }

    // bilinear gather in the a,b plane of the block layer, blend block and sky light independently (vanilla style) so no sky light averages into torch columns
    private static int bilinear(double a, double b, int layer, Direction.Axis fixedAxis) {
        // The half-block shift puts the sample points at block centres. Example: a = 3.7 gives fa
        // = 3.2, so blocks 3 and 4 are weighted 0.8 and 0.2.
        double fa = a - 0.5;
        double fb = b - 0.5;
        int a0 = Mth.floor(fa);
        int b0 = Mth.floor(fb);
        double da = fa - a0;
        double db = fb - b0;
        int l00 = sampleLight(fixedAxis, layer, a0, b0);
        int l10 = sampleLight(fixedAxis, layer, a0 + 1, b0);
        int l01 = sampleLight(fixedAxis, layer, a0, b0 + 1);
        int l11 = sampleLight(fixedAxis, layer, a0 + 1, b0 + 1);
        double w00 = (1 - da) * (1 - db), w10 = da * (1 - db), w01 = (1 - da) * db, w11 = da * db;
        float block = (float) (w00 * LightTexture.block(l00) + w10 * LightTexture.block(l10)
                + w01 * LightTexture.block(l01) + w11 * LightTexture.block(l11));
        float sky = (float) (w00 * LightTexture.sky(l00) + w10 * LightTexture.sky(l10)
                + w01 * LightTexture.sky(l01) + w11 * LightTexture.sky(l11));
        return LightTexture.pack(Math.round(block), Math.round(sky));
    }

    // maps the in-plane coordinates a,b and the layer onto a block position
    private static int sampleLight(Direction.Axis fixedAxis, int layer, int a, int b) {
        // The coordinate order must match the call order in smoothLight: Y takes (x, z), X takes
        // (y, z) and Z takes (x, y).
        if (fixedAxis == Direction.Axis.Y) LIGHT_POS.set(a, layer, b);
        else if (fixedAxis == Direction.Axis.X) LIGHT_POS.set(layer, a, b);
        else LIGHT_POS.set(a, b, layer);
        // LIGHT_POS is shared, so calls must never overlap across threads.
        return LevelRenderer.getLightColor(renderLevel, LIGHT_POS);
    }


    private static boolean irisShadersActive() {
        return BloodMod.IRIS_INSTALLED && ModRenderTypes.isVanillaFallbackActive();
    }

    //map some float (depth) values into ints in 0..PACK_MAX
    private static int packDepth(float depthFrac) {
        // Example: 0.5 becomes round(16383.5) = 16384. Values outside 0..1 clamp to 0 or PACK_MAX.
        return Math.round(Mth.clamp(depthFrac, 0, 1) * PACK_MAX);
    }

    private static int packReveal(float signal) {
        float c = Mth.clamp(signal, REVEAL_S_MIN, REVEAL_S_MAX);
        // Example: a signal of 0 gives 16384, and -4 or below gives 0. A signal of 4 or above
        // gives PACK_MAX, the same value written when a type has no reveal.
        return Math.round((c - REVEAL_S_MIN) / (REVEAL_S_MAX - REVEAL_S_MIN) * PACK_MAX);
    }

    public static final class LightCache {
        private int[][] raw;
        /**
         * raw stays null until the first lightOf call, which always refreshes it.
         */
        private long refreshedAt = Long.MIN_VALUE;
        private boolean smooth;
    }

    //all the decal polys painted on a single block
    public record Stain(DecalType type, BlockPos pos, BlockState state, List<DecalPoly> polys,
                        boolean uvTessellated, long spawnTick, ResourceLocation sprite, Vec3 source, float radius,
                        LightCache light) {
    }
}
