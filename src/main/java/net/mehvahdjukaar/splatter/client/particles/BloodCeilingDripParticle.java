package net.mehvahdjukaar.splatter.client.particles;

import net.mehvahdjukaar.splatter.client.blood.BloodDecalType;
import net.mehvahdjukaar.splatter.client.blood.BloodTextures;
import net.mehvahdjukaar.splatter.client.blood.BloodTier;
import net.mehvahdjukaar.splatter.client.decal.DecalStore;
import net.mehvahdjukaar.splatter.configs.ClientConfigs;
import net.mehvahdjukaar.splatter.reg.ModParticles;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Quaternionf;

/**
 * A single drop of blood welling from a ceiling stain.
 *
 * <p>It plays out as two phases. First it <b>grows</b>, a thread of blood hanging
 * from its anchor point and lengthening over time. Once fully stretched it lets go
 * and falls, springing from its stretched shape into a compact drop, and leaves
 * either a small decal or a splotch particle where it lands.
 */
public class BloodCeilingDripParticle extends SplatterParticle {

    /**
     * In blocks: the thread is two texture pixels wide and grows from 0.125 to 0.625 blocks long.
     */
    private static final float HALF_WIDTH = PX;
    private static final float START_LENGTH = 2f * PX;
    private static final float MAX_LENGTH = 10f * PX;
    /**
     * Half the edge of the compact drop the falling thread settles into.
     */
    private static final float DROP_HALF = 0.1f;

    /**
     * Direction the landing stain is projected along.
     */
    private static final Vec3 DOWN = new Vec3(0, -1, 0);
    /**
     * How far below the drop the light that brightens it is read from.
     */
    private static final double LIGHT_PROBE_DROP = 0.05;

    /**
     * Added to the downward speed each fall tick, before the 0.98 damping. The speed therefore
     * levels off near 0.98 blocks per tick, where 0.98 × (v − 0.02) = v.
     */
    private static final float GRAVITY = 0.02f;

    /**
     * Ticks the drop takes to settle from the stretched shape it forms in down to
     * a compact drop, so the hand-off between the two phases is never a snap.
     */
    private static final float SPRING_TICKS = 26f;

    // Attached phase -------------------------------------------------------
    private final double anchorX;
    private final double anchorY;
    private final double anchorZ;
    private final int stretchDuration;
    private boolean detached;
    private float stretch;
    private float oStretch;
    private int stretchAge;

    // Detached phase -------------------------------------------------------
    private int fallAge;
    private int oFallAge;
    /**
     * Half the length the drop had when it let go, captured at detachment so the
     * spring has something to settle out of.
     */
    private float detachHalf;

    /**
     * The anchor is the point the thread hangs from, and it stays fixed for the whole attached
     * phase.
     */
    public BloodCeilingDripParticle(ClientLevel level, TextureAtlasSprite sprite,
                                    double x, double y, double z) {
        super(level, sprite, x, y, z);
        this.anchorX = x;
        this.anchorY = y;
        this.anchorZ = z;
        // Each drop hangs for 70 to 109 ticks before it lets go, so drops from one stain fall out
        // of step with each other.
        this.stretchDuration = 70 + this.random.nextInt(40);
        this.stretch = START_LENGTH;
        this.oStretch = START_LENGTH;
        // This bounds only the fall. tickFall compares it against fallAge, while the attached
        // phase ends when stretchDuration is reached.
        this.lifetime = 300;
        // Movement does not collide by itself, so tickFall checks the block the drop is in by hand
        // after each move.
        this.hasPhysics = false;
        this.quadSize = 0.1f;
        // Red only, centred on 0.2 with a spread of 0.07, so about 95% of drops land between 0.06
        // and 0.34.
        this.setColor((float) (0.2 + this.random.nextGaussian() * 0.07), 0.0f, 0.0f);
    }

    @Override
    protected int getLightCoords(float partialTick) {
        // Probed a little below the drop. A position lying exactly on a block's lower face would
        // otherwise read the block above it. An unloaded chunk gives packed light 0.
        BlockPos pos = BlockPos.containing(this.x, this.y - LIGHT_PROBE_DROP, this.z);
        return this.level.hasChunkAt(pos) ? LevelRenderer.getLightCoords(this.level, pos) : 0;
    }

    @Override
    protected Layer getLayer() {
        // Opaque, overriding the translucent layer the base class uses.
        return Layer.OPAQUE;
    }

    @Override
    public FacingCameraMode getFacingCameraMode() {
        // Vertical, so a thread hanging under the ceiling keeps its shape whichever
        // way the player walks around it.
        return FacingCameraMode.LOOKAT_Y;
    }

    @Override
    public void tick() {
        // Previous values are saved before either phase advances, so rendering always has both
        // ends to interpolate between.
        this.savePrevPos();
        this.oStretch = this.stretch;
        this.oFallAge = this.fallAge;
        if (!this.detached) {
            this.tickStretch();
        } else {
            this.tickFall();
        }
    }

    private void tickStretch() {
        // Pinned to the anchor while it grows, so it reads as something forming in
        // place rather than an object that has already started to fall.
        this.x = this.anchorX;
        this.y = this.anchorY;
        this.z = this.anchorZ;
        this.stretchAge++;

        float t = Mth.clamp(this.stretchAge / (float) this.stretchDuration, 0.0f, 1.0f);
        // Ease in rather than grow at a constant rate: the beginning is where the
        // neck pinches and should stay slow enough to see happening.
        this.stretch = Mth.lerp(t * t, START_LENGTH, MAX_LENGTH);

        if (this.stretchAge >= this.stretchDuration) {
            this.detached = true;
            this.fallAge = 0;
            this.oFallAge = 0;
            // t is 1 here, so the stretch equals MAX_LENGTH and detachHalf is 0.3125.
            this.detachHalf = this.stretch * 0.5f;
            // The beads hang from the anchor when stretched, so the body has to be
            // moved down by half the length as well or the drop visibly jumps.
            double dropCenterY = this.anchorY - this.detachHalf;
            this.setPos(this.anchorX, dropCenterY, this.anchorZ);
            // Previous position is reset to the new centre, so the first falling frame does not
            // interpolate from the anchor.
            this.xo = this.x;
            this.yo = this.y;
            this.zo = this.z;
            this.xd = 0.0;
            this.zd = 0.0;
            // A fall already underway, so the first frame does not show it sliding out
            // of the ceiling under no gravity.
            this.yd = -0.004;
        }
    }

