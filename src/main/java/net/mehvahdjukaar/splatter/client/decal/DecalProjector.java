/*
 * Splits decal projection into a gather step that reads the world and a paint step that works only
 * on the captured snapshot. `gather` builds the projection volume, then walks every non-air block
 * inside its bounds and records the block's model quads as world-space faces together with the
 * occluders that can hide them. `paint` keeps the faces that point toward the spray and probes
 * each face for line-of-sight from the volume origin. Fully visible faces are clipped as one
 * polygon, and partly hidden ones are masked on an 8×8 grid and meshed into rectangles. Config
 * values are read during both steps, so a change to them applies to the next call.
 */
package net.mehvahdjukaar.splatter.client.decal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.mehvahdjukaar.moonlight.api.platform.ClientHelper;
import net.mehvahdjukaar.splatter.configs.ClientConfigs;
import net.mehvahdjukaar.splatter.math.GreedyMesher;
import net.mehvahdjukaar.splatter.math.SegmentGrid;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Projects a spray (see {@link ProjectionVolume}) onto nearby blocks in two phases:
 *
 * <ol>
 *   <li>{@link #gather} — snapshot the model faces and occluders of the blocks around the volume.</li>
 *   <li>{@link #paint} — turn the snapshot into clipped decal polygons per block, skipping occluded parts.</li>
 * </ol>
 */
public final class DecalProjector {

    /**
     * Mask resolution per face axis used when a face is only partly occluded.
     */
    private static final int SUBDIVISIONS = 8;

    /**
     * Face probes (center and corners) deciding whether a face is fully clear, fully blocked or needs subdividing.
     */
    private static final double[][] FACE_SAMPLES = {{0.5, 0.5}, {0, 0}, {1, 0}, {1, 1}, {0, 1}};

    /**
     * Position, state and the block's render quads converted to world-space faces, including the
     * state's model offset.
     */
    record PaintTarget(BlockPos pos, BlockState state, List<Occluder.Face> faces) {}

    public record Snapshot(ProjectionVolume volume, List<PaintTarget> targets, List<Occluder> occluders) {}

    /**
     * Phase 1 — snapshot model faces and occluders under the volume, so the paint phase never touches the world.
     */
    public static Snapshot gather(BlockGetter level, Vec3 origin, Vec3 sprayDir, float radius, float depth) {
        // When the volume cannot be built, `gather` returns null rather than an empty snapshot, so
        // callers must check for it.
        ProjectionVolume volume = ProjectionVolume.of(origin, sprayDir, radius, depth,
                ClientConfigs.PROJECTION_MODE.get());
        if (volume == null) return null;
        BlockStateModelSet models = Minecraft.getInstance().getModelManager().getBlockStateModelSet();
        // Tint-aware model collection gets the level only when it supports tints; otherwise null
        // is passed through.
        BlockAndTintGetter tintGetter = level instanceof BlockAndTintGetter t ? t : null;
        RandomSource random = RandomSource.create();
        AABB box = volume.bounds();

        List<PaintTarget> targets = new ArrayList<>();
        List<Occluder> occluders = new ArrayList<>();
        // Bounds are floored on both ends and iterated inclusively: minX 2.3 and maxX 4.0 visit x
        // = 2, 3 and 4, including block 4, which the box only touches.
        for (BlockPos pos : BlockPos.betweenClosed(
                (int) Math.floor(box.minX), (int) Math.floor(box.minY), (int) Math.floor(box.minZ),
                (int) Math.floor(box.maxX), (int) Math.floor(box.maxY), (int) Math.floor(box.maxZ))) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) continue;

            BlockStateModel model = models.get(state);
            // Seeding from the state's positional seed makes model part selection repeatable for
            // the same block.
            random.setSeed(state.getSeed(pos));
            List<BakedQuad> quads = modelQuads(model, tintGetter, pos, state, random);
            if (quads.isEmpty()) continue;

            // The state offset shifts faces and occluders alike, so both stay aligned with the
            // rendered model.
            Vec3 off = state.getOffset(pos);
            double bx = pos.getX() + off.x, by = pos.getY() + off.y, bz = pos.getZ() + off.z;
            boolean byCollisionShape = occludesWithCollisionShape(state);
            List<Occluder.Face> faces = new ArrayList<>(quads.size());
            for (BakedQuad quad : quads) {
                faces.add(Occluder.face(quad, bx, by, bz, !byCollisionShape));
            }
            // The copy is needed because `betweenClosed` yields one mutable position that changes
            // on each iteration.
            targets.add(new PaintTarget(pos.immutable(), state, faces));

            // Solid-render blocks occlude as a full unit cube, whatever their quads look like.
            if (state.isSolidRender()) {
                occluders.add(Occluder.box(bx, by, bz, bx + 1, by + 1, bz + 1));
            } else if (byCollisionShape) {
                // Configured blocks occlude with their collision shape boxes.
                for (AABB shape : state.getCollisionShape(level, pos).toAabbs()) {
                    // Collision boxes are block-local, so they are shifted by the offset block
                    // origin.
                    occluders.add(Occluder.box(bx + shape.minX, by + shape.minY, bz + shape.minZ,
                            bx + shape.maxX, by + shape.maxY, bz + shape.maxZ));
                }
            } else {
                // Otherwise the render quads themselves occlude.
                occluders.addAll(faces);
            }
        }
        return new Snapshot(volume, targets, occluders);
    }

    /** Whether the block matches a configured collision-occluder tag or block id. */
    private static boolean occludesWithCollisionShape(BlockState state) {
        // Returns on the first matching entry; an empty config list means no block uses its
        // collision shape.
        for (ExtraCodecs.TagOrElementLocation entry : ClientConfigs.COLLISION_OCCLUDERS.get()) {
            // Tag entries test membership; id entries resolve through the block registry, and an
            // unknown id counts as no match.
            boolean match = entry.tag()
                    ? state.is(TagKey.create(Registries.BLOCK, entry.id()))
                    : BuiltInRegistries.BLOCK.get(entry.id()).map(state::is).orElse(false);
            if (match) return true;
        }
        return false;
    }

    /**
     * Phase 2 — every polygon to emit per block, already {@linkplain ProjectionVolume#clip clipped} and optionally
     * {@linkplain ProjectionVolume#subdivide subdivided}, plus the state it was painted on.
     */
    public static Map<BlockPos, BlockDecals> paint(Snapshot snap) {
        ProjectionVolume volume = snap.volume();
        List<Occluder> occluders = snap.occluders();
        // The linked map keeps blocks in the same order as the gather iteration.
        Map<BlockPos, BlockDecals> out = new LinkedHashMap<>();
        // With no occluders there is no grid, and visibility depends only on face transparency.
        SegmentGrid<Occluder> grid = occluders.isEmpty() ? null : new SegmentGrid<>(occluders);
        for (PaintTarget target : snap.targets()) {
            List<DecalPoly> polys = new ArrayList<>();
            for (Occluder.Face face : target.faces()) {
                Vector3f normal = face.normal();
                // Faces that do not face the spray get no decal at all.
                if (!volume.facedBySpray(normal)) continue;

                // Five probes classify a face: all clear means one polygon, all blocked means
                // skip, and a mix, such as a clear center with one blocked corner, means masking.
                boolean anyClear = false, anyBlocked = false;
                for (double[] s : FACE_SAMPLES) {
                    boolean clear = paintable(volume, grid, face, s[0], s[1]);
                    anyClear |= clear;
                    anyBlocked |= !clear;
                }
                if (!anyClear) continue;
                if (!anyBlocked) {
                    // Visible from every probe: the whole face paints as one polygon.
                    addClipped(polys, volume, volume.clip(face.corners(), normal), normal);
                    continue;
                }
                // Partly occluded: build a visibility mask and mesh its clear cells into rectangles.
                int n = SUBDIVISIONS;
                boolean[][] mask = new boolean[n][n];
                for (int i = 0; i < n; i++) {
                    for (int j = 0; j < n; j++) {
                        // Samples cell centers: with n = 8, cell 0 is probed at 0.0625 and cell 7
                        // at 0.9375.
                        mask[i][j] = paintable(volume, grid, face, (i + 0.5) / n, (j + 0.5) / n);
                    }
                }
                GreedyMesher.mesh(mask, n, (col, row, w, h) -> {
                    // Converts a meshed run of cells back to face coordinates: col = 2, w = 3
                    // spans s from 0.25 to 0.625.
                    double s0 = (double) col / n, s1 = (double) (col + w) / n;
                    double t0 = (double) row / n, t1 = (double) (row + h) / n;
                    // Corners go around the rectangle in order, so `clip` receives a proper quad.
                    Vec3[] rect = {face.point(s0, t0), face.point(s1, t0), face.point(s1, t1), face.point(s0, t1)};
                    addClipped(polys, volume, volume.clip(rect, normal), normal);
                });
            }

            // Blocks that end up with no polygons are left out of the map.
            if (!polys.isEmpty()) {
                out.put(target.pos(), new BlockDecals(target.state(), polys));
            }
        }
        return out;
    }

    /**
     * A point counts as paintable only if, when occluders exist, the segment from the volume
     * origin to it is not blocked in the grid, and the face is not transparent there.
     */
    private static boolean paintable(ProjectionVolume volume, @Nullable SegmentGrid<Occluder> grid,
                                     Occluder.Face face, double s, double t) {
        if (grid != null) {
            Vec3 target = face.point(s, t);
            Vec3 o = volume.origin();
            if (grid.blocked(o.x, o.y, o.z, target.x, target.y, target.z, face)) {
                return false;
            }
        }
        return !face.transparentAt(s, t);
    }

    /**
     * Collects unculled quads (null direction) plus the quads for all six directions, without
     * checking neighbours, so faces hidden by adjacent blocks are included too.
     */
    private static List<BakedQuad> modelQuads(BlockStateModel model, @Nullable BlockAndTintGetter level,
                                              BlockPos pos, BlockState state, RandomSource random) {
        List<BlockStateModelPart> parts = new ArrayList<>();
        ClientHelper.collectModelParts(model, level, pos, state, random, parts);
        List<BakedQuad> quads = new ArrayList<>();
        for (BlockStateModelPart part : parts) {
            quads.addAll(part.getQuads(null));
            for (Direction dir : Direction.values()) {
                quads.addAll(part.getQuads(dir));
            }
        }
        return quads;
    }

    /**
     * A null from `clip` means nothing of the polygon lies inside the volume; otherwise the
     * polygon is added as is, or split at the configured tessellation level.
     */
    private static void addClipped(List<DecalPoly> polys, ProjectionVolume volume, DecalPoly d, Vector3f normal) {
        if (d == null) return;
        if (ClientConfigs.UV_TESSELLATION.get()) {
            polys.addAll(volume.subdivide(d, normal, ClientConfigs.UV_TESS_LEVEL.get()));
        } else {
            polys.add(d);
        }
    }
}
