/*
 * Tests the fallback a client uses when the server lacks the blood-hit channel, by hitting a
 * zombie that stands in front of a stone wall. Each test checks the stain sprays, the fleck
 * particles, the overlay alpha and how often the fallback warning was logged. A log4j appender
 * collects only messages with the warning prefix. It is attached to the root logger before each
 * test and removed after it. hitOnce takes counts before and after one attack and settle, so each
 * assertion sees only what that hit added, not leftovers in the shared game.
 */
package net.mehvahdjukaar.splatter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.mehvahdjukaar.splatter.client.blood.EntityBloodOverlays;
import net.mehvahdjukaar.splatter.client.particles.BloodFleckParticle;
import net.minecraft.client.main.StandInGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A client joined to a server without the blood-hit channel guesses hits from vanilla damage events. */
class FallbackTest {
    private final StandInGame game = TestGame.get();
    /**
     * Synchronized because log events can reach the appender from whichever thread logs. JUnit
     * creates a new instance per test, so each test starts with an empty list.
     */
    private final List<String> warnings = Collections.synchronizedList(new ArrayList<>());
    /**
     * The name given here is the one stop() removes by. The filter and layout are null, and true
     * lets exceptions thrown while appending be ignored.
     */
    private final AbstractAppender appender = new AbstractAppender("FallbackTest", null, null, true, Property.EMPTY_ARRAY) {
        @Override
        public void append(LogEvent event) {
            String msg = event.getMessage().getFormattedMessage();
            if (msg.startsWith("[blood] Splatter is not installed on the server")) warnings.add(msg);
        }
    };

    @BeforeEach
    void listen() {
        // The appender is started before it is added to the root logger's configuration, so every
        // logger that inherits from root reaches it.
        appender.start();
        ((LoggerContext) LogManager.getContext(false)).getConfiguration().getRootLogger().addAppender(appender, null, null);
    }

    /**
     * Without removal, appenders from finished tests would stay on the root logger and keep
     * filling their old lists.
     */
    @AfterEach
    void stop() {
        ((LoggerContext) LogManager.getContext(false)).getConfiguration().getRootLogger().removeAppender("FallbackTest");
    }

    /** {stain sprays, flecks} added in the room by one hit. */
    private int[] hitOnce(ServerPlayer player, LivingEntity mob, BlockPos room, float damage) {
        // Baselines come first because earlier tests may have left stains and particles in the
        // shared game.
        int sprays = sprays(room);
        long flecks = flecks();
        game.attack(player, mob, damage);
        // Settling lets pending spray work finish, so the new stains exist before the second
        // count.
        game.settle();
        // For example, 3 sprays before and 4 after gives 1. The fleck difference is computed as a
        // long and then narrowed.
        return new int[]{sprays(room) - sprays, (int) (flecks() - flecks)};
    }

    /**
     * Origins are collected by identity, not equals, so two sprays whose origin vectors happen to
     * be equal still count as two.
     */
    private static int sprays(BlockPos room) {
        // every stain of one spray shares its origin vector
        Set<Object> origins = Collections.newSetFromMap(new IdentityHashMap<>());
        TestGame.stains(room).forEach(s -> origins.add(s.source()));
        return origins.size();
    }

    /**
     * Counts flecks across the whole particle engine, not just this room, so the value is only
     * meaningful as a difference.
     */
    private long flecks() {
        return game.minecraft.particleEngine.particles().stream().filter(p -> p instanceof BloodFleckParticle).count();
    }

    /**
     * The player stands at the room's x, three blocks in front of a mob at z 3.5, and turns to the
     * mob's box centre so attack aims at it. serverHasMod picks whether the server offers the
     * channel.
     */
    private ServerPlayer joinFacing(BlockPos room, LivingEntity mob, boolean serverHasMod) {
        ServerPlayer player = game.join(room.getX() + 0.5, 1, 0.5, serverHasMod);
        game.lookAt(player, mob.getBoundingBox().getCenter());
        return player;
    }

    /**
     * A nine-wide, four-high stone wall at z 5 stands behind the zombie at z 3.5, so sprays have a
     * surface to stain.
     */
    private LivingEntity zombieBeforeWall(BlockPos room) {
        game.fill(room.getX() - 4, 1, 5, room.getX() + 4, 4, 5, Blocks.STONE);
        return game.spawn(EntityType.ZOMBIE, room.getX() + 0.5, 1, 3.5);
    }

    @Test
    void withoutTheChannelEachHitBleedsWithTheAssumedDamageAndWarnsOnce() {
        BlockPos room = TestGame.room();
        LivingEntity zombie = zombieBeforeWall(room);
        ServerPlayer player = joinFacing(room, zombie, false);
        // The two hits share one connection: each must spray once, but only one warning may appear
        // in total.
        for (int i = 0; i < 2; i++) {
            int[] added = hitOnce(player, zombie, room, 6f);
            assertEquals(1, added[0], "one stain spray per hit");
            assertTrue(added[1] > 0, "flecks per hit");
            // 4 damage assumed, not the real 6: 0.4 + 4 * 0.04
            if (i == 0) assertEquals(0.56f, EntityBloodOverlays.getAlpha(game.onClient(zombie), 0f), 1e-4);
        }
        // The supplier builds the message only if the assertion fails.
        assertEquals(1, warnings.size(), warnings::toString);
    }

    @Test
    void withTheChannelOnlyTheRealMessageSprays() {
        BlockPos room = TestGame.room();
        LivingEntity zombie = zombieBeforeWall(room);
        ServerPlayer player = joinFacing(room, zombie, true);
        assertEquals(1, hitOnce(player, zombie, room, 6f)[0]);
        // the real damage: 0.4 + 6 * 0.04
        assertEquals(0.64f, EntityBloodOverlays.getAlpha(game.onClient(zombie), 0f), 1e-4);
        // Compares with an empty List by equals, so any logged warning fails the test.
        assertEquals(List.of(), warnings);
    }

    @Test
    void eachNewConnectionWarnsEvenWhenItsFirstHitIsBloodless() {
        BlockPos room = TestGame.room();
        LivingEntity zombie = zombieBeforeWall(room);
        LivingEntity horse = game.spawn(EntityType.SKELETON_HORSE, room.getX() - 2.5, 1, 3.5);
        ServerPlayer player = joinFacing(room, horse, false);
        // This hit sprays nothing, yet the connection's warning must already be logged.
        assertEquals(0, hitOnce(player, horse, room, 2f)[0], "the tag keeps the horse bloodless");
        assertEquals(1, warnings.size());
        // Joining again opens a new connection, so its hit on the zombie must log a second
        // warning.
        player = joinFacing(room, zombie, false);
        assertEquals(1, hitOnce(player, zombie, room, 2f)[0]);
        assertEquals(2, warnings.size());
    }
}
