/*
 * Exercises stains from placement to drawing. room builds a fresh stone wall at z 3, can put one
 * block in front of it, and joins a viewer facing it. spray places a stain through DecalStore.add
 * using the medium tier, then settles. frame draws one frame and returns the logged vertices of
 * one render type. The tests check which faces a hit stains, fading and removal, cylinder and cone
 * clipping, tessellation, blocking by panes, glass and slabs, the overlay encoding, lighting, grid
 * snap and the debug marker.
 */
package net.mehvahdjukaar.splatter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.ToIntFunction;
import java.util.stream.Stream;

import net.mehvahdjukaar.splatter.client.blood.BloodDecalType;
import net.mehvahdjukaar.splatter.client.blood.BloodTextures;
import net.mehvahdjukaar.splatter.client.blood.BloodTier;
import net.mehvahdjukaar.splatter.client.decal.DecalAtlas;
import net.mehvahdjukaar.splatter.client.decal.DecalPoly;
import net.mehvahdjukaar.splatter.client.decal.DecalRenderTypes;
import net.mehvahdjukaar.splatter.client.decal.DecalStore;
import net.mehvahdjukaar.splatter.client.decal.Stain;
import net.minecraft.client.renderer.DrawLog;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class DecalTest {
    private static final BloodTier TIER = BloodTier.DAMAGE_MEDIUM; // radius 1, depth 4
    private static final RenderType TRIS = DecalRenderTypes.DECAL_TRIS;
    private static final Vec3 N = new Vec3(0, 0, 1);
    /**
     * Set by every room call and read by the first test for the attack, so room must run before
     * the viewer is used.
     */
    private static ServerPlayer viewer;

    @Test
    void aHitStainsTheFacesBehindAndFramesDrawThemFadingUntilTheBlockChangesOrTheFadeEnds() {
        var game = TestGame.get();
        BlockPos o = room(null);
        game.attack(viewer, game.spawn(EntityType.ZOMBIE, o.getX() + 0.5, 1, 1.5), 6f);
        game.settle();
        List<Stain> stains = TestGame.stains(o);
        for (Stain s : stains) {
            for (DecalPoly p : s.polys()) { // struck faces only: turned to the wound, open to the air
                var n = p.normal();
                // The vector from the source to a vertex points against the face normal, so the
                // face looks back at the wound.
                assertTrue(p.vertices()[0].subtract(s.source()).toVector3f().dot(n) < 0, s.toString());
                var face = Direction.getApproximateNearest(n.x(), n.y(), n.z());
                // The cell across the struck face must be air in the client level.
                assertTrue(game.client.getBlockState(s.pos().relative(face)).isAir());
            }
        }
        assertTrue(triangles(stains) > 0);
        assertEquals(triangles(stains), frame(TRIS).size());
        // Replacing the first stain's block removes its triangles from the next frame, while the
        // remaining stains are still drawn.
        game.setBlock(stains.getFirst().pos(), Blocks.DIRT);
        assertEquals(triangles(stains.subList(1, stains.size())), frame(TRIS).size());
        assertEquals(List.of(255), drawn(v -> v.color() >>> 24)); // in the grace
        TestGame.withConfig("[fade]\ngrace_ticks = 0\nduration_ticks = 4\n", () -> {
            game.tick();
            // With no grace and a 4-tick fade, one tick leaves 3/4: 255 × 0.75 = 191.25, drawn as
            // alpha 191.
            assertEquals(List.of(191), drawn(v -> v.color() >>> 24)); // 3 / 4 left
            // After three more ticks the fade is over: nothing is drawn and the stains are gone.
            game.tick(3);
            assertEquals(List.of(), frame(TRIS));
            assertEquals(List.of(), TestGame.stains(o));
        });
    }

    @Test
    void stainsAreClippedToTheCylinderOrTheConeAndTessellatedIntoQuads() {
        // the wall is 2.5 ahead: a cylinder lays its whole 2r square there, a cone is 2 * 2.5 * r / depth wide
        assertInVolume(spray(room(null), 2.5, N), 4.0, 1);
        TestGame.withConfig("[rendering]\nprojection_mode = \"CONE\"\n",
                () -> assertInVolume(spray(room(null), 2.5, N), 1.5625, 0.625));
        TestGame.withConfig("[rendering]\nuv_tessellation = true\n", () -> {
            List<DecalPoly> polys = polys(spray(room(null), 2.5, N), null);
            // With tessellation every polygon is a quad, and there are more than nine. Each quad
            // draws 4 vertices in DECAL_QUADS and nothing in the triangle type.
            assertTrue(polys.size() > 9 && polys.stream().allMatch(p -> p.vertexCount() == 4));
            assertEquals(4 * polys.size(), frame(DecalRenderTypes.DECAL_QUADS).size());
            assertEquals(List.of(), DrawLog.vertices(TRIS));
        });
    }

    private static void assertInVolume(List<Stain> stains, double area, double halfWidth) {
        assertEquals(area, area(polys(stains, null)), 1e-4);
        Vec3 axis = stains.getFirst().source();
        // Every vertex lies on the wall's front face at z 3 and within the square of the given
        // half-width, checked as a distance from the axis of at most its corner, halfWidth × √2.
        assertTrue(polys(stains, null).stream().flatMap(p -> Stream.of(p.vertices()))
                .allMatch(v -> v.z == 3 && Math.hypot(v.x - axis.x, v.y - axis.y) <= halfWidth * Math.sqrt(2) + 1e-6));
    }

    @Test
    void glassStopsSpraysByItsCollisionShapeOrByItsOpaqueTexels() {
        // a pane (#c:glass_panes) by its post: the post is stained, the wall behind it cut around its shadow
        BlockPos o = room(Blocks.GLASS_PANE);
        List<Stain> stains = spray(o, 2.5, N);
        // The post's stain measures 2/16 of a square block.
        assertEquals(2 / 16.0, area(polys(stains, o.offset(0, 2, 2))), 1e-6);
        List<DecalPoly> wall = polys(stains, o.offset(0, 2, 3));
        // Every wall polygon lies wholly on one side of the block's centre line x + 0.5, so the
        // post's shadow cuts the stain in two.
        assertTrue(area(wall) > 0.5 && wall.stream().allMatch(p -> Stream.of(p.vertices())
                .mapToDouble(v -> Math.signum(v.x - o.getX() - 0.5)).distinct().count() == 1));
        // glass, in #minecraft:impermeable, by its full box: painted whole, the wall behind it not at all
        BlockPos g = room(Blocks.GLASS);
        stains = spray(g, 2.5, N);
        // The glass block's face is stained in full, an area of 1, and the wall block behind it
        // gets nothing.
        assertEquals(1.0, area(polys(stains, g.offset(0, 2, 2))), 1e-6);
        assertEquals(List.of(), polys(stains, g.offset(0, 2, 3)));
        // glass by its texture: the spray passes the clear middle and stains only the frame
        TestGame.withConfig("[general]\ncollision_occluders = [\"#c:glass_panes\"]\n", () -> {
            BlockPos c = room(Blocks.GLASS);
            List<Stain> through = spray(c, 2.5, N);
            double frame = area(polys(through, c.offset(0, 2, 2)));
            assertTrue(frame > 0 && frame < 0.5, "glass " + frame);
            assertEquals(1.0, area(polys(through, c.offset(0, 2, 3))), 1e-6);
        });
        // a bottom slab: its front half is stained, the wall block behind it only above the slab's shadow
        BlockPos s = room(Blocks.OAK_SLAB);
        // Sprayed at 1.6 into the slab on the block at y 1, the slab's face is stained over half a
        // block of area. Wall stains in that row all lie at or above y 1.5, the slab's top.
        stains = spray(s, 1.6, N);
        assertEquals(0.5, area(polys(stains, s.offset(0, 1, 2))), 1e-6);
        List<DecalPoly> above = polys(stains, s.offset(0, 1, 3));
        assertTrue(!above.isEmpty()
                && above.stream().flatMap(p -> Stream.of(p.vertices())).allMatch(v -> v.y >= 1.5 - 1e-6));
    }

    @Test
    void drawnOverlayCarriesTheRevealHighAndTheDepthLow() {
        BlockPos o = room(null);
        spray(o, 2.5, N);
        assertOverlay(o, 0f); // just placed: the reveal front is at the source
        TestGame.get().tick(10);
        // After 10 ticks the reveal front has moved 5.5 blocks from the source.
        assertOverlay(o, 0.55f * 10); // blood_reveal_speed, 0.55 a tick
        TestGame.withConfig("[rendering]\nblood_reveal_speed = 0.0\n",
                () -> assertEquals(List.of(0x7FFF), drawn(v -> v.overlay() >>> 16)));
    }

    private static void assertOverlay(BlockPos o, float front) {
        List<DrawLog.Vertex> drawn = frame(TRIS);
        assertTrue(drawn.size() > 0);
        Vec3 cam = TestGame.get().minecraft.gameRenderer.getMainCamera().position();
        for (DrawLog.Vertex v : drawn) {
            // The low 16 bits hold the depth fraction: 2.5 / 4 × 32767 = 20479.375, which rounds
            // to 20479.
            assertEquals(Math.round(2.5 / 4 * 0x7FFF), v.overlay() & 0xFFFF); // the wall is 2.5 of the 4 deep
            double ahead = front - cam.add(v.x(), v.y(), v.z()).distanceTo(new Vec3(o.getX() + 0.5, 2.5, 0.5));
            // The high 16 bits map the front's lead, clamped to −4..4, onto 0..0x7FFF within 16.
            // For example, a front at 5.5 and a vertex 2.5 away give a lead of 3, so (3 + 4) / 8 ×
            // 32767 ≈ 28671.
            assertEquals((Math.clamp(ahead, -4, 4) + 4) / 8 * 0x7FFF, v.overlay() >>> 16, 16);
        }
    }

    @Test
    void stainsAreLitByTheCellsInFrontOfTheirFaceFlatOrSmooth() {
        var game = TestGame.get();
        BlockPos o = room(null);
        // A stone roof at y 5 over the room, with the spray aimed straight down at the floor.
        game.fill(o.getX() - 4, 5, -4, o.getX() + 4, 5, 4, Blocks.STONE); // a roof: no sky light
        List<Stain> stains = spray(o, 2.5, new Vec3(0, -1, 0));
        // Before any light source exists, every drawn vertex has light 0.
        assertEquals(List.of(0), drawn(DrawLog.Vertex::light));
        game.setBlock(o.offset(1, 5, 1), Blocks.GLOWSTONE);
        // A tick lets the glowstone placed in the roof light the cells below.
        game.tick();
        try {
            for (boolean smooth : new boolean[]{true, false}) {
                game.minecraft.options.ambientOcclusion().set(smooth);
                Iterator<DrawLog.Vertex> drawn = frame(TRIS).iterator();
                int varied = 0;
                for (Stain s : stains) {
                    for (DecalPoly p : s.polys()) {
                        Set<Integer> lights = new HashSet<>();
                        // The drawn vertices are read in stain and polygon order, 3(n − 2) per
                        // polygon. After both loops the iterator must be empty, so the counts line
                        // up exactly.
                        for (int n = 3 * (p.vertexCount() - 2); n > 0; n--) lights.add(drawn.next().light());
                        varied += lights.size() > 1 ? 1 : 0;
                        // flat: the light of the cell over the block; smooth: blended over the cells around each vertex
                        int flat = LevelRenderer.getLightCoords(game.client, s.pos().above());
                        if (!smooth) assertEquals(Set.of(flat), lights);
                        lights.forEach(l -> assertTrue(LightCoordsUtil.sky(l) == 0 && LightCoordsUtil.block(l) > 0));
                    }
                }
                // At least one polygon has mixed light only when smooth lighting is on; in flat
                // mode no polygon may vary.
                assertTrue(!drawn.hasNext() && smooth == varied > 0);
            }
        } finally {
            // Ambient occlusion is switched back on even if an assertion fails, because later
            // tests share the same options.
            game.minecraft.options.ambientOcclusion().set(true);
        }
    }

    @Test
    void gridSnapInsetsTheUvsAndDebugProjectionDrawsAMarkerForAWhile() {
        for (boolean snap : new boolean[]{true, false}) {
            TestGame.withConfig("[rendering]\ngrid_snap = " + snap + "\n", () -> {
                var sprite = DecalAtlas.sprite(spray(room(null), 2.5, N).getFirst().spriteId());
                // uvs kept 1 / (4 * radius * 16 pixels a block) inside the sprite; the shader gets the resolution
                double minU = frame(TRIS).stream().mapToDouble(DrawLog.Vertex::u).min().orElseThrow();
                // With snap, the uvs are inset 1 / (4 × 1 × 16) = 1/64 into the sprite, and the
                // texture transform carries the resolution 16 instead of 1.
                assertEquals(sprite.getU(snap ? 1 / 64f : 0f), minU, 1e-6);
                assertEquals(snap ? 16f : 1f, TRIS.setup().textureTransform().matrix().get().m00());
            });
        }
        TestGame.withConfig("[general]\ndebug_projection = true\n", () -> {
            spray(room(null), 2.5, N);
            assertEquals(10, frame(RenderTypes.lines()).size()); // the square around the source, and the axis
            // After 60 ticks the marker is no longer drawn.
            TestGame.get().tick(60);
            assertEquals(List.of(), frame(RenderTypes.lines()));
        });
    }

    /** A fresh room: a stone wall across z = 3 (x - 3 .. x + 3, y 1 .. 4), this block before it, a player facing it. */
    private static BlockPos room(Block front) {
        var game = TestGame.get();
        BlockPos o = TestGame.room();
        game.fill(o.getX() - 3, 1, 3, o.getX() + 3, 4, 3, Blocks.STONE);
        // The slab goes one block lower, at y 1, than a pane or glass at y 2, to match the spray
        // heights 1.6 and 2.5.
        if (front != null) game.setBlock(o.offset(0, front == Blocks.OAK_SLAB ? 1 : 2, 2), front);
        viewer = game.join(o.getX() + 0.5, 1, -2.5, true);
        // The viewer at z −2.5 looks at a point just in front of the wall's centre.
        game.lookAt(viewer, new Vec3(o.getX() + 0.5, 1.5, 2.5));
        return o;
    }

    /** Sprays as the emitter does; the room's stains. */
    private static List<Stain> spray(BlockPos o, double y, Vec3 dir) {
        var game = TestGame.get();
        // The source is at z 0.5, so with direction N the wall face at z 3 lies 2.5 ahead, within
        // the tier's depth of 4.
        DecalStore.add(BloodDecalType.INSTANCE, game.client, new Vec3(o.getX() + 0.5, y, 0.5), dir,
                TIER.radius, TIER.depth, BloodTextures.random(TIER, game.client.getRandom()));
        game.settle();
        return TestGame.stains(o);
    }

    private static List<DrawLog.Vertex> frame(RenderType type) {
        TestGame.get().frame(0f);
        return DrawLog.vertices(type);
    }

    /** The distinct values of the decal triangles a frame draws. */
    private static List<Integer> drawn(ToIntFunction<DrawLog.Vertex> value) {
        return frame(TRIS).stream().mapToInt(value).distinct().boxed().toList();
    }

    private static int triangles(List<Stain> stains) {
        // This is a vertex count, not a triangle count: an n-gon draws n − 2 triangles of 3
        // vertices, so a quad gives 6, matching the vertices a frame logs.
        return polys(stains, null).stream().mapToInt(p -> 3 * (p.vertexCount() - 2)).sum();
    }

    private static List<DecalPoly> polys(List<Stain> stains, BlockPos at) {
        // A null block keeps the polygons of every stain.
        return stains.stream().filter(s -> at == null || s.pos().equals(at)).flatMap(s -> s.polys().stream()).toList();
    }

    private static double area(List<DecalPoly> polys) {
        return polys.stream().mapToDouble(DecalPoly::area).sum();
    }
}
