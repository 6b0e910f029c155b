// Stand-in for the host's client-bound game packet handler (host API used by the mod): what the server sends a client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.world.damagesource.DamageSource;

public interface ClientGamePacketListener {
    void handleDamageEvent(int entityId, DamageSource source);

    void handleEntityDeath(int entityId, DamageSource source);

    void handleCustomPayload(Identifier channel, RegistryFriendlyByteBuf buf);
}
