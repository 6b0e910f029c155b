// Stand-in for the host's world (host API used by the mod): block map, entities, game time and light values.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class Level implements BlockGetter {
    private final boolean clientSide;
    private final RandomSource random = RandomSource.create();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    /** Heights of the non-air blocks of each (x, z) column, for sky light. */
    private final Map<Long, TreeSet<Integer>> columns = new HashMap<>();
    /** Positions of light-emitting blocks, for block light. */
    private final Map<BlockPos, Integer> emitters = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private long gameTime;

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** Advances the game clock by one tick. */
    public void tickTime() {
        gameTime++;
    }

    public RandomSource getRandom() {
        return random;
    }

    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Places a state; returns false when the position already held it. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if (old == state) return false;
        long column = ((long) key.getX() << 32) ^ (key.getZ() & 0xFFFFFFFFL);
        if (state.isAir()) {
            blocks.remove(key);
            TreeSet<Integer> ys = columns.get(column);
            if (ys != null) ys.remove(key.getY());
        } else {
            blocks.put(key, state);
            columns.computeIfAbsent(column, c -> new TreeSet<>()).add(key.getY());
        }
        if (state.getLightEmission() > 0) emitters.put(key, state.getLightEmission());
        else emitters.remove(key);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    /** 0..15. Sky: 15 unless a non-air block stands above in the column. Block: brightest emitter minus distance. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) {
            TreeSet<Integer> ys = columns.get(((long) pos.getX() << 32) ^ (pos.getZ() & 0xFFFFFFFFL));
            return ys != null && ys.higher(pos.getY()) != null ? 0 : 15;
        }
        int light = 0;
        for (Map.Entry<BlockPos, Integer> e : emitters.entrySet()) {
            light = Math.max(light, e.getValue() - e.getKey().distManhattan(pos));
        }
        return light;
    }

    public boolean addFreshEntity(Entity entity) {
        entities.put(entity.getId(), entity);
        return true;
    }

    @Nullable
    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities.values());
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getId(), entity);
    }

    /** Particles only show on a client level; the server one drops them. */
    public void addParticle(ParticleOptions options, double x, double y, double z, double vx, double vy, double vz) {
    }
}
