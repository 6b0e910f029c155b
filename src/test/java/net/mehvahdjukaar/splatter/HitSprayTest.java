/*
 * Checks the blood-hit path from server damage to client effects. This covers which remote players
 * receive the s2c_blood_hit payload by distance, and the stains, flying flecks and settled
 * splotches that follow. It also checks the helpers that classify a wound, find the source
 * position and impact point, pick a tier from damage and body size, and encode the hit message.
 * World tests use the shared TestGame and a fresh room; codec and tier-threshold checks call
 * static code directly. The private helpers build damage sources, round-trip a message through its
 * codec and filter a room's particles by class.
 */
package net.mehvahdjukaar.splatter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import net.mehvahdjukaar.splatter.client.blood.BloodTier;
import net.mehvahdjukaar.splatter.client.blood.EntityBloodOverlays;
import net.mehvahdjukaar.splatter.client.particles.BloodFleckParticle;
import net.mehvahdjukaar.splatter.client.particles.BloodSplotchParticle;
import net.mehvahdjukaar.splatter.network.BloodNetwork;
import net.mehvahdjukaar.splatter.network.ClientBoundBloodHitMessage;
import net.mehvahdjukaar.splatter.network.WoundType;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

import org.junit.jupiter.api.Test;

class HitSprayTest {

    @Test
    void hitOnZombieByWallSpraysForPlayersInRange() {
        var game = TestGame.get();
        BlockPos o = TestGame.room();
        double x = o.getX() + 0.5;
        // The stone wall spans x-3 to x+3 and y 1 to 4 at z 5, one and a half blocks behind the
        // zombie.
        game.fill(o.getX() - 3, 1, 5, o.getX() + 3, 4, 5, Blocks.STONE);
        var player = game.join(x, 1, 0.5, true);
        LivingEntity zombie = game.spawn(EntityType.ZOMBIE, x, 1, 3.5);
        // exactly 64 blocks from the victim (67 from the attacker), and just past that
        var near = game.addRemotePlayer(x, 1, 67.5);
        var far = game.addRemotePlayer(x, 1, 67.75);
        game.lookAt(player, zombie.getBoundingBox().getCenter());

        game.attack(player, zombie, 6f);
        // near gets exactly one payload with this id, while far at 64.25 blocks from the victim
        // gets none, so 64 itself must count as in range.
        assertEquals(List.of(Splatter.res("s2c_blood_hit")), near.payloads());
        assertTrue(far.payloads().isEmpty());
        // Before settle, flecks are still in flight and the overlay alpha is already above zero.
        assertFalse(particles(o, BloodFleckParticle.class).isEmpty(), "flecks in flight");
        assertTrue(EntityBloodOverlays.getAlpha(game.onClient(zombie), 0f) > 0f);

        // Settling lets the sprays be painted into stains before they are read.
        game.settle();
        var stains = TestGame.stains(o);
        // zombie: size 0.89, hit for 6
        assertTrue(stains.stream().allMatch(s -> s.radius() == BloodTier.DAMAGE_MEDIUM.radius));
        // At least one stain lies in the wall's row, z 5.
        assertTrue(stains.stream().anyMatch(s -> s.pos().getZ() == 5), "stain on the wall behind");

        // Thirty ticks later no flecks remain, and the splotches sit 0.01 above a block top, so
        // minY mod 1 is 0.01.
        game.tick(30);
        assertTrue(particles(o, BloodFleckParticle.class).isEmpty());
        var splotches = particles(o, BloodSplotchParticle.class);
        assertFalse(splotches.isEmpty());
        for (var p : splotches) assertEquals(0.01, p.getBoundingBox().minY % 1, 1e-6, "on a block top");
    }

