/*
 * Carries one hit from server to client: the victim's entity id, the damage amount, the wound type
 * and two optional positions. The buffer constructor and write must keep the same field order:
 * varint id, float, enum, then each position as a presence flag plus three doubles. Any mismatch
 * misreads every later field. On the client, handle looks the id up in the receiving player's
 * level and calls BloodEmitter only if it resolves to a living entity, so ids of unloaded or
 * non-living entities are dropped.
 */
package net.mehvahdjukaar.splatter.network;

import java.util.Optional;

import net.mehvahdjukaar.moonlight.api.platform.network.Message;
import net.mehvahdjukaar.splatter.Splatter;
import net.mehvahdjukaar.splatter.client.blood.BloodEmitter;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A living entity took damage; carries the amount, wound type and optional source and hit positions.
 */
public final class ClientBoundBloodHitMessage implements Message {

    /**
     * Pairs the s2c_blood_hit id with the decoder; the cast narrows the buffer for the decoding
     * constructor.
     */
    public static final CustomPacketPayload.TypeAndCodec<RegistryFriendlyByteBuf, ClientBoundBloodHitMessage>
            TYPE = Message.makeType(Splatter.res("s2c_blood_hit"),
            buf -> new ClientBoundBloodHitMessage((RegistryFriendlyByteBuf) buf));

    private final int victimId;
    private final float damage;
    private final WoundType wound;
    /**
     * Null when the damage has no origin point; it is sent as an absent optional.
     */
    @Nullable
    private final Vec3 sourcePos;
    /**
     * Null when no contact point was found.
     */
    @Nullable
    private final Vec3 hitPos;

    public ClientBoundBloodHitMessage(int victimId, float damage, WoundType wound,
                                      @Nullable Vec3 sourcePos, @Nullable Vec3 hitPos) {
        this.victimId = victimId;
        this.damage = damage;
        this.wound = wound;
        this.sourcePos = sourcePos;
        this.hitPos = hitPos;
    }

    public ClientBoundBloodHitMessage(RegistryFriendlyByteBuf buffer) {
        this.victimId = buffer.readVarInt();
        this.damage = buffer.readFloat();
        // Enums go on the wire by ordinal, so reordering WoundType constants breaks decoding
        // between mismatched sides.
        this.wound = buffer.readEnum(WoundType.class);
        // orElse(null) turns an absent optional back into the null these fields allow.
        this.sourcePos = buffer.readOptional(ClientBoundBloodHitMessage::readVec3).orElse(null);
        this.hitPos = buffer.readOptional(ClientBoundBloodHitMessage::readVec3).orElse(null);
    }

    @Override
    public void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeVarInt(this.victimId);
        buffer.writeFloat(this.damage);
        buffer.writeEnum(this.wound);
        buffer.writeOptional(Optional.ofNullable(this.sourcePos),
                ClientBoundBloodHitMessage::writeVec3);
        buffer.writeOptional(Optional.ofNullable(this.hitPos),
                ClientBoundBloodHitMessage::writeVec3);
    }

    private static Vec3 readVec3(FriendlyByteBuf buffer) {
        return new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    }

    /**
     * Full double precision, 24 bytes per position.
     */
    private static void writeVec3(FriendlyByteBuf buffer, Vec3 v) {
        buffer.writeDouble(v.x);
        buffer.writeDouble(v.y);
        buffer.writeDouble(v.z);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE.type();
    }

    @Override
    public void handle(Context context) {
        // The receiving player's level, which is the client world the victim id is resolved in.
        var level = context.getPlayer().level();
        var entity = level.getEntity(this.victimId);
        if (entity instanceof LivingEntity living) {
            BloodEmitter.onEntityHurt(level, living, this.damage, this.wound, this.sourcePos, this.hitPos);
        }
    }
}
