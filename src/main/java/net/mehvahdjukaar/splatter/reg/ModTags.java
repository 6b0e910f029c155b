/*
 * Holds the entity-type tag for creatures that should not bleed, and a check of an entity against
 * it.
 */
package net.mehvahdjukaar.splatter.reg;

import net.mehvahdjukaar.moonlight.api.platform.PlatHelper;
import net.mehvahdjukaar.splatter.Splatter;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class ModTags {
    public static final TagKey<EntityType<?>> BLOODLESS = TagKey.create(Registries.ENTITY_TYPE, Splatter.res("bloodless"));

    public static boolean isBloodless(Entity entity){
        // in a development environment every entity bleeds
        if (PlatHelper.isDev()) return false;
        // Outside development, an entity is bloodless only if its type is in the tag.
        return entity.is(BLOODLESS);
    }
}
