package net.mehvahdjukaar.splatter.client.gibs;

import java.util.List;

import net.mehvahdjukaar.splatter.client.particles.SplatterParticle;
import net.mehvahdjukaar.splatter.gibs.GibParticleOption;
import net.mehvahdjukaar.splatter.reg.ModParticles;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * A single tumbling chunk of flesh: a small quad that spins in the air, collides with the world,
 * and comes to rest.
 */
public class GibParticle extends SplatterParticle {

	/** Tuning (per-tick). */
	private static final float GRAVITY = 0.05F; // block/tick²
	private static final float DRAG = 0.98F; // per-tick velocity damping

	private static final float RESTITUTION = 0.4F; // bounce energy kept
	private static final float FLOOR_FRICTION = 0.55F; // horizontal kept on a bounce

	/** Landing speed above which the gib bounces; below it, it settles. */
	private static final double MIN_BOUNCE_SPEED = 0.1;

	/** Landing speed above which a splotch is dropped. */
	private static final double SPLOTCH_MIN_SPEED = 0.16;
	private static final int MAX_SPLOTCHES = 2;

	/** World-space axis the gib spins around. */
	final Vector3f spinAxis;
	/** spin rate. */
	private float spin;

	/** gib rotation angle (radians), [oAngle, angle] interpolated per render frame. */
	float angle, oAngle;

	// limits how much blood drops there can be to prevent forever blood trails
	private int splotchBudget = MAX_SPLOTCHES;

	private GibParticle(ClientLevel level, TextureAtlasSprite sprite,
			double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
		super(level, sprite, x, y, z);
		this.xd = xSpeed;
		this.yd = ySpeed;
		this.zd = zSpeed;
		// The base particle must not move or collide the box, or the motion would be applied
		// twice.
		this.hasPhysics = false; // we do our own AABB collision in tick()
		// Lives 80 to 139 ticks.
		this.lifetime = 80 + random.nextInt(60);

		// Random spin axis + starting rotation angle for variation.
		spinAxis = new Vector3f((float) random.nextGaussian(), (float) random.nextGaussian(),
				(float) random.nextGaussian());
		// Guards against normalising a near-zero gaussian vector, which would give a NaN axis.
		if (spinAxis.lengthSquared() < 1.0E-4f) spinAxis.set(0f, 1f, 0f);
		spinAxis.normalize();
		angle = random.nextFloat() * Mth.TWO_PI;
		oAngle = angle;

		// Slight brightness variation.
		float shade = 0.85f + random.nextFloat() * 0.15f;
		setColor(shade, shade, shade);
	}

	/**
	 * Picks a small sprite. Samples up to 16 random sprites and takes the first one no wider than
	 * maxTexels that passes a keep-chance of 2/width, so small sprites win out. If none is taken, the
	 * smallest sprite seen is used.
	 */
	private void pickSpriteUpTo(SpriteSet sprites, int maxTexels) {
		TextureAtlasSprite picked = null;
		// The fallback starts from one random draw, so it is the smallest sprite seen, not the
		// smallest in the set.
		TextureAtlasSprite smallest = sprites.get(random);

		for (int i = 0; i < 16 && picked == null; i++) {
			TextureAtlasSprite s = sprites.get(random);
			int w = s.contents().width();
			if (w < smallest.contents().width()) smallest = s;
			// Keep-chance ∝ 1/size.
			if (w <= maxTexels && random.nextFloat() < 2.0F / w) {
				picked = s;
			}
		}

		// The fallback may be wider than maxTexels.
		if (picked == null) picked = smallest;

		setSprite(picked);

		// Scale the quad by the chosen sprite's texel width measured in 1/16-block pixels, then vary
		// with a small jitter.
		int texels = picked.contents().width();
		float scale = 0.7f + random.nextFloat() * 0.6f;
		// quadSize is the half-extent of SingleQuad: half the sprite's width in blocks, times the scale.
		this.quadSize = texels * PX * 0.5f * scale;
		setSize(quadSize * 2, quadSize * 2);

		// Per-tick spin speed ∝ 1/half: the rim of a gib moves a roughly constant linear speed, so big
		// gibs turn slowly and small ones faster.
		this.spin = (random.nextFloat() - 0.5f) * 0.9f * (0.09375f / quadSize);
	}

	// rendered through the gib particle group
	public ParticleRenderType getGroup() {
		return GibParticleGroup.RENDER_TYPE;
	}

