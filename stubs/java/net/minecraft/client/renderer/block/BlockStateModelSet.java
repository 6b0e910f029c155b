// Stand-in for the host's baked block models (host API used by the mod): one model per state, built from its collision boxes.
package net.minecraft.client.renderer.block;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.AtlasManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class BlockStateModelSet {
    /** Per direction (in Direction order), the corners as min(0)/max(1) picks of x, y, z, counter-clockwise from outside. */
    private static final int[][][] CORNERS = {
            {{0, 0, 1}, {0, 0, 0}, {1, 0, 0}, {1, 0, 1}}, // DOWN
            {{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}}, // UP
            {{1, 1, 0}, {1, 0, 0}, {0, 0, 0}, {0, 1, 0}}, // NORTH
            {{0, 1, 1}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}}, // SOUTH
            {{0, 1, 0}, {0, 0, 0}, {0, 0, 1}, {0, 1, 1}}, // WEST
            {{1, 1, 1}, {1, 0, 1}, {1, 0, 0}, {1, 1, 0}}, // EAST
    };

    private final AtlasManager atlases;
    private final Map<BlockState, BlockStateModel> models = new HashMap<>();

    public BlockStateModelSet(AtlasManager atlases) {
        this.atlases = atlases;
    }

    /**
     * Bakes each state on first request and caches it, whereas the game bakes all block models
     * when resources reload.
     */
    public BlockStateModel get(BlockState state) {
        return models.computeIfAbsent(state, this::bake);
    }

    /** Forgets baked models (their sprites belong to the previous atlas). */
    public void clear() {
        models.clear();
    }

    /**
     * Unlike the game, which bakes models from block model JSON, this stub builds one quad per
     * collision-box face and textures each one with the single sprite at block/<path>; a face
     * counts as culled by a side only when it lies on the block boundary, and a state with no
     * collision boxes gets an empty model.
     */
    private BlockStateModel bake(BlockState state) {
        List<AABB> boxes = state.getCollisionShape(p -> Blocks.AIR.defaultBlockState(), new BlockPos(0, 0, 0)).toAabbs();
        if (boxes.isEmpty()) return new BlockStateModel(List.of());
        Identifier id = state.getBlock().id();
        TextureAtlas atlas = atlases.getAtlasOrThrow(AtlasManager.BLOCKS.definitionLocation());
        TextureAtlasSprite sprite = atlas.getSprite(id.withPath("block/" + id.getPath()));
        Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);
        List<BakedQuad> unculled = new ArrayList<>();
        for (AABB box : boxes) {
            for (Direction d : Direction.values()) {
                BakedQuad quad = face(box, d, sprite);
                if (onBlockBoundary(box, d)) culled.computeIfAbsent(d, k -> new ArrayList<>()).add(quad);
                else unculled.add(quad);
            }
        }
        return new BlockStateModel(List.of(new BlockStateModelPart(culled, unculled)));
    }

    private static boolean onBlockBoundary(AABB b, Direction d) {
        return switch (d) {
            case DOWN -> b.minY <= 0;
            case UP -> b.maxY >= 1;
            case NORTH -> b.minZ <= 0;
            case SOUTH -> b.maxZ >= 1;
            case WEST -> b.minX <= 0;
            case EAST -> b.maxX >= 1;
        };
    }

    /** One face of the box, uvs taken from the block-local coords projected onto the face. */
    private static BakedQuad face(AABB b, Direction d, TextureAtlasSprite sprite) {
        Vector3fc[] pos = new Vector3fc[4];
        float[] u = new float[4], v = new float[4];
        for (int i = 0; i < 4; i++) {
            int[] c = CORNERS[d.ordinal()][i];
            float x = (float) (c[0] == 0 ? b.minX : b.maxX);
            float y = (float) (c[1] == 0 ? b.minY : b.maxY);
            float z = (float) (c[2] == 0 ? b.minZ : b.maxZ);
            pos[i] = new Vector3f(x, y, z);
            float[] st = switch (d) {
                case DOWN -> new float[]{x, 1 - z};
                case UP -> new float[]{x, z};
                case NORTH -> new float[]{1 - x, 1 - y};
                case SOUTH -> new float[]{x, 1 - y};
                case WEST -> new float[]{z, 1 - y};
                case EAST -> new float[]{1 - z, 1 - y};
            };
            u[i] = sprite.getU(st[0]);
            v[i] = sprite.getV(st[1]);
        }
        return new BakedQuad(pos, u, v, d, sprite);
    }
}
