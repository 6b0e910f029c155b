package net.mehvahdjukaar.splatter.network;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.projectile.Projectile;

/** Wound category derived from the damage source on the server. */
public enum WoundType {
    /**
     * Sent as an enum over the wire, so server and client must list the constants in the same
     * order.
     */
    PIERCE, SLASH;

    public static WoundType of(DamageSource source) {
        // A projectile entity or projectile damage tag gives PIERCE; anything else, fall and fire
        // included, gives SLASH.
        boolean projectile = source.getDirectEntity() instanceof Projectile
                || source.is(DamageTypeTags.IS_PROJECTILE);
        return projectile ? PIERCE : SLASH;
    }
}
