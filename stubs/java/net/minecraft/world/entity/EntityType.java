// Stand-in for the host's entity type (host API used by the mod): id, hitbox size and eye height.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;

public final class EntityType<T extends Entity> {
    /**
     * Only these seven types exist in this stub, each with fixed sizes. The real registry holds
     * every vanilla entity type.
     */
    public static final EntityType<Player> PLAYER = register("player", 0.6f, 1.8f, 1.62f);
    public static final EntityType<LivingEntity> ZOMBIE = register("zombie", 0.6f, 1.95f, 1.74f);
    public static final EntityType<LivingEntity> COW = register("cow", 0.9f, 1.4f, 1.3f);
    public static final EntityType<LivingEntity> CHICKEN = register("chicken", 0.4f, 0.7f, 0.644f);
    public static final EntityType<LivingEntity> SKELETON_HORSE = register("skeleton_horse", 1.3965f, 1.6f, 1.52f);
    public static final EntityType<LivingEntity> RAVAGER = register("ravager", 1.95f, 2.2f, 2.1f);
    public static final EntityType<Arrow> ARROW = register("arrow", 0.5f, 0.5f, 0.13f);

    private final Identifier id;
    public final float width;
    public final float height;
    public final float eyeHeight;

    public EntityType(Identifier id, float width, float height, float eyeHeight) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    /** Eye at 85% of the height. */
    public EntityType(Identifier id, float width, float height) {
        this(id, width, height, height * 0.85f);
    }

    public Identifier id() {
        return id;
    }

    public boolean is(TagKey<EntityType<?>> tag) {
        return BuiltInRegistries.ENTITY_TYPE.isInTag(this, tag);
    }

    @Override
    public String toString() {
        return "EntityType{" + id + "}";
    }

    private static <T extends Entity> EntityType<T> register(String name, float width, float height, float eyeHeight) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return BuiltInRegistries.ENTITY_TYPE.register(id, new EntityType<>(id, width, height, eyeHeight));
    }
}
