// Stand-in for NeoForge's damage event (host API used by the mod): posted after a living entity lost health.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

public class LivingDamageEvent extends Event {
    private final LivingEntity entity;
    private final DamageSource source;
    private final float healthDamage;

    public LivingDamageEvent(LivingEntity entity, DamageSource source, float healthDamage) {
        this.entity = entity;
        this.source = source;
        this.healthDamage = healthDamage;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public DamageSource getSource() {
        return source;
    }

    /** Health actually taken by the hit. */
    public float getHealthDamage() {
        return healthDamage;
    }
}
