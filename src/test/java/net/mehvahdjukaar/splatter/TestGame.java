package net.mehvahdjukaar.splatter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.mehvahdjukaar.splatter.client.decal.DecalStore;
import net.mehvahdjukaar.splatter.client.decal.Stain;
import net.mehvahdjukaar.splatter.configs.ClientConfigs;
import net.minecraft.client.main.StandInGame;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

/** The game the tests share (one client with its integrated server), and helpers to keep each test in its own room. */
final class TestGame {
    static final Path GAME_DIR = Path.of("target", "test-run");
    private static final AtomicInteger ROOMS = new AtomicInteger();

    static StandInGame get() {
        return StandInGame.boot("--gameDir", GAME_DIR.toString());
    }

    /** Origin of a fresh room, out of message range (64) of every other test's: a stone floor at y = 0 around it. */
    static BlockPos room() {
        BlockPos o = new BlockPos(ROOMS.incrementAndGet() * 100, 0, 0);
        get().fill(o.getX() - 6, 0, -6, o.getX() + 6, 0, 6, Blocks.STONE);
        return o;
    }

    /** Live stains whose block lies within 8 blocks of the room origin. */
    static List<Stain> stains(BlockPos room) {
        StandInGame game = get();
        List<Stain> out = new ArrayList<>();
        DecalStore.forEachAlive(game.client, game.client.getGameTime(), s -> {
            if (Math.abs(s.pos().getX() - room.getX()) <= 8) out.add(s);
        });
        return out;
    }

    /** Live particles within 8 blocks of the room origin. */
    static List<Particle> particles(BlockPos room) {
        return get().minecraft.particleEngine.particles().stream()
                .filter(p -> Math.abs(p.getBoundingBox().getCenter().x - room.getX()) <= 8).toList();
    }

    /** Writes these lines as the client config file, loads it, runs the body, then goes back to the defaults. */
    static void withConfig(String toml, Runnable body) {
        Path file = ClientConfigs.SPEC.getFile();
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, toml);
            ClientConfigs.SPEC.forceLoad();
            body.run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            try {
                Files.deleteIfExists(file);
            } catch (IOException ignored) {
            }
            ClientConfigs.SPEC.forceLoad();
        }
    }

    /** Runs a scene through the stand-in launcher in a new JVM (another side or a development run); its output. */
    static String launch(String... options) {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.neoforged.fml.loading.StandInLauncher"));
        cmd.addAll(List.of(options));
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) throw new AssertionError("launch failed:\n" + out);
            return out;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
