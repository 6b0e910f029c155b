// Stand-in for the host's client connection handler (host API used by the mod): applies server packets to the client level.
package net.minecraft.client.multiplayer;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.Identifier;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public class ClientPacketListener implements ClientGamePacketListener {
    private static final Map<Identifier, BiConsumer<ClientPacketListener, RegistryFriendlyByteBuf>> RECEIVERS =
            new ConcurrentHashMap<>();

    private final ClientLevel level;
    private final Set<Identifier> serverChannels;

    /** serverChannels: the payload channels the server said it knows. */
    public ClientPacketListener(ClientLevel level, Set<Identifier> serverChannels) {
        this.level = level;
        this.serverChannels = Set.copyOf(serverChannels);
    }

    /** Sets the handler for custom payloads on a channel (one per channel, shared by all connections). */
    public static void registerReceiver(Identifier channel, BiConsumer<ClientPacketListener, RegistryFriendlyByteBuf> receiver) {
        RECEIVERS.put(channel, receiver);
    }

    public boolean hasChannel(Identifier channel) {
        return serverChannels.contains(channel);
    }

    @Override
    public void handleDamageEvent(int entityId, DamageSource source) {
        if (level.getEntity(entityId) instanceof LivingEntity living) living.handleDamageEvent(source);
    }

    @Override
    public void handleEntityDeath(int entityId, DamageSource source) {
        if (level.getEntity(entityId) instanceof LivingEntity living) living.die(source);
    }

    @Override
    public void handleCustomPayload(Identifier channel, RegistryFriendlyByteBuf buf) {
        BiConsumer<ClientPacketListener, RegistryFriendlyByteBuf> receiver = RECEIVERS.get(channel);
        if (receiver == null) throw new IllegalStateException("No client receiver for payload channel " + channel);
        receiver.accept(this, buf);
    }
}