    @Test
    void woundTypeSourcePositionAndImpactPoint() {
        var game = TestGame.get();
        LivingEntity attacker = new LivingEntity(EntityType.ZOMBIE, game.server);
        attacker.setPos(0.5, 1, 0.5);
        Arrow arrow = new Arrow(game.server);
        var shot = src(DamageTypes.ARROW, arrow, attacker);
        var melee = src(DamageTypes.MOB_ATTACK, attacker, attacker);
        var fall = src(DamageTypes.FALL, null, null);
        // PIERCE follows from an arrow as the direct entity or from the arrow damage type alone.
        // Melee and fall give SLASH.
        assertEquals(WoundType.PIERCE, WoundType.of(shot));
        assertEquals(WoundType.PIERCE, WoundType.of(src(DamageTypes.GENERIC, arrow, null)));
        assertEquals(WoundType.PIERCE, WoundType.of(src(DamageTypes.ARROW, null, null)));
        assertEquals(WoundType.SLASH, WoundType.of(melee));
        assertEquals(WoundType.SLASH, WoundType.of(fall));

        Vec3 blast = new Vec3(3, 4, 5);
        // An explicit source position wins over the entities. Without one, the causing entity's
        // eye is used; a fall has neither, so the result is null.
        assertEquals(blast, BloodNetwork.sourcePosition(new DamageSource(DamageTypes.GENERIC, arrow, attacker, blast)));
        assertEquals(attacker.getEyePosition(), BloodNetwork.sourcePosition(shot));
        assertNull(BloodNetwork.sourcePosition(fall));

        LivingEntity victim = new LivingEntity(EntityType.ZOMBIE, game.server);
        // The victim stands three blocks along +z from the attacker, whose default yaw of 0 faces
        // +z.
        victim.setPos(0.5, 1, 3.5);
        double face = victim.getBoundingBox().minZ;
        // looking along +z at eye height: the ray enters the near face there
        Vec3 hit = BloodNetwork.impactPoint(victim, melee);
        assertEquals(face, hit.z, 1e-6);
        assertEquals(attacker.getEyePosition().y, hit.y, 1e-6);
        assertNull(BloodNetwork.impactPoint(victim, fall));
        // A zombie box is 0.6 wide, so at z 3.5 it spans 3.2 to 3.8. An arrow at 3.4 is inside,
        // and its own position is the impact point.
        arrow.setPos(0.5, 2, 3.4);
        assertEquals(arrow.position(), BloodNetwork.impactPoint(victim, shot));
        // an arrow outside lands on the face towards the centre, wherever the shooter looks
        attacker.setYRot(180);
        assertNull(BloodNetwork.impactPoint(victim, melee));
        // This arrow sits at the attacker's z, outside the box, yet still lands on the near face.
        arrow.setPos(0.5, 2, 0.5);
        assertEquals(face, BloodNetwork.impactPoint(victim, shot).z, 1e-6);
    }

    @Test
    void tierByDamageAndBodySize() {
        // forHit takes damage and body size: 4 on size 2 is medium and 7 is large. A size of 0.55
        // caps even 20 damage at medium, while 0.85 allows large.
        assertEquals(BloodTier.DAMAGE_MEDIUM, BloodTier.forHit(4f, 2f));
        assertEquals(BloodTier.DAMAGE_LARGE, BloodTier.forHit(7f, 2f));
        assertEquals(BloodTier.DAMAGE_MEDIUM, BloodTier.forHit(20f, 0.55f));
        assertEquals(BloodTier.DAMAGE_LARGE, BloodTier.forHit(20f, 0.85f));

        // a chicken (cube root of its hitbox volume: 0.48) bleeds small, however hard the hit
        var game = TestGame.get();
        BlockPos o = TestGame.room();
        // The player joins three blocks away so the client sees the chicken bleed.
        game.join(o.getX() + 3.5, 1, 0.5, true);
        LivingEntity chicken = game.spawn(EntityType.CHICKEN, o.getX() + 0.5, 1, 0.5);
        game.hurt(chicken, src(DamageTypes.GENERIC, null, null), 10f);
        game.settle();
        var stains = TestGame.stains(o);
        assertFalse(stains.isEmpty());
        assertTrue(stains.stream().allMatch(s -> s.radius() == BloodTier.DAMAGE_SMALL.radius));
    }

