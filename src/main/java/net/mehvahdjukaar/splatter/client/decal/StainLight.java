package net.mehvahdjukaar.splatter.client.decal;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Lazily computed, cached per-vertex packed light coords for one decal.
 *
 * <p>In flat mode every vertex is lit from the cell just outside its polygon face; in
 * smooth mode each vertex is bilinearly interpolated across that lit cell face by its
 * position on it. {@link #resolve} rebuilds only when the smooth flag flips or
 * {@code relightInterval} ticks elapse.
 */
public final class StainLight {

	/**
	 * One mutable position is shared by every instance, so light sampling must stay on a single
	 * thread and must not be re-entered.
	 */
	private static final BlockPos.MutableBlockPos SAMPLE_POS = new BlockPos.MutableBlockPos();

	private int[][] values;
	private long refreshedAt = Long.MIN_VALUE;
	private boolean smooth;

	/**
	 * Returns up-to-date per-poly / per-vertex packed light ({@code values[poly][vertex]}),
	 * rebuilding only when due. {@code values[poly].length == polys.get(poly).vertexCount()}.
	 */
	int[][] resolve(Stain stain,
			Level level,
			long now,
			boolean smoothLighting,
			int relightInterval) {
		// A relightInterval of zero or less rebuilds on every call. Flipping smooth lighting
		// forces a rebuild whatever the age.
		if (values != null && smooth == smoothLighting && now - refreshedAt < relightInterval) {
			return values;
		}
		var polys = stain.polys();
		// The arrays are sized once and reused by later rebuilds. The poly list and each poly's
		// vertex count must stay fixed for the stain's life.
		if (values == null) {
			values = new int[polys.size()][];
			for (int pi = 0; pi < polys.size(); pi++) {
				values[pi] = new int[polys.get(pi).vertexCount()];
			}
		}
		for (int pi = 0; pi < polys.size(); pi++) {
			DecalPoly poly = polys.get(pi);
			Vector3f n = poly.normal();
			// One flat value per poly, read from the neighbour cell in the normal's nearest axis
			// direction. It is computed in smooth mode too but only used in flat mode.
			int flat = LevelRenderer.getLightCoords(level,
					stain.pos().relative(Direction.getApproximateNearest(n.x(), n.y(), n.z())));
			int[] out = values[pi];
			for (int i = 0; i < out.length; i++) {
				out[i] = smoothLighting ? smoothLight(level, poly.vertices()[i], n) : flat;
			}
		}
		this.smooth = smoothLighting;
		this.refreshedAt = now;
		return values;
	}

	/**
	 * Bilinearly interpolates light across the lit cell face. The lit cell face is the one half a
	 * block out along the normal, so we sample on that plane and, within it, interpolate between the
	 * four surrounding light samples by the vertex's continuous position over the block grid.
	 */
	private static int smoothLight(Level level, Vec3 p, Vector3f n) {
		// Shift half a block along the normal into the lit cell. For a top-face vertex at y=64.0
		// with normal (0,1,0), sy=64.5 and the layer is 64, the cell above the block at 63.
		double sx = p.x + n.x() * 0.5;
		double sy = p.y + n.y() * 0.5;
		double sz = p.z + n.z() * 0.5;
		Direction.Axis axis = Direction.getApproximateNearest(n.x(), n.y(), n.z()).getAxis();
		return switch (axis) {
			case Y -> bilinear(level, sx, sz, Mth.floor(sy), axis);
			case X -> bilinear(level, sy, sz, Mth.floor(sx), axis);
			case Z -> bilinear(level, sx, sy, Mth.floor(sz), axis);
		};
	}

	/**
	 * Samples a 2×2 neighbourhood of packed light around the continuous face-plane point and blends
	 * it by fractional position. Block and sky light are blended separately.
	 */
	private static int bilinear(Level level, double u, double v, int layer, Direction.Axis fixedAxis) {
		// The 0.5 shift puts samples at cell centres. For u=10.3: fu=9.8, u0=9, du=0.8, so cell 10
		// gets weight 0.8 and cell 9 gets 0.2.
		double fu = u - 0.5;
		double fv = v - 0.5;
		int u0 = Mth.floor(fu);
		int v0 = Mth.floor(fv);
		double du = fu - u0;
		double dv = fv - v0;

		int l00 = sampleLight(level, fixedAxis, layer, u0, v0);
		int l10 = sampleLight(level, fixedAxis, layer, u0 + 1, v0);
		int l01 = sampleLight(level, fixedAxis, layer, u0, v0 + 1);
		int l11 = sampleLight(level, fixedAxis, layer, u0 + 1, v0 + 1);

		double w00 = (1.0 - du) * (1.0 - dv);
		double w10 = du * (1.0 - dv);
		double w01 = (1.0 - du) * dv;
		double w11 = du * dv;
		// Packed coords are not linear, so block and sky are unpacked and blended on their own.
		// The weights sum to 1, so each result stays within the range of its samples.
		float block = (float) (w00 * LightCoordsUtil.block(l00) + w10 * LightCoordsUtil.block(l10)
				+ w01 * LightCoordsUtil.block(l01) + w11 * LightCoordsUtil.block(l11));
		float sky = (float) (w00 * LightCoordsUtil.sky(l00) + w10 * LightCoordsUtil.sky(l10)
				+ w01 * LightCoordsUtil.sky(l01) + w11 * LightCoordsUtil.sky(l11));
		return LightCoordsUtil.pack(Math.round(block), Math.round(sky));
	}

	/** Samples light at uv cell ({@code u},{@code v}) on the plane at {@code layer} along {@code fixedAxis}. */
	private static int sampleLight(Level level, Direction.Axis fixedAxis, int layer, int u, int v) {
		// The (u, v) order must match smoothLight: Y uses (x, z), X uses (y, z), Z uses (x, y).
		if (fixedAxis == Direction.Axis.Y) {
			SAMPLE_POS.set(u, layer, v);
		} else if (fixedAxis == Direction.Axis.X) {
			SAMPLE_POS.set(layer, u, v);
		} else {
			SAMPLE_POS.set(u, v, layer);
		}
		return LevelRenderer.getLightCoords(level, SAMPLE_POS);
	}
}
