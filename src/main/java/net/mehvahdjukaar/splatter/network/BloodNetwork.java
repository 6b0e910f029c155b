package net.mehvahdjukaar.splatter.network;

import net.mehvahdjukaar.moonlight.api.platform.network.NetworkHelper;
import net.mehvahdjukaar.splatter.reg.ModTags;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side pump. Loader-agnostic: each platform calls {@link #onServerDamage} from its own
 * damage event handler.
 */
public final class BloodNetwork {
    /** 64 blocks squared. */
    private static final double SEND_RANGE_SQR = 64.0 * 64.0;

    public static void init() {
        NetworkHelper.addNetworkRegistration(registry -> {
            registry.registerClientBoundOptional(ClientBoundBloodHitMessage.TYPE);
        }, 1);
    }

    /** Call after a living entity has taken damage. */
    public static void onServerDamage(LivingEntity victim, DamageSource source, float damageAmount) {
        // Zero or negative damage sends nothing, and neither does a client level. The pattern
        // binding also supplies the ServerLevel whose player list is scanned below.
        if (damageAmount <= 0 || !(victim.level() instanceof ServerLevel level)) return;
        //registry tag check
        if (ModTags.isBloodless(victim)) return;

        // Built once and shared by every player in range.
        var message = new ClientBoundBloodHitMessage(victim.getId(), damageAmount,
                WoundType.of(source), sourcePosition(source), impactPoint(victim, source));

        Vec3 victimPos = victim.position();
        for (ServerPlayer player : level.players()) {
            // Range is measured from the victim, not the attacker. It uses strict greater-than, so
            // a player exactly 64 blocks away still receives the message.
            if (player.distanceToSqr(victimPos) > SEND_RANGE_SQR) continue;
            NetworkHelper.sendToClientPlayer(player, message);
        }
    }

    /** Where the hit originated, or {@code null} for undirected damage like fall/fire. */
    @Nullable
    public static Vec3 sourcePosition(DamageSource source) {
        // An explicit source position wins. Otherwise the attacker's eye is used, and damage with
        // neither gives null.
        Vec3 pos = source.getSourcePosition();
        if (pos != null) return pos;
        var entity = source.getEntity();
        return entity == null ? null : entity.getEyePosition();
    }

    /** Estimated contact point on the hitbox, or {@code null} if none can be found. */
    @Nullable
    public static Vec3 impactPoint(LivingEntity victim, DamageSource source) {
        AABB box = victim.getBoundingBox();
        // A projectile inside the box uses its own position. One outside is clipped towards the
        // centre, and an empty clip gives null.
        if (source.getDirectEntity() instanceof Projectile projectile) {
            Vec3 pos = projectile.position();
            // Outside the box: snap to the near face along the line towards the box centre.
            return box.contains(pos)
                    ? pos
                    : box.clip(pos, box.getCenter()).orElse(null);
        }
        var attacker = source.getEntity();
        if (attacker != null) {
            // Cast along the attacker's look direction, one block past the box centre distance,
            // and take where it enters the box.
            Vec3 from = attacker.getEyePosition();
            // Ray length is the distance to the centre plus one, e.g. a centre 3 blocks away gives
            // a 4-block ray. An attacker looking away misses the box and gets null.
            Vec3 look = from.add(
                    attacker.getViewVector(1).scale(from.distanceTo(box.getCenter()) + 1));
            return box.clip(from, look).orElse(null);
        }
        return null;
    }
}
