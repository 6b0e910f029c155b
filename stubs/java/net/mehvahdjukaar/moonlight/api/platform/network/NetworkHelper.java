// Stand-in for Moonlight's NetworkHelper (API used by the mod): channel registration, sending to a client, and the server's channels.
package net.mehvahdjukaar.moonlight.api.platform.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class NetworkHelper {

    /** What a network registration callback gets. */
    public interface RegisterMessagesEvent {
        /** A server-to-client channel that clients without it simply don't receive. */
        <M extends Message> void registerClientBoundOptional(CustomPacketPayload.TypeAndCodec<RegistryFriendlyByteBuf, M> type);
    }

    private record Registration(Consumer<RegisterMessagesEvent> callback, int protocolVersion) {
    }

    private static final List<Registration> PENDING = new ArrayList<>();
    private static final Map<Identifier, CustomPacketPayload.TypeAndCodec<RegistryFriendlyByteBuf, ? extends Message>> CHANNELS = new LinkedHashMap<>();

    private NetworkHelper() {
    }

    public static synchronized void addNetworkRegistration(Consumer<RegisterMessagesEvent> registration, int protocolVersion) {
        PENDING.add(new Registration(registration, protocolVersion));
    }

    /** Encodes the message and hands it to the player's client connection; a remote client is another game with the mod. */
    public static void sendToClientPlayer(ServerPlayer player, Message message) {
        Identifier id = message.type().id();
        CustomPacketPayload.TypeAndCodec<RegistryFriendlyByteBuf, ? extends Message> channel;
        synchronized (NetworkHelper.class) {
            channel = CHANNELS.get(id);
        }
        if (channel == null) throw new IllegalStateException("no network channel registered for " + id);
        ClientGamePacketListener connection = player.connection;
        if (connection == null) return;
        // a server without the channel (join(..., false)) sends nothing on it
        if (connection instanceof ClientPacketListener local && !local.hasChannel(id)) return;
        @SuppressWarnings("unchecked")
        StreamCodec<RegistryFriendlyByteBuf, Message> codec =
                (StreamCodec<RegistryFriendlyByteBuf, Message>) (StreamCodec<?, ?>) channel.codec();
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buffer, message);
        connection.handleCustomPayload(id, buffer);
    }

    /** Whether the server this client is connected to has the channel; false without a connection. */
    public static boolean serverHasChannel(CustomPacketPayload.Type<?> type) {
        ClientPacketListener connection = Minecraft.getInstance() == null ? null : Minecraft.getInstance().getConnection();
        return connection != null && connection.hasChannel(type.id());
    }

    /** Stand-in loader hook: runs the queued registrations; on a client also registers each channel's receiver. */
    public static synchronized int runRegistrations(boolean client) {
        List<Registration> batch = List.copyOf(PENDING);
        PENDING.clear();
        for (Registration registration : batch) {
            registration.callback().accept(new RegisterMessagesEvent() {
                @Override
                public <M extends Message> void registerClientBoundOptional(
                        CustomPacketPayload.TypeAndCodec<RegistryFriendlyByteBuf, M> type) {
                    Identifier id = type.type().id();
                    if (CHANNELS.putIfAbsent(id, type) != null) {
                        throw new IllegalStateException("network channel " + id + " registered twice");
                    }
                    if (client) registerReceiver(type);
                }
            });
        }
        return batch.size();
    }

    /** The channels registered so far: what a server running these mods offers its clients. */
    public static synchronized Set<Identifier> channels() {
        return Set.copyOf(CHANNELS.keySet());
    }

    private static <M extends Message> void registerReceiver(CustomPacketPayload.TypeAndCodec<RegistryFriendlyByteBuf, M> type) {
        Identifier id = type.type().id();
        ClientPacketListener.registerReceiver(id, (listener, buffer) -> {
            M message = type.codec().decode(buffer);
            Player player = Minecraft.getInstance().player;
            message.handle(() -> player);
        });
    }
}
