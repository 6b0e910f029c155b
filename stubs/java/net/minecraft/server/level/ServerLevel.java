// Stand-in for the host's server world (host API used by the mod): players and the damage/death broadcasts to them.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel() {
        super(false);
    }

    public List<ServerPlayer> players() {
        return Collections.unmodifiableList(players);
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity instanceof ServerPlayer player && !players.contains(player)) players.add(player);
        return super.addFreshEntity(entity);
    }

    @Override
    public void removeEntity(Entity entity) {
        players.remove(entity);
        super.removeEntity(entity);
    }

    /** Tells every connected player's client that the entity was hurt. */
    public void broadcastDamageEvent(Entity entity, DamageSource source) {
        for (ServerPlayer player : List.copyOf(players)) {
            if (player.connection != null) player.connection.handleDamageEvent(entity.getId(), source);
        }
    }

    /** Tells every connected player's client that the entity died. */
    public void broadcastEntityDeath(Entity entity, DamageSource source) {
        for (ServerPlayer player : List.copyOf(players)) {
            if (player.connection != null) player.connection.handleEntityDeath(entity.getId(), source);
        }
    }
}
