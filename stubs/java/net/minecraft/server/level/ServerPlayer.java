// Stand-in for the host's server-side player (host API used by the mod): a player with a link to its client.
package net.minecraft.server.level;

import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    /** The client this player's packets are handed to; null when nobody is connected. */
    @Nullable
    public ClientGamePacketListener connection;

    public ServerPlayer(ServerLevel level) {
        super(level);
    }
}
