// Stand-in for the host's damage source (host API used by the mod): type, direct and causing entity, position.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class DamageSource {
    private final DamageType type;
    @Nullable
    private final Entity direct;
    @Nullable
    private final Entity causing;
    @Nullable
    private final Vec3 sourcePosition;

    public DamageSource(DamageType type, @Nullable Entity direct, @Nullable Entity causing, @Nullable Vec3 sourcePosition) {
        this.type = type;
        this.direct = direct;
        this.causing = causing;
        this.sourcePosition = sourcePosition;
    }

    public DamageSource(DamageType type, @Nullable Entity direct, @Nullable Entity causing) {
        this(type, direct, causing, null);
    }

    public DamageType type() {
        return type;
    }

    /** The entity responsible (the shooter of an arrow, the attacker of a melee hit). */
    @Nullable
    public Entity getEntity() {
        return causing;
    }

    /** The entity that touched the victim (the arrow itself, or the attacker). */
    @Nullable
    public Entity getDirectEntity() {
        return direct;
    }

    /** An explicit origin of the damage (explosions and the like), else null. */
    @Nullable
    public Vec3 getSourcePosition() {
        return sourcePosition;
    }

    public boolean is(TagKey<DamageType> tag) {
        return BuiltInRegistries.DAMAGE_TYPE.isInTag(type, tag);
    }

    @Override
    public String toString() {
        return "DamageSource{" + type.id() + "}";
    }
}