    private void tickFall() {
        this.fallAge++;
        if (this.fallAge >= this.lifetime) {
            this.remove();
            return;
        }

        this.yd -= GRAVITY;
        this.yd *= 0.98;

        this.move(this.xd, this.yd, this.zd);

        // Only the block holding the drop's centre after the move is tested. The landing height is
        // the top of the whole shape in that block.
        BlockPos pos = BlockPos.containing(this.x, this.y, this.z);
        VoxelShape shape = this.collisionShapeAt(pos);
        if (!shape.isEmpty()) {
            double top = pos.getY() + shape.max(Direction.Axis.Y);
            this.landOn(top);
            this.remove();
            return;
        }

        FluidState fluid = this.level.getFluidState(pos);
        boolean sankIntoFluid = !fluid.isEmpty() && this.y < pos.getY() + fluid.getHeight(this.level, pos);
        if (sankIntoFluid) {
            // No flat surface to receive it, so the drop simply sinks.
            this.remove();
        }
    }

    private void landOn(double top) {
        if (ClientConfigs.CEILING_DRIP_LAND_DECAL.get()) {
            Identifier spriteId = BloodTextures.random(BloodTier.DRIP, this.random);
            // Started 0.1 above the surface and cast straight down onto it.
            Vec3 origin = new Vec3(this.x, top + 0.1, this.z);
            DecalStore.add(BloodDecalType.INSTANCE, this.level, origin, DOWN,
                    BloodTier.DRIP.radius, BloodTier.DRIP.depth, spriteId);
        } else {
            // Lifted 0.01 so the splotch sits just above the surface.
            this.level.addParticle(ModParticles.BLOOD_SPLOTCH.get(), this.x, top + 0.01, this.z, 0, 0, 0);
        }
    }

    @Override
    protected void extractRotatedQuad(QuadParticleRenderState renderState, Quaternionf rotation,
                                      float cx, float cy, float cz, float partialTicks) {
        if (!this.detached) {
            // The thread hangs straight down from the anchor, growing with the stretch.
            float len = Mth.lerp(partialTicks, this.oStretch, this.stretch);
            beadChain(renderState, rotation, cx, cy, cz,
                    HALF_WIDTH, 0.0f, -len, partialTicks);
        } else {
            // A damped spring carries the drop from its stretched shape toward a
            // compact drop of DROP_HALF over SPRING_TICKS, overshooting slightly.
            float age = Mth.lerp(partialTicks, this.oFallAge, this.fallAge);
            float p = Mth.clamp(age / SPRING_TICKS, 0.0f, 1.0f);
            // s goes from 0 at p = 0 to exactly 1 at p = 1, and exceeds 1 once p passes 1/3. At p
            // = 2/3, about 17 ticks in, s = 1 + e^-2 ≈ 1.14, and the lerps below extrapolate. With
            // detachHalf 0.3125, halfV dips to about 0.071 while halfH swells to about 0.105.
            float s = (float) (1.0 - Math.exp(-3.0 * p) * Math.cos(p * Math.PI * 1.5));
            float halfV = Mth.lerp(s, this.detachHalf, DROP_HALF);
            float halfH = Mth.lerp(s, HALF_WIDTH, DROP_HALF);
            // The drop has nothing above it any more, so it is centred on its position.
            beadChain(renderState, rotation, cx, cy, cz,
                    halfH, halfV, -halfV, partialTicks);
        }
    }

    /**
     * Emits the drop as a column of square beads rather than one long quad, each
     * bead taking its matching slice of the sprite's V range.
     */
    private void beadChain(QuadParticleRenderState renderState, Quaternionf rotation,
                           float cx, float cy, float cz,
                           float half, float topOffset, float bottomOffset, float partialTicks) {
        int light = this.getLightCoords(partialTicks);
        int color = ARGB.colorFromFloat(this.alpha, this.rCol, this.gCol, this.bCol);
        float u0 = this.getU0();
        float u1 = this.getU1();
        float v0 = this.getV0();
        float v1 = this.getV1();

        float length = topOffset - bottomOffset;
        // As many beads as fit the length at the given width, never fewer than one.
        int beads = Math.max(1, Mth.ceil(length / (2.0f * half)));
        // Because beads is rounded up, each bead is at most 2 × half long.
        float beadLength = length / beads;

        for (int i = 0; i < beads; i++) {
            // Bead i starts at top and runs down, so its centre is half a bead lower.
            float top = topOffset - i * beadLength;
            float bv0 = Mth.lerp((float) i / beads, v0, v1);
            float bv1 = Mth.lerp((float) (i + 1) / beads, v0, v1);
            // Beads are square quads sized by beadLength. half only sets the bead count, not the
            // drawn width.
            renderState.add(this.getLayer(),
                    cx, cy + top - beadLength * 0.5f, cz,
                    rotation.x, rotation.y, rotation.z, rotation.w,
                    beadLength * 0.5f,
                    u0, u1, bv0, bv1,
                    color, light);
        }
    }
}
