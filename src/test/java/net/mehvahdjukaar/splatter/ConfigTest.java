/*
 * Checks that the client config changes what a hit produces. hitBeforeWall builds a wall, has a
 * player strike a zombie standing before it and returns three measures. The first test runs it
 * once with defaults and once inside withConfig with cone projection, sliding runoff and zero
 * flecks, then compares the two results. The second test launches a development process that
 * right-clicks a ghast tear and then shears, reads the counts it prints, and confirms the shared
 * normal game ignores the tear.
 */
package net.mehvahdjukaar.splatter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mehvahdjukaar.splatter.client.decal.DecalRenderTypes;
import net.mehvahdjukaar.splatter.client.decal.DecalStore;
import net.mehvahdjukaar.splatter.client.particles.BloodFleckParticle;
import net.minecraft.client.main.StandInGame;
import net.minecraft.client.renderer.DrawLog;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Client settings come from the config file; a development run sprays blood from a ghast tear. */
class ConfigTest {
    private final StandInGame game = TestGame.get();

    /** A zombie before a wall is hit: {stain area, flecks thrown, how far the wall's blood ran down in 100 ticks}. */
    private double[] hitBeforeWall() {
        BlockPos room = TestGame.room();
        // A stone wall in the plane z = 5, x within 4 of the room and y 1 to 4, with the zombie at
        // z 3 between it and the player at z 0.5.
        game.fill(room.getX() - 4, 1, 5, room.getX() + 4, 4, 5, Blocks.STONE);
        var player = game.join(room.getX() + 0.5, 1, 0.5, true);
        LivingEntity zombie = game.spawn(EntityType.ZOMBIE, room.getX() + 0.5, 1, 3);
        game.lookAt(player, zombie.getBoundingBox().getCenter());
        // Flecks are counted before the attack, so the thrown value is a difference and is
        // unaffected by flecks still alive from earlier work.
        long flecks = flecks();
        game.attack(player, zombie, 6f);
        game.settle();
        double area = TestGame.stains(room).stream().flatMap(s -> s.polys().stream()).mapToDouble(p -> p.area()).sum();
        double thrown = flecks() - flecks;
        // The wall height is sampled once after settling and again 100 ticks later; the third
        // value is how far it dropped, so it stays zero when the blood does not move.
        double top = wallBloodY();
        game.tick(100);
        return new double[]{area, thrown, top - wallBloodY()};
    }

    private long flecks() {
        // Counts every live fleck in the engine, not only those in this room.
        return game.minecraft.particleEngine.particles().stream().filter(p -> p instanceof BloodFleckParticle).count();
    }

    /** Mean height of the decal vertices drawn on the wall face (4.5 blocks ahead of the eye). */
    private double wallBloodY() {
        game.frame(0f);
        // Vertices are taken relative to the eye: the wall face at z 5 minus the eye at z 0.5
        // gives the 4.5 used in the filter. orElseThrow fails the test when no decal is drawn
        // there.
        return DrawLog.vertices(DecalRenderTypes.DECAL_TRIS).stream()
                .filter(v -> Math.abs(v.x()) < 6 && Math.abs(v.z() - 4.5) < 0.05).mapToDouble(v -> v.y()).average()
                .orElseThrow();
    }

    @Test
    void theConfigFileChangesProjectionFlecksAndRunoff() {
        double[] defaults = hitBeforeWall();
        // A one-slot array lets the lambda below store its result, because a lambda cannot assign
        // a local variable.
        double[][] changed = new double[1][];
        TestGame.withConfig("""
                [rendering]
                projection_mode = "CONE"
                [runoff]
                mode = "SLIDE"
                speed = 0.001
                [flecks]
                count = 0
                """, () -> changed[0] = hitBeforeWall());
        // the cone narrows towards the wound, the cylinder keeps the full width
        assertTrue(changed[0][0] < defaults[0] * 0.5, changed[0][0] + " vs " + defaults[0]);
        // Default settings must throw at least one fleck; otherwise the zero count under the
        // changed config would prove nothing.
        assertTrue(defaults[1] > 0);
        assertEquals(0, changed[0][1], "count 0 turns flecks off");
        assertEquals(0, defaults[2], 1e-9, "runoff is off by default");
        // With SLIDE at speed 0.001, the mean height of the wall's blood must fall by more than
        // 0.05 blocks over the 100 ticks.
        assertTrue(changed[0][2] > 0.05, "slid " + changed[0][2]);
    }

    @Test
    void theGhastTearSpraysOnlyInADevelopmentRun() {
        // The scene prints one line per action. The tear must be cancelled and leave one stain on
        // the target block, while the shears are not cancelled and add no stains.
        String out = TestGame.launch("--dev", "--gameDir", "target/test-run-dev", GhastTearScene.class.getName());
        assertTrue(out.contains("tear: cancelled true, stains on the target 1"), out);
        assertTrue(out.contains("shears: cancelled false, new stains 0"), out);
        // the shared game is a normal run: no listener
        BlockPos room = TestGame.room();
        GhastTearScene.faceWall(game, room);
        // In the shared game, which is a normal run, the tear is not cancelled, and no stain
        // appears after settling.
        assertFalse(game.rightClickItem(Items.GHAST_TEAR));
        game.settle();
        assertEquals(0, TestGame.stains(room).size());
    }

    /** Run in a development JVM: the player looks at a wall block and right-clicks a ghast tear, then shears. */
    public static final class GhastTearScene {
        static BlockPos faceWall(StandInGame game, BlockPos room) {
            game.fill(room.getX() - 4, 1, 5, room.getX() + 4, 4, 5, Blocks.STONE);
            // The player at z 1.5 aims at the centre of the target block's near face. The target
            // is two up and five along z from the room, so the aim point has z exactly 5.
            var player = game.join(room.getX() + 0.5, 1, 1.5, true);
            BlockPos target = room.offset(0, 2, 5);
            game.lookAt(player, new Vec3(target.getX() + 0.5, target.getY() + 0.5, target.getZ()));
            return target;
        }

        public static void main(String[] args) {
            StandInGame game = StandInGame.boot(args);
            BlockPos target = faceWall(game, new BlockPos(0, 0, 0));
            boolean cancelled = game.rightClickItem(Items.GHAST_TEAR);
            game.settle();
            // n[0] counts all live stains and n[1] only those on the target block. after[0] minus
            // n[0] later gives the stains the shears added.
            int[] n = new int[2];
            DecalStore.forEachAlive(game.client, game.client.getGameTime(), s -> {
                n[0]++;
                if (s.pos().equals(target)) n[1]++;
            });
            System.out.println("tear: cancelled " + cancelled + ", stains on the target " + n[1]);
            cancelled = game.rightClickItem(Items.SHEARS);
            game.settle();
            int[] after = new int[1];
            DecalStore.forEachAlive(game.client, game.client.getGameTime(), s -> after[0]++);
            System.out.println("shears: cancelled " + cancelled + ", new stains " + (after[0] - n[0]));
        }
    }
}
