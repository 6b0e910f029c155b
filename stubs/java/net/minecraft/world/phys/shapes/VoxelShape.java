// Stand-in for the host's block shape (host API used by the mod): a list of boxes in block-local coordinates.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    /** Largest coordinate along the axis; -infinity for an empty shape. */
    public double max(Direction.Axis axis) {
        double m = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) m = Math.max(m, b.max(axis));
        return m;
    }

    /** Smallest coordinate along the axis; +infinity for an empty shape. */
    public double min(Direction.Axis axis) {
        double m = Double.POSITIVE_INFINITY;
        for (AABB b : boxes) m = Math.min(m, b.min(axis));
        return m;
    }

    public List<AABB> toAabbs() {
        return boxes;
    }
}
