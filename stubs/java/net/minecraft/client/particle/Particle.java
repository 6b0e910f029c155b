// Stand-in for the host's particle (host API used by the mod): position, motion with block collision, age and colour.
package net.minecraft.client.particle;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Particle {
    protected final ClientLevel level;
    protected double xo, yo, zo;
    protected double x, y, z;
    protected double xd, yd, zd;
    protected int age;
    protected int lifetime;
    protected boolean hasPhysics = true;
    protected boolean onGround;
    protected final RandomSource random = RandomSource.create();
    protected float rCol = 1f, gCol = 1f, bCol = 1f, alpha = 1f;
    protected float bbWidth = 0.2f, bbHeight = 0.2f;
    private AABB bb;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.lifetime = 20 + random.nextInt(20);
    }

    /** Ages the particle (removing it past its lifetime) and moves it by its velocity. */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        move(xd, yd, zd);
    }

    /** Moves the box, clipped against block collision shapes when hasPhysics; a blocked axis loses its speed. */
    public void move(double dx, double dy, double dz) {
        double wx = dx, wy = dy, wz = dz;
        if (hasPhysics && (dx != 0 || dy != 0 || dz != 0)) {
            Vec3 moved = Entity.collideBoundingBox(null, new Vec3(dx, dy, dz), bb, level, List.of());
            dx = moved.x;
            dy = moved.y;
            dz = moved.z;
        }
        if (dx != 0 || dy != 0 || dz != 0) {
            bb = bb.move(dx, dy, dz);
            setLocationFromBoundingbox();
        }
        onGround = wy != dy && wy < 0;
        if (wx != dx) xd = 0;
        if (wy != dy) yd = 0;
        if (wz != dz) zd = 0;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float w = bbWidth / 2f;
        bb = new AABB(x - w, y, z - w, x + w, y + bbHeight, z + w);
    }

    /** Resizes the box about its bottom centre. */
    public void setSize(float width, float height) {
        if (width == bbWidth && height == bbHeight) return;
        bbWidth = width;
        bbHeight = height;
        setPos(x, y, z);
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public void setBoundingBox(AABB box) {
        bb = box;
    }

    /** x, z at the box's centre, y at its bottom. */
    public void setLocationFromBoundingbox() {
        x = (bb.minX + bb.maxX) / 2;
        y = bb.minY;
        z = (bb.minZ + bb.maxZ) / 2;
    }

    public void setColor(float r, float g, float b) {
        rCol = r;
        gCol = g;
        bCol = b;
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    public abstract ParticleRenderType getGroup();

    @Override
    public String toString() {
        return getClass().getSimpleName() + String.format("[%.2f, %.2f, %.2f age %d/%d]", x, y, z, age, lifetime);
    }
}