	@Override
	protected SingleQuadParticle.Layer getLayer() {
		return SingleQuadParticle.Layer.TRANSLUCENT;
	}

	public void tick() {
		this.savePrevPos();
		this.oAngle = angle;

		// The age check runs before any motion, so an expiring gib neither moves nor spawns a
		// splotch on its last tick.
		if (age++ >= lifetime) {
			this.remove();
			return;
		}

		// 1. Gravity + drag apply
		yd -= GRAVITY;
		xd *= DRAG;
		yd *= DRAG;
		zd *= DRAG;

		// 2. Resolve motion against the world.
		Vec3 wanted = new Vec3(xd, yd, zd);
		// Returns the movement clipped against block shapes. An axis that was blocked comes back
		// different from the wanted value.
		Vec3 moved = Entity.collideBoundingBox(null, wanted, this.getBoundingBox(), this.level, List.of());

		if (moved.x != 0D || moved.y != 0D || moved.z != 0D) {
			this.setBoundingBox(this.getBoundingBox().move(moved.x, moved.y, moved.z));
			this.setLocationFromBoundingbox();
		}

		// 3. Velocity: reflect the axes we were blocked on (horizontal walls / a bounce).
		if (moved.x != wanted.x) xd = -wanted.x * RESTITUTION;
		if (moved.z != wanted.z) zd = -wanted.z * RESTITUTION;

		boolean stoppedVertically = moved.y != wanted.y;
		// Only a downward move that was blocked counts as landing. A blocked upward move is a
		// ceiling hit.
		boolean onFloor = wanted.y < 0D && stoppedVertically;

		if (stoppedVertically) {
			double impact = -wanted.y; // downward speed into the floor this tick

			if (onFloor && impact > MIN_BOUNCE_SPEED) {
				// Fast enough: bounce with energy loss, a little floor friction, and slower spin.
				yd = impact * RESTITUTION;
				xd *= FLOOR_FRICTION;
				zd *= FLOOR_FRICTION;
				spin *= 0.6f;
				// The budget is decremented only on hard landings, because of the short-circuit. A
				// budget of 2 allows two splotches.
				if (impact > SPLOTCH_MIN_SPEED && splotchBudget-- > 0) {
					// Hard landing — drop a blood splotch
					level.addParticle(ModParticles.BLOOD_SPLOTCH.get(), x, y, z, 0, 0, 0);
				}
			} else {
				// Slow landing stops vertical motion; a ceiling hit bounces back down.
				yd = wanted.y > 0D ? -wanted.y * RESTITUTION : 0D;
			}
		}

		// 4. Settled on the floor -> come to rest; airborne / bouncing -> keep spinning.
		if (onFloor && Math.abs(yd) < MIN_BOUNCE_SPEED) {
			xd = 0D;
			zd = 0D;
			spin = 0f;
		} else {
			angle += spin;
		}
		this.alpha = tailFade();
	}

	// read by GibParticleGroup when it extracts the gib's quad
	float half() {
		return quadSize;
	}

	double x() {
		return x;
	}

	double y() {
		return y;
	}

	double z() {
		return z;
	}

	double xo() {
		return this.xo;
	}

	double yo() {
		return this.yo;
	}

	double zo() {
		return this.zo;
	}

	float red() {
		return rCol;
	}

	float green() {
		return gCol;
	}

	float blue() {
		return bCol;
	}

	float alpha() {
		return alpha;
	}

	float u0() {
		return this.getU0();
	}

	float u1() {
		return this.getU1();
	}

	float v0() {
		return this.getV0();
	}

	float v1() {
		return this.getV1();
	}

	int lightCoords(float pt) {
		return this.getLightCoords(pt);
	}


	/** Creates gib particles, picking a sprite within the option's texel limit. */
	public static class Provider implements ParticleProvider<GibParticleOption> {

		private final SpriteSet sprites;

		public Provider(SpriteSet sprites) {
			this.sprites = sprites;
		}

		@Nullable
		@Override
		public Particle createParticle(GibParticleOption options, ClientLevel level,
				double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, RandomSource random) {
			// The first sprite is a placeholder until pickSpriteUpTo sets the real sprite, the
			// size and the spin.
			GibParticle particle = new GibParticle(level, this.sprites.first(), x, y, z, xSpeed, ySpeed, zSpeed);
			particle.pickSpriteUpTo(this.sprites, options.maxTexels());
			return particle;
		}
	}
}