    @Test
    void messageRoundTripsThroughItsCodec() {
        byte[] full = roundTrip(new ClientBoundBloodHitMessage(300, 6.5f, WoundType.PIERCE, new Vec3(1, 2, 3), new Vec3(4, 5, 6)));
        roundTrip(new ClientBoundBloodHitMessage(7, 1f, WoundType.SLASH, null, new Vec3(-1, 0.25, 9)));
        byte[] none = roundTrip(new ClientBoundBloodHitMessage(300, 6.5f, WoundType.PIERCE, null, null));
        // Two vectors of three 8-byte doubles make 48 bytes, so a null vector adds nothing beyond
        // the presence marker both encodings carry.
        assertEquals(48, full.length - none.length, "a null vector is a flag only");
    }

    @Test
    void bloodlessMobsZeroDamageAndClientLevelsGiveNothing() {
        var game = TestGame.get();
        BlockPos o = TestGame.room();
        double x = o.getX() + 0.5;
        var player = game.join(x, 1, 0.5, true);
        var remote = game.addRemotePlayer(x, 1, 10);
        // The skeleton horse's hit must send nothing.
        game.attack(player, game.spawn(EntityType.SKELETON_HORSE, x - 2, 1, 3), 5f); // by the entity tag
        LivingEntity zombie = game.spawn(EntityType.ZOMBIE, x + 2, 1, 3);
        var melee = src(DamageTypes.MOB_ATTACK, player, player);
        // Zero damage on the server zombie must send nothing either.
        NeoForge.EVENT_BUS.post(new LivingDamageEvent(zombie, melee, 0f));
        // Posting the event for the client-side copy of the zombie must also send nothing.
        NeoForge.EVENT_BUS.post(new LivingDamageEvent(game.onClient(zombie), melee, 5f));
        // Covers all three cases above: none of them may reach the remote player.
        assertTrue(remote.payloads().isEmpty(), remote.payloads()::toString);

        // by the client setting: the server still sends, the client sprays nothing
        LivingEntity cow = game.spawn(EntityType.COW, x, 1, 3);
        TestGame.withConfig("[general]\nbloodless_entities = [\"minecraft:cow\"]\n", () -> {
            game.attack(player, cow, 5f);
            game.settle();
        });
        // The cow hit still sends exactly one payload, but the client setting suppresses stains
        // and flecks.
        assertEquals(1, remote.payloads().size());
        assertTrue(TestGame.stains(o).isEmpty());
        assertTrue(particles(o, BloodFleckParticle.class).isEmpty());
        game.attack(player, cow, 5f); // the setting back at its default: the cow bleeds
        game.settle();
        assertFalse(TestGame.stains(o).isEmpty());
    }

    private static DamageSource src(DamageType type, Entity direct, Entity causing) {
        return new DamageSource(type, direct, causing);
    }

    /**
     * Encodes, then re-encodes the decoded copy and compares the bytes, which catches any field
     * lost or changed by the codec.
     */
    private static byte[] roundTrip(ClientBoundBloodHitMessage message) {
        var codec = ClientBoundBloodHitMessage.TYPE.codec();
        var raw = Unpooled.buffer();
        var again = Unpooled.buffer();
        var buf = new RegistryFriendlyByteBuf(raw);
        codec.encode(buf, message);
        // getBytes copies the readable bytes without moving the reader index, so decode still
        // starts at the beginning.
        byte[] bytes = ByteBufUtil.getBytes(raw);
        codec.encode(new RegistryFriendlyByteBuf(again), codec.decode(buf));
        // buf wraps raw, so decode consumed raw; nothing left over shows the decoder read exactly
        // what the encoder wrote.
        assertEquals(0, raw.readableBytes());
        assertArrayEquals(bytes, ByteBufUtil.getBytes(again));
        return bytes;
    }

    private static List<Particle> particles(BlockPos room, Class<? extends Particle> type) {
        // Uses isInstance, so subclasses of the given particle class also match.
        return TestGame.particles(room).stream().filter(type::isInstance).toList();
    }
}
