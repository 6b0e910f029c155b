package net.mehvahdjukaar.splatter.math;

/**
 * Greedy rectangle merging over a boolean cell grid: reports a handful of large solid rectangle
 * runs instead of one unit rect per cell.
 */
public final class GreedyMesher {
    /**
     * Meshes every {@code true} cell of {@code mask} - a square [n][n] grid indexed [col][row] -
     * into rectangle runs, reported in grid cells (caller scales to cell sizes).
     */
    public static void mesh(boolean[][] mask, int n, RectConsumer out) {
        boolean[][] used = new boolean[n][n];
        for (int r = 0; r < n; r++) {
            for (int c = 0; c < n; c++) {
                // Empty cells and cells already covered by an earlier rectangle are skipped, so
                // rectangles never overlap.
                if (!mask[c][r] || used[c][r]) {
                    continue;
                }
                int w = 1;

                // Width is grown first along the row; the height pass then keeps that width fixed.
                while (c + w < n && mask[c + w][r] && !used[c + w][r]) {
                    w++;
                }

                int h = 1;
                // A further row joins only if all w cells in it are set and unused; the first row
                // that fails ends the rectangle.
                yloop:
                while (r + h < n) {
                    for (int i = 0; i < w; i++) {
                        if (!mask[c + i][r + h] || used[c + i][r + h]) {
                            break yloop;
                        }
                    }
                    h++;
                }

                // Marked so later scan positions skip these cells. A fully true 2x2 mask gives a
                // single (0, 0, 2, 2).
                for (int dy = 0; dy < h; dy++) {
                    for (int dx = 0; dx < w; dx++) {
                        used[c + dx][r + dy] = true;
                    }
                }
                out.accept(c, r, w, h);
            }
        }
    }

    @FunctionalInterface
    public interface RectConsumer {
        void accept(int c, int r, int w, int h);
    }
}
