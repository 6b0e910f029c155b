package net.mehvahdjukaar.splatter.math;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A spatial hash over blocker AABBs, answering "does any of these block this segment?" without testing every
 * blocker. Each blocker is binned into the unit cells its AABB covers, and a segment is walked cell-by-cell with a
 * DDA - only the blockers in cells it actually crosses get tested. A generation-stamped visited array dedupes a
 * blocker spanning several cells, so the scratch array never needs clearing.
 */
public final class SegmentGrid<T extends SegmentGrid.Item> {

    /**
     * The AABB the grid bins plus the segment test.
     */
    public interface Item {
        double minX();

        double minY();

        double minZ();

        double maxX();

        double maxY();

        double maxZ();

        /** Whether this blocker cuts the segment {@code (ox + dx*t, ...)} for {@code t} in [0, 1]. */
        boolean blocks(double ox, double oy, double oz, double dx, double dy, double dz);
    }

    private final List<T> items;
    private final int minCellX, minCellY, minCellZ;
    private final int sizeX, sizeY, sizeZ;
    private final IntArrayList[] cells; // indices into items per cell; null for an empty cell
    private final int[] tested;         // per-item generation stamp - dedupes a ray's multi-cell crossing
    private int generation;

    public SegmentGrid(List<T> items) {
        this.items = items;

        double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY, minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY, maxZ = Double.NEGATIVE_INFINITY;
        for (T it : items) {
            minX = Math.min(minX, it.minX());
            minY = Math.min(minY, it.minY());
            minZ = Math.min(minZ, it.minZ());
            maxX = Math.max(maxX, it.maxX());
            maxY = Math.max(maxY, it.maxY());
            maxZ = Math.max(maxZ, it.maxZ());
        }
        // floor, not an int cast, so -0.5 lands in cell -1 rather than 0.
        this.minCellX = (int) Math.floor(minX);
        this.minCellY = (int) Math.floor(minY);
        this.minCellZ = (int) Math.floor(minZ);
        // The +1 includes the max's own cell: min 0.3 and max 2.0 cover cells 0..2, size 3. A max
        // on an integer reaches into that next cell.
        this.sizeX = (int) Math.floor(maxX) - minCellX + 1;
        this.sizeY = (int) Math.floor(maxY) - minCellY + 1;
        this.sizeZ = (int) Math.floor(maxZ) - minCellZ + 1;

        this.cells = new IntArrayList[sizeX * sizeY * sizeZ];
        this.tested = new int[items.size()];

        for (int i = 0; i < items.size(); i++) {
            T it = items.get(i);
            int x0 = (int) Math.floor(it.minX()) - minCellX, x1 = (int) Math.floor(it.maxX()) - minCellX;
            int y0 = (int) Math.floor(it.minY()) - minCellY, y1 = (int) Math.floor(it.maxY()) - minCellY;
            int z0 = (int) Math.floor(it.minZ()) - minCellZ, z1 = (int) Math.floor(it.maxZ()) - minCellZ;
            for (int x = x0; x <= x1; x++)
                for (int y = y0; y <= y1; y++)
                    for (int z = z0; z <= z1; z++) {
                        int ci = cellIndex(x, y, z);
                        IntArrayList bin = cells[ci];
                        // Bins are created lazily, so an empty cell costs only a null slot.
                        if (bin == null) cells[ci] = bin = new IntArrayList(4);
                        bin.add(i);
                    }
        }
    }

    private int cellIndex(int x, int y, int z) {
        // z varies fastest, then y, then x.
        return (x * sizeY + y) * sizeZ + z;
    }

    /**
     * Whether any blocker cuts the segment from {@code (ox, oy, oz)} to {@code (tx, ty, tz)}. {@code self} is
     * excluded. DDA walks the segment cell by cell; the generation stamp makes sure each blocker is tested at most
     * once per call.
     */
    public boolean blocked(double ox, double oy, double oz, double tx, double ty, double tz, @Nullable T self) {
        double dx = tx - ox, dy = ty - oy, dz = tz - oz;
        int cx = (int) Math.floor(ox), cy = (int) Math.floor(oy), cz = (int) Math.floor(oz);

        int stepX = dx > 0 ? 1 : dx < 0 ? -1 : 0;
        int stepY = dy > 0 ? 1 : dy < 0 ? -1 : 0;
        int stepZ = dz > 0 ? 1 : dz < 0 ? -1 : 0;

        // t-to-next-boundary per axis, and the increment for one whole cell along that axis.
        double tNextX = firstBoundary(ox, dx, stepX), tNextY = firstBoundary(oy, dy, stepY), tNextZ = firstBoundary(oz, dz, stepZ);
        // The t cost of crossing one whole cell; dx = 4 means each cell spends 0.25 of t.
        double tStepX = stepX == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dx);
        double tStepY = stepY == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dy);
        double tStepZ = stepZ == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dz);

        // A fresh generation makes every old stamp stale, so tested never needs clearing.
        int gen = ++generation;
        while (true) {
            int lx = cx - minCellX, ly = cy - minCellY, lz = cz - minCellZ;
            // Cells outside the grid hold no blockers, but the walk goes on because the segment
            // may re-enter.
            if (lx >= 0 && lx < sizeX && ly >= 0 && ly < sizeY && lz >= 0 && lz < sizeZ) {
                IntArrayList bin = cells[cellIndex(lx, ly, lz)];
                if (bin != null) {
                    for (int i = 0, n = bin.size(); i < n; i++) {
                        int idx = bin.getInt(i);
                        // The stamp is set before testing, so a blocker binned in several cells,
                        // self included, is checked once.
                        if (tested[idx] != gen) {
                            tested[idx] = gen;
                            T it = items.get(idx);
                            if (it != self && it.blocks(ox, oy, oz, dx, dy, dz)) return true;
                        }
                    }
                }
            }

            // advance to the next cell: whichever axis boundary the ray reaches first
            double tNext = Math.min(tNextX, Math.min(tNextY, tNextZ));
            // A zero-length segment gets infinite tNext on every axis, so only the origin cell is
            // tested.
            if (tNext > 1) return false; // the segment ends before reaching the next cell
            // Ties step X first, then Y, then Z; the tied axis steps on the next pass at the same
            // t.
            if (tNext == tNextX) {
                cx += stepX;
                tNextX += tStepX;
            } else if (tNext == tNextY) {
                cy += stepY;
                tNextY += tStepY;
            } else {
                cz += stepZ;
                tNextZ += tStepZ;
            }
        }
    }

    /**
     * An axis with no motion never reaches a boundary, so min never picks it.
     */
    private static double firstBoundary(double o, double d, int step) {
        if (step == 0) return Double.POSITIVE_INFINITY;
        double cell = Math.floor(o);
        // Moving negative, the cell's own lower face comes next; o = 2.0 with d < 0 gives t = 0
        // and steps straight into cell 1.
        double boundary = step > 0 ? cell + 1 : cell; // a face coordinate
        // For example, o = 2.3, d = 2 gives (3 - 2.3) / 2 = 0.35.
        return (boundary - o) / d;
    }
}
