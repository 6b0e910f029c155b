package net.mehvahdjukaar.splatter.client.decal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import net.mehvahdjukaar.splatter.Splatter;
import net.mehvahdjukaar.splatter.configs.ClientConfigs;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Client-local store of live decals. Add a stain with {@link #add}; each stain is later drawn by
 * {@link DecalRenderer}, dropped once dead by {@link #removeDead}, or visited for every still-live
 * one via {@link #forEachAlive}.
 */
public final class DecalStore {

    /**
     * Upper bound on stored stains; store evicts the oldest once it is exceeded.
     */
    private static final int MAX_STAINS = 512;

    /**
     * An unsynchronized list. It is only mutated on the client thread, by store (posted through
     * execute) and removeDead. Appending keeps it in spawn order, which eviction relies on.
     */
    private static final List<Stain> STAINS = new ArrayList<>();

    /** Single daemon thread that paints projections off the client thread. */
    private static final ExecutorService PAINTER = Executors.newSingleThreadExecutor(r -> {
        // Daemon, so a pending paint never keeps the JVM alive on exit.
        Thread t = new Thread(r, "Splatter Decal Projector");
        t.setDaemon(true);
        return t;
    });

    /**
     * Gather a projection on the calling thread, paint it on the projector thread, then add the
     * resulting stains to the store on the client thread.
     */
    public static void add(DecalType type, Level level, Vec3 origin, Vec3 sprayDir,
                           float radius, float depth, Identifier spriteId) {
        // Gathering runs on the calling thread; a null snapshot means nothing is queued.
        var snap = DecalProjector.gather(level, origin, sprayDir, radius, depth);
        if (snap == null) return;

        if (ClientConfigs.DEBUG_PROJECTION.get()) {
            DebugProjectionRenderer.add(snap.volume(), level.getGameTime());
        }

        PAINTER.submit(() -> {
            try {
                Map<BlockPos, BlockDecals> painted = DecalProjector.paint(snap);
                // The config and game time are read when painting finishes, so spawnTick is the
                // completion tick, not the tick add was called.
                boolean tessellated = ClientConfigs.UV_TESSELLATION.get();
                long tick = level.getGameTime();
                //Hand the finished polys back to the client thread for the store mutation.
                Minecraft.getInstance().execute(
						() -> store(type, painted, tessellated, tick, spriteId, origin, radius));
            } catch (Throwable t) {
                // A failed paint only logs: that spray adds no stains, and the executor keeps
                // serving later sprays.
                Splatter.LOGGER.error("[decal] async paint failed", t);
            }
        });
    }

    private static void store(DecalType type, Map<BlockPos, BlockDecals> painted,
                              boolean uvTessellated, long spawnTick, Identifier spriteId,
                              Vec3 source, float radius) {
        for (var e : painted.entrySet()) {
            BlockDecals d = e.getValue();
            STAINS.add(new Stain(type, e.getKey(), d.state(), d.polys(),
					uvTessellated, spawnTick, spriteId, source, radius, new StainLight()));
        }
        //Evict the oldest stains so the store can't grow without bound.
        while (STAINS.size() > MAX_STAINS) STAINS.removeFirst();
    }

    /** True when no stain is stored, so the renderer can skip all per-frame work. */
    public static boolean isEmpty() {
        return STAINS.isEmpty();
    }

    /** All stored stains, for this package's renderer. */
    static List<Stain> stains() {
        // Returns the live list itself, so callers must not hold it across a store or removeDead.
        return STAINS;
    }

    /** Drop stains that are no longer alive. */
    static void removeDead(Level level, long now) {
        STAINS.removeIf(s -> !s.isAlive(level, now));
    }

    /** Pass every still-live stain to {@code consumer}. */
    public static void forEachAlive(Level level, long now, Consumer<Stain> consumer) {
        for (Stain s : STAINS) {
            if (s.isAlive(level, now)) consumer.accept(s);
        }
    }

    /** Index of the stored stains by block, for effects that need neighbouring stains. */
    static Map<BlockPos, List<Stain>> indexByPos() {
        // A fresh map on each call. When built during render, removeDead has already run, so it
        // holds only live stains.
        Map<BlockPos, List<Stain>> map = new HashMap<>();
        for (Stain s : STAINS) {
            map.computeIfAbsent(s.pos(), k -> new ArrayList<>()).add(s);
        }
        return map;
    }
}
