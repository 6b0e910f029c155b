package net.mehvahdjukaar.splatter.client.blood;

import java.lang.ref.WeakReference;

import net.mehvahdjukaar.moonlight.api.platform.network.NetworkHelper;
import net.mehvahdjukaar.splatter.Splatter;
import net.mehvahdjukaar.splatter.network.BloodNetwork;
import net.mehvahdjukaar.splatter.network.ClientBoundBloodHitMessage;
import net.mehvahdjukaar.splatter.network.WoundType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Client-side blood response to vanilla damage events, for when Splatter is
 * NOT installed on the server: the hit uses a fixed assumed damage
 * instead of the real value.
 * Skipped while the server has the channel, since the real hits arrive as packets.
 */
public final class ClientHitFallback {

    /** Damage assumed for every hit, since the real value is unknown. */
    private static final float ASSUMED_DAMAGE = 4f;

    /** Warn once per connection that blood hits are client-guessed. */
    private static WeakReference<ClientPacketListener> warnedConnection = new WeakReference<>(null);

    public static void onVanillaDamageEvent(LivingEntity victim, DamageSource source) {
        Level level = victim.level();
        // Events raised on the server side are ignored here.
        if (!level.isClientSide()) return;
        // Checked first, so a server that sends real hits never gets a second, guessed splat.
        if (NetworkHelper.serverHasChannel(ClientBoundBloodHitMessage.TYPE.type())) return; // real info arrives instead
        // Runs before the bloodless check, so the warning appears even if the first hit draws no
        // blood.
        warnOnce();
        if (BloodEmitter.isBloodless(victim)) return;

        BloodEmitter.onEntityHurt(level, victim,
                ASSUMED_DAMAGE,
                WoundType.of(source),
                BloodNetwork.sourcePosition(source),
                BloodNetwork.impactPoint(victim, source));
    }

    private static void warnOnce() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // Identity check: a new connection object warns again, and the weak reference lets the old
        // one be collected.
        if (warnedConnection.get() == connection) return; // already warned for this connection
        warnedConnection = new WeakReference<>(connection);
        Splatter.LOGGER.info("[blood] Splatter is not installed on the server, so blood hits are being guessed from vanilla damage events. Install it server-side too for splatters sized to the real damage.");
    }
}
