// Stand-in for the host's living entity (host API used by the mod): health, damage and death with their events.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public class LivingEntity extends Entity {
    /** Ticks of the red hurt flash left; set by handleDamageEvent. */
    public int hurtTime;
    private float health;
    private boolean dead;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    public float getMaxHealth() {
        return 20f;
    }

    public void setHealth(float health) {
        this.health = Math.max(0f, Math.min(health, getMaxHealth()));
    }

    public boolean isDeadOrDying() {
        return dead || health <= 0f;
    }

    /** Server-side damage: lowers health, posts LivingDamageEvent, tells clients, dies at 0 health. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (amount <= 0f || isDeadOrDying()) return false;
        setHealth(health - amount);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent(this, source, amount));
        level.broadcastDamageEvent(this, source);
        if (health <= 0f) die(source);
        return true;
    }

    /** Client-side reaction to a damage event from the server: starts the hurt flash. */
    public void handleDamageEvent(DamageSource source) {
        hurtTime = 10;
    }

    public void die(DamageSource source) {
        if (dead) return;
        dead = true;
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        if (level() instanceof ServerLevel serverLevel) serverLevel.broadcastEntityDeath(this, source);
    }
}
