// Stand-in for Moonlight's Message (API used by the mod): a custom payload that writes itself and is handled on arrival.
package net.mehvahdjukaar.moonlight.api.platform.network;

import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

public interface Message extends CustomPacketPayload {

    /** What a handler gets to know about the arrival. */
    interface Context {
        /** The receiving player (on the client: the local player). */
        Player getPlayer();
    }

    void write(RegistryFriendlyByteBuf buffer);

    void handle(Context context);

    /** The payload type and its codec: encode = write(buffer), decode = the given reader. */
    static <M extends Message> CustomPacketPayload.TypeAndCodec<RegistryFriendlyByteBuf, M> makeType(
            Identifier id, Function<FriendlyByteBuf, M> decoder) {
        StreamCodec<RegistryFriendlyByteBuf, M> codec = StreamCodec.of((buffer, message) -> message.write(buffer),
                decoder::apply);
        return new CustomPacketPayload.TypeAndCodec<>(new CustomPacketPayload.Type<>(id), codec);
    }
}
