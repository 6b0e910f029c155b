/*
 * Stains a wall or a ceiling by hitting a zombie, then steps ticks and frames under various TOML
 * settings. The checks cover how wall stains run down in each runoff mode and how ceiling stains
 * spawn drips that hang, fall and land. wall() draws one frame and keeps the vertices of the decal
 * fan render type that face along z. diff compares two such frames vertex by vertex. run() records
 * each drip and splotch particle's minY on every tick, keyed by identity so equal particles stay
 * distinct. uvAt maps a point through a ceiling stain's triangles into its splat texture, to check
 * that drips come from coloured pixels.
 */
package net.mehvahdjukaar.splatter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;
import javax.imageio.ImageIO;

import net.mehvahdjukaar.splatter.client.blood.BloodDecalType;
import net.mehvahdjukaar.splatter.client.blood.BloodTier;
import net.mehvahdjukaar.splatter.client.decal.Stain;
import net.mehvahdjukaar.splatter.client.particles.BloodCeilingDripParticle;
import net.mehvahdjukaar.splatter.client.particles.BloodSplotchParticle;
import net.minecraft.client.main.StandInGame;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.DrawLog;
import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class RunoffDripTest {
    /**
     * KEEP ends inside the ceiling_drip section, so keys appended after it apply to drips. For
     * example, enabled = false in the first test turns drips off.
     */
    private static final String KEEP = "[fade]\ngrace_ticks = 72000\n[flecks]\ncount = 0\n[ceiling_drip]\n";
    private final StandInGame game = TestGame.get();

    @Test
    void wallStainRunsDownAtTheConfiguredSpeedInEachModeButOff() {
        String keep = KEEP + "enabled = false\n";
        hit(TestGame.room(), false, keep);
        var fresh = wall(keep, "OFF", 0.001);
        // All four later frames are drawn at the same stain age after these 150 ticks, so their
        // differences come only from mode and speed.
        TestGame.withConfig(keep, () -> game.tick(150));
        var off = wall(keep, "OFF", 0.001);
        var slide = wall(keep, "SLIDE", 0.0005);
        var stretch = wall(keep, "STRETCH", 0.001);
        var dry = wall(keep, "NO_STRETCH", 0.001);
        ToDoubleFunction<DrawLog.Vertex> y = DrawLog.Vertex::y, x = DrawLog.Vertex::x, a = RunoffDripTest::alpha;
        assertEquals(0, diff(fresh, off, y) + diff(fresh, off, a), "OFF: still");
        // For SLIDE at 0.0005 per tick: 150 × 0.0005 = 0.075 blocks of downward shift.
        assertEquals(150 * 0.0005, diff(off, slide, y), 1e-3);
        assertEquals(150 * 0.001, diff(off, stretch, y), 1e-3);
        assertTrue(top(slide) < top(off) - 0.01 && top(stretch) == top(off), "SLIDE moves the top, STRETCH not");
        // Each mode leaves one quantity alone: SLIDE keeps x, STRETCH keeps alpha and NO_STRETCH
        // keeps y.
        assertEquals(0, diff(off, slide, x) + diff(off, stretch, a) + diff(off, dry, y));
        assertTrue(diff(off, dry, a) > 0.5, "NO_STRETCH dries the top");

        // the stain on the block above has run to its bottom: it feeds the top edge of the one below
        TestGame.withConfig(keep, () -> game.tick(750));
        // Vertices are relative to the camera, so y + camY is world height. World y 2 is the seam
        // between the wall blocks at y 1 and y 2.
        double camY = game.minecraft.player.getEyePosition().y;
        var edge = wall(keep, "NO_STRETCH", 0.001).stream().filter(v -> Math.abs(v.y() + camY - 2) < 1e-3).toList();
        assertTrue(!edge.isEmpty() && edge.stream().allMatch(v -> alpha(v) > 0.5f), "fed from above");
    }

    @Test
    void ceilingStainDripsFallAndLandAsDripStainsOrSplotches() {
        BlockPos o = TestGame.room();
        hit(o, true, KEEP);
        Map<Particle, List<Double>> seen = new IdentityHashMap<>();
        // Drips are forced for 30 ticks, then chance 0 for 150 ticks lets them fall and land
        // without new ones starting.
        TestGame.withConfig(KEEP + "chance = 1.0\ninterval_ticks = 30", () -> run(o, 30, seen));
        TestGame.withConfig(KEEP + "chance = 0.0", () -> run(o, 150, seen));
        List<List<Double>> drips = of(seen, BloodCeilingDripParticle.class);
        assertFalse(drips.isEmpty());
        for (List<Double> ys : drips) {
            double anchor = ys.getFirst();
            // The ceiling is at y 5, so a hanging drip's minY is just below it.
            assertTrue(anchor > 4.9 && anchor < 5, "hangs under the ceiling: " + anchor);
            // At least 60 ticks at the anchor height show growth before the fall.
            assertTrue(ys.stream().filter(y -> y == anchor).count() >= 60, "grows in place first");
            assertTrue(ys.getLast() < 2, "falls to the floor: " + ys.getLast());
        }
        // Every tracked particle has died, and with the default landing no splotches appeared.
        assertTrue(seen.keySet().stream().noneMatch(Particle::isAlive) && of(seen, BloodSplotchParticle.class).isEmpty());
        var landed = TestGame.stains(o).stream().filter(s -> s.radius() == BloodTier.DRIP.radius).toList();
        // Landed drips are DRIP-radius stains at floor height y 0 whose first polygon faces
        // straight up.
        assertTrue(landed.size() >= drips.size() && landed.stream().allMatch(
                s -> s.pos().getY() == 0 && s.polys().getFirst().normal().y() == 1), "DRIP stains on the floor");

        seen.clear();
        // With land_decal off, the same setup must produce splotches and add no DRIP stains.
        TestGame.withConfig(KEEP + "chance = 1.0\ninterval_ticks = 30\nland_decal = false", () -> run(o, 30, seen));
        TestGame.withConfig(KEEP + "chance = 0.0\nland_decal = false", () -> run(o, 150, seen));
        assertFalse(of(seen, BloodSplotchParticle.class).isEmpty());
        assertEquals(landed.size(), TestGame.stains(o).stream().filter(s -> s.radius() == BloodTier.DRIP.radius).count());
    }

    @Test
    void spawnerDripsOnlyFromCoveredBloodOnCeilingsAsOftenAsSet() throws Exception {
        BlockPos o = TestGame.room();
        hit(o, true, KEEP);
        Map<Particle, List<Double>> seen = new IdentityHashMap<>();
        // Both runs must spawn nothing: drips off even at chance 1, then on at chance 0.
        TestGame.withConfig(KEEP + "enabled = false\nchance = 1.0\ninterval_ticks = 1", () -> run(o, 40, seen));
        TestGame.withConfig(KEEP + "chance = 0.0\ninterval_ticks = 1", () -> run(o, 40, seen));
        assertTrue(seen.isEmpty(), "off, or chance 0");
        // Requiring full ceiling coverage still allows drips, because these stains lie wholly on
        // the ceiling.
        TestGame.withConfig(KEEP + "chance = 1.0\ninterval_ticks = 20\nmin_ceiling_coverage = 1.0", () -> run(o, 60, seen));
        var ceiling = TestGame.stains(o).stream().filter(s -> s.pos().getY() == 5).toList();
        // a stain all on the ceiling meets a share of 1; three attempts each in 60 ticks (one more for a stain new
        // since the last frame)
        assertTrue(seen.size() > 0 && seen.size() <= ceiling.size() * 4, seen.size() + " drips");
        // Loads the splat texture of the first ceiling stain to read pixel alpha under each drip.
        var splat = ImageIO.read(getClass().getResource("/assets/splatter/textures/" + ceiling.getFirst().spriteId().getPath() + ".png"));
        for (Particle p : seen.keySet()) {
            double[] uv = uvAt(ceiling, p.getBoundingBox().getCenter());
            int x = (int) (uv[0] * splat.getWidth()), y = (int) (uv[1] * splat.getHeight());
            assertTrue(splat.getRGB(x, y) >>> 24 > 0, "drips where the splat has blood");
        }

        // a stain with nothing on a ceiling gives none even when no share is asked for; a short fade ends the others
        seen.clear();
        BlockPos w = TestGame.room();
        // The wall stain is passed its run as the then-action so the run happens under the same
        // config: the ceiling_drip keys apply and the fade settings end the earlier stains.
        hit(w, false, "[fade]\ngrace_ticks = 100\nduration_ticks = 0\n[ceiling_drip]\n"
                + "chance = 1.0\ninterval_ticks = 1\nmin_ceiling_coverage = 0.0", () -> run(w, 20, seen));
        assertTrue(of(seen, BloodCeilingDripParticle.class).isEmpty());
        // The decal pass still draws, so no drips here is not an empty frame.
        assertFalse(DrawLog.vertices(BloodDecalType.INSTANCE.fanRenderType()).isEmpty(), "the frame still draws");
    }

    /** A zombie hit by the player towards a stone wall at z = 6, or from straight below towards a ceiling at y = 5. */
    private void hit(BlockPos o, boolean up, String toml, Runnable... then) {
        int x = o.getX();
        // Ceiling mode places a 9 by 9 stone slab at y 5; wall mode a wall at z 6 from y 1 to 4.
        if (up) game.fill(x - 4, 5, -4, x + 4, 5, 4, Blocks.STONE);
        else game.fill(x - 3, 1, 6, x + 3, 4, 6, Blocks.STONE);
        var player = game.join(x + 0.5, 1, up ? -3.5 : 2.5, true);
        // The zombie stands under the ceiling's centre, or at z 5.2, right in front of the wall.
        var zombie = game.spawn(EntityType.ZOMBIE, x + 0.5, 1, up ? 0.5 : 5.2);
        Vec3 c = zombie.getBoundingBox().getCenter();
        game.lookAt(player, c);
        TestGame.withConfig(toml, () -> {
            // For the ceiling, generic damage is given a source position one block below the
            // centre, so the spray goes up.
            if (up) game.hurt(zombie, new DamageSource(DamageTypes.GENERIC, null, null, c.add(0, -1, 0)), 6f);
            else game.attack(player, zombie, 6f);
            // on a busy machine the painter can still look parked when settle() looks
            for (int i = 0; i < 500 && TestGame.stains(o).isEmpty(); i++) game.settle();
            for (Runnable r : then) r.run();
        });
    }

    /** Ticks and draws; the height of each drip and splotch in the room on every tick it lives. */
    private void run(BlockPos o, int ticks, Map<Particle, List<Double>> seen) {
        for (int i = 0; i < ticks; i++) {
            game.tick();
            game.frame(0f);
            game.settle();
            for (Particle p : game.minecraft.particleEngine.particles()) {
                // Particles count as this room's when within 8 blocks in x of its origin, which
                // keeps other rooms' particles out.
                boolean mine = Math.abs(p.getBoundingBox().getCenter().x - o.getX()) < 8;
                if (mine && (p instanceof BloodCeilingDripParticle || p instanceof BloodSplotchParticle))
                    seen.computeIfAbsent(p, k -> new ArrayList<>()).add(p.getBoundingBox().minY);
            }
        }
    }

    private static List<List<Double>> of(Map<Particle, List<Double>> seen, Class<?> type) {
        return seen.entrySet().stream().filter(e -> type.isInstance(e.getKey())).map(Map.Entry::getValue).toList();
    }

    /** The room's wall vertices in one frame drawn with this runoff mode and speed. */
    private List<DrawLog.Vertex> wall(String toml, String mode, double speed) {
        List<DrawLog.Vertex> out = new ArrayList<>();
        TestGame.withConfig(toml + "\n[runoff]\nspeed = " + speed + "\nmode = \"" + mode + "\"\n", () -> {
            game.frame(0f);
            for (var v : DrawLog.vertices(BloodDecalType.INSTANCE.fanRenderType()))
                if (Math.abs(v.nz()) > 0.9f && Math.abs(v.x()) < 8) out.add(v);
        });
        return out;
    }

    private static double diff(List<DrawLog.Vertex> a, List<DrawLog.Vertex> b, ToDoubleFunction<DrawLog.Vertex> f) {
        // Vertex lists must match in count and order; the result is the largest absolute
        // difference of f over paired vertices.
        assertEquals(a.size(), b.size());
        double d = 0;
        for (int i = 0; i < a.size(); i++) d = Math.max(d, Math.abs(f.applyAsDouble(a.get(i)) - f.applyAsDouble(b.get(i))));
        return d;
    }

    private static double top(List<DrawLog.Vertex> vs) {
        // Throws on an empty list, so a frame with no wall vertices fails loudly.
        return vs.stream().mapToDouble(DrawLog.Vertex::y).max().orElseThrow();
    }

    private static float alpha(DrawLog.Vertex v) {
        return (v.color() >>> 24) / 255f;
    }

    /** The splat uv of the ceiling stain over a point. */
    private static double[] uvAt(List<Stain> stains, Vec3 q) {
        for (Stain s : stains) {
            for (var p : s.polys()) {
                Vec3[] v = p.vertices();
                // Each polygon is fanned from v[0]. Only polygons whose normal points down, the
                // underside of the ceiling, are searched.
                for (int i = 1; i + 1 < v.length && p.normal().y() < -0.5f; i++) {
                    Vec3 e1 = v[i].subtract(v[0]), e2 = v[i + 1].subtract(v[0]), d = q.subtract(v[0]);
                    // Solves q − v0 = b·e1 + c·e2 in the xz plane by Cramer's rule, with det the
                    // 2D cross product of the edges.
                    double det = e1.x * e2.z - e2.x * e1.z;
                    double b = (d.x * e2.z - e2.x * d.z) / det, c = (e1.x * d.z - d.x * e1.z) / det;
                    // Skips q if it lies outside the triangle, with a small tolerance so points on
                    // an edge still match.
                    if (b < -1e-9 || c < -1e-9 || b + c > 1 + 1e-9) continue;
                    // Interpolates u and v with the weights. For example, q at v[i] gives b 1 and
                    // c 0, which returns u[i] and v[i].
                    return new double[]{(1 - b - c) * p.u()[0] + b * p.u()[i] + c * p.u()[i + 1],
                            (1 - b - c) * p.v()[0] + b * p.v()[i] + c * p.v()[i + 1]};
                }
            }
        }
        // Reached only if no downward triangle of any given stain contains q.
        throw new AssertionError("no ceiling stain above " + q);
    }
}
