/*
 * Checks the effects of a kill. kill puts a player and a mob in a fresh room and hits the mob for
 * 25. death picks out the room's stains of one tier by exact radius and sprite folder, and gibs
 * picks out particles in the gib group. gibQuads reads back each drawn gib quad as a corner and a
 * diagonal. The tests cover the pool tier chosen by body size, gib counts, flight, spin, bouncing
 * and settling, the splotch budget, the config and bloodless switches, and both option codecs.
 * Everything runs in one shared game.
 */
package net.mehvahdjukaar.splatter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import io.netty.buffer.Unpooled;
import net.mehvahdjukaar.splatter.client.blood.BloodTier;
import net.mehvahdjukaar.splatter.client.decal.Stain;
import net.mehvahdjukaar.splatter.client.gibs.GibParticleGroup;
import net.mehvahdjukaar.splatter.client.particles.BloodSplotchParticle;
import net.mehvahdjukaar.splatter.gibs.GibParticleOption;
import net.mehvahdjukaar.splatter.reg.ModParticles;
import net.minecraft.client.main.StandInGame;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.DrawLog;
import net.minecraft.client.resources.model.sprite.AtlasManager;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class DeathBurstTest {
    private static final StandInGame GAME = TestGame.get();

    @Test
    void aMobKilledOnAFloorLeavesADeathPoolAndGibsThatFlyBounceSettleAndAreDrawn() {
        BlockPos room = TestGame.room();
        assertTrue(GAME.onClient(kill(room, EntityType.ZOMBIE)).isDeadOrDying()); // through the server's broadcast
        // body size 0.89: the small pool, cast down onto the floor under the body
        List<Stain> pool = death(room, BloodTier.DEATH_SMALL);
        assertFalse(pool.isEmpty());
        // Every pool stain lies on a floor block at y 0, within Manhattan distance 2 of the room
        // origin, which is under the body.
        assertTrue(pool.stream().allMatch(s -> s.pos().getY() == 0 && s.pos().distManhattan(room) < 3));
        List<Particle> gibs = gibs(room);
        // 6 × 0.89 = 5.34 comes out as 5 gibs.
        assertEquals(5, gibs.size()); // 6 a unit of body size
        GAME.tick(2); // joins the gib group, then moves
        // Two frames of the same tick, at partial ticks 0 and 1, show each gib at its previous
        // state and at its current state.
        List<Vec3> from = gibQuads(room, 0f), to = gibQuads(room, 1f);
        assertEquals(10, from.size()); // drawn by the gib group: a corner and a diagonal each
        // The odd entries are the diagonals; a change in any of them between the two frames means
        // a gib is turning.
        assertTrue(IntStream.of(1, 3, 5, 7, 9).anyMatch(i -> from.get(i).distanceTo(to.get(i)) > 1e-5), "turn");
        boolean bounced = false;
        // A bounce is a gib resting on the floor top (y 1) at the start of a tick that has risen
        // above it by the end. After 60 ticks, every gib must be alive and resting at exactly y 1.
        for (int t = 0; t < 60; t++) {
            List<Particle> down = gibs.stream().filter(g -> g.getBoundingBox().minY == 1).toList();
            GAME.tick();
            bounced |= down.stream().anyMatch(g -> g.getBoundingBox().minY > 1);
        }
        assertTrue(bounced && gibs.stream().allMatch(g -> g.isAlive() && g.getBoundingBox().minY == 1), gibs::toString);
        // Identical quads at partial ticks 0 and 1 mean each gib's previous and current states
        // match.
        assertEquals(gibQuads(room, 0f), gibQuads(room, 1f), "settled gibs neither move nor spin");
    }

    @Test
    void deathTierFollowsBodySizeAndGibsOffCountZeroOrBloodlessThrowNone() {
        BlockPos small = TestGame.room();
        kill(small, EntityType.CHICKEN); // body size 0.48
        assertFalse(death(small, BloodTier.DEATH_TINY).isEmpty());
        // 6 × 0.48 = 2.88 gives 3 gibs, consistent with the zombie's 5.34 giving 5.
        assertEquals(3, gibs(small).size());
        assertEquals(BloodTier.DEATH_LARGE, BloodTier.forDeath(1.69f));
        // The boundary between the large and huge tiers lies between 1.69 and 1.70.
        assertEquals(BloodTier.DEATH_HUGE, BloodTier.forDeath(1.70f));
        // Turning gibs off and setting their count to zero are each tried in their own config
        // scope. Either way the death pool must still appear.
        for (String toml : new String[]{"[gibs]\nenabled = false\n", "[gibs]\ncount = 0\n"}) {
            TestGame.withConfig(toml, () -> {
                BlockPos room = TestGame.room();
                kill(room, EntityType.ZOMBIE);
                assertFalse(death(room, BloodTier.DEATH_SMALL).isEmpty(), toml);
                assertTrue(gibs(room).isEmpty(), toml);
            });
        }
        // bloodless by the tag and by the client list
        TestGame.withConfig("[general]\nbloodless_entities = [\"minecraft:cow\"]\n", () -> {
            for (var type : List.of(EntityType.SKELETON_HORSE, EntityType.COW)) {
                BlockPos room = TestGame.room();
                kill(room, type);
                assertTrue(TestGame.stains(room).isEmpty() && TestGame.particles(room).isEmpty(), type.id()::toString);
            }
        });
    }

    @Test
    void gibBouncesOnHardLandingsWithTwoSplotchesAtMostAndStopsOnASoftOne() {
        BlockPos room = TestGame.room();
        var engine = GAME.minecraft.particleEngine;
        // The soft gib starts 0.02 above the floor with sideways speed 0.1. The hard one falls
        // from y 6 at 2.5 blocks a tick.
        Particle soft = engine.createParticle(new GibParticleOption(4), room.getX() - 3.5, 1.02, 0.5, 0.1, 0, 0);
        // lands at 2.5, 0.75 and 0.25 blocks a tick: three hard landings
        Particle hard = engine.createParticle(new GibParticleOption(4), room.getX() + 3.5, 6, 0.5, 0, -2.5, 0);
        GAME.tick(8);
        // After 8 ticks the hard gib must be above y 2, which it can only reach by bouncing.
        assertTrue(hard.getBoundingBox().minY > 2, "bounced");
        GAME.tick(52);
        assertEquals(1, hard.getBoundingBox().minY);
        // -3.5 plus one tick of 0.1 gives -3.4, so the soft gib stops after its first move.
        assertEquals(room.getX() - 3.4, soft.getBoundingBox().getCenter().x, 0.01); // one tick of drift, then stopped
        // the budget of the hard one; none from the soft one
        assertEquals(2, TestGame.particles(room).stream().filter(p -> p instanceof BloodSplotchParticle).count());
        assertEquals(gibQuads(room, 0f), gibQuads(room, 1f));
    }

    @Test
    void optionCodecKeepsMaxTexelsWithin2To8AndStreamCodecRoundTrips() {
        var type = ModParticles.GIB.get();
        // Both ends of the range parse, and encoding then parsing 8 gives back an equal option.
        assertEquals(new GibParticleOption(2), type.codec().parse(Map.of("max_texels", 2)));
        assertEquals(new GibParticleOption(8), type.codec().parse(type.codec().encode(new GibParticleOption(8))));
        // 1 and 9 are each one step outside the range and are rejected.
        assertThrows(IllegalArgumentException.class, () -> type.codec().parse(Map.of("max_texels", 1)));
        assertThrows(IllegalArgumentException.class, () -> type.codec().parse(Map.of("max_texels", 9)));
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        type.streamCodec().encode(buf, new GibParticleOption(7));
        // The option with value 7 is written as a single byte and reads back equal.
        assertEquals(1, buf.readableBytes());
        assertEquals(new GibParticleOption(7), type.streamCodec().decode(buf));
    }

    private static LivingEntity kill(BlockPos room, EntityType<? extends LivingEntity> type) {
        // The player stands four blocks from the mob along z. The attack must land, and the 25
        // damage is meant to kill; the first test checks that the zombie ends up dead or dying.
        var player = GAME.join(room.getX() + 0.5, 1, -3.5, true);
        LivingEntity mob = GAME.spawn(type, room.getX() + 0.5, 1, 0.5);
        assertTrue(GAME.attack(player, mob, 25f));
        GAME.settle();
        return mob;
    }

    private static List<Stain> death(BlockPos room, BloodTier tier) {
        return TestGame.stains(room).stream()
                .filter(s -> s.radius() == tier.radius && s.spriteId().getPath().contains(tier.folder)).toList();
    }

    private static List<Particle> gibs(BlockPos room) {
        // Gibs are told apart by their group being the gib group's render type, not by their
        // class.
        return TestGame.particles(room).stream().filter(p -> p.getGroup() == GibParticleGroup.RENDER_TYPE).toList();
    }

    /** Per quad drawn with a gib sprite in the room: a corner (where it is) and a diagonal (how it is turned). */
    private static List<Vec3> gibQuads(BlockPos room, float partialTick) {
        GAME.frame(partialTick);
        var atlas = GAME.minecraft.getAtlasManager().getAtlasOrThrow(AtlasManager.PARTICLES.definitionLocation());
        double camX = GAME.minecraft.gameRenderer.getMainCamera().position().x;
        var all = DrawLog.vertices(SingleQuadParticle.Layer.TRANSLUCENT.renderType());
        List<Vec3> out = new ArrayList<>();
        // Vertices come four to a quad, so a is the first corner and c the third, opposite one,
        // making c − a a diagonal. A quad is kept when its first corner's uv lies in one of gib_2
        // to gib_8, and its centre x, moved back to world space by adding the camera's x, is
        // within 8 of the room.
        for (int i = 0; i < all.size(); i += 4) {
            var a = all.get(i);
            var c = all.get(i + 2);
            for (int w = 2; w <= 8; w += 2) {
                var s = atlas.getSprite(Splatter.res("gib_" + w));
                if (a.u() >= s.getU0() && a.u() <= s.getU1() && a.v() >= s.getV0() && a.v() <= s.getV1()
                        && Math.abs((a.x() + c.x()) / 2 + camX - room.getX()) <= 8) {
                    out.add(new Vec3(a.x(), a.y(), a.z()));
                    out.add(new Vec3(c.x() - a.x(), c.y() - a.y(), c.z() - a.z()));
                }
            }
        }
        return out;
    }
}
