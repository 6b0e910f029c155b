package net.mehvahdjukaar.splatter.client.blood;

import net.mehvahdjukaar.splatter.client.decal.DecalStore;
import net.mehvahdjukaar.splatter.client.gibs.GibEmitter;
import net.mehvahdjukaar.splatter.configs.ClientConfigs;
import net.mehvahdjukaar.splatter.math.Rng;
import net.mehvahdjukaar.splatter.network.WoundType;
import net.mehvahdjukaar.splatter.reg.ModParticles;
import net.mehvahdjukaar.splatter.reg.ModTags;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side blood for hits and deaths: the overlay on the victim, a stain sprayed onto the blocks
 * behind the wound, flecks thrown along the spray, and on death a pool under the body plus gibs.
 */
public final class BloodEmitter {

    private static final Vec3 DOWN = new Vec3(0, -1, 0);

    /** Damage that throws the base fleck count; more damage throws more, up to MAX_FLECK_SCALE times. */
    private static final float FLECK_DAMAGE_UNIT = 4f;
    private static final float MAX_FLECK_SCALE = 3f;
    /** ± fraction the fleck count and each fleck's speed are jittered by. */
    private static final double COUNT_JITTER = 0.3;
    private static final double SPEED_JITTER = 0.35;
    /** Gaussian spread of fleck directions around the spray axis: a piercing jet, a slashing fan. */
    private static final double PIERCE_SCATTER = 0.2;
    private static final double SLASH_SCATTER = 0.45;

    /** Without a source, sprays lean this much outward for every block they fall. */
    private static final double UNDIRECTED_OUTWARD = 0.6;

    /** What the debug spray counts as: a medium hit. */
    private static final float DEBUG_DAMAGE = 6f;

    private BloodEmitter() {
    }

    /**
     * A hit on {@code victim}. {@code sourcePos} is where the blow came from and {@code hitPos} where
     * it landed on the hitbox; either may be unknown.
     */
    public static void onEntityHurt(Level level, LivingEntity victim, float damage, WoundType wound,
                                    @Nullable Vec3 sourcePos, @Nullable Vec3 hitPos) {
        // Decals and particles live on the client only; the client list can silence more mobs
        // than the server's tag did.
        if (!level.isClientSide() || isBloodless(victim)) return;
        EntityBloodOverlays.addBlood(victim, damage);

        Vec3 center = victim.getBoundingBox().getCenter();
        Vec3 impact = hitPos != null ? hitPos : center;
        spray(level, impact, sprayDirection(level.getRandom(), center, impact, sourcePos),
                damage, bodySize(victim), wound);
    }

    /** A death: a pool cast straight down from the middle of the body, and the gib burst. */
    public static void onEntityDeath(LivingEntity entity) {
        Level level = entity.level();
        if (isBloodless(entity)) return;
        Vec3 center = entity.getBoundingBox().getCenter();
        float bodySize = bodySize(entity);
        BloodTier tier = BloodTier.forDeath(bodySize);
        DecalStore.add(BloodDecalType.INSTANCE, level, center, DOWN, tier.radius, tier.depth,
                BloodTextures.random(tier, level.getRandom()));
        GibEmitter.onDeath(level, center, bodySize);
    }

    /** Dev aid: a hit-like spray from the player's eye along the look direction. */
    public static void debugSpray(Player player) {
        spray(player.level(), player.getEyePosition(), player.getViewVector(1),
                DEBUG_DAMAGE, bodySize(player), WoundType.SLASH);
    }

    public static boolean isBloodless(LivingEntity entity) {
        if (ModTags.isBloodless(entity)) return true;
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return ClientConfigs.BLOODLESS_ENTITIES.get().contains(id);
    }

    /** Cube root of the hitbox volume, times the configured scale. */
    private static float bodySize(LivingEntity entity) {
        double volume = entity.getBbWidth() * entity.getBbHeight() * entity.getBbWidth();
        return (float) (Math.cbrt(volume) * ClientConfigs.BODY_SIZE_SCALE.get());
    }

    /** Away from the source through the impact; without one, downward and out of the body. */
    private static Vec3 sprayDirection(RandomSource random, Vec3 center, Vec3 impact, @Nullable Vec3 sourcePos) {
        if (sourcePos != null) {
            Vec3 away = impact.subtract(sourcePos);
            if (away.lengthSqr() > 1.0E-8) return away.normalize();
        }
        Vec3 out = new Vec3(impact.x - center.x, 0, impact.z - center.z);
        if (out.lengthSqr() < 1.0E-8) {
            // Hit dead centre: any horizontal heading will do.
            double angle = random.nextDouble() * Math.PI * 2;
            out = new Vec3(Math.cos(angle), 0, Math.sin(angle));
        }
        return out.normalize().scale(UNDIRECTED_OUTWARD).add(DOWN).normalize();
    }

    /** The stain and flecks of one hit, sprayed from {@code origin} along the unit {@code dir}. */
    private static void spray(Level level, Vec3 origin, Vec3 dir, float damage, float bodySize, WoundType wound) {
        RandomSource random = level.getRandom();
        BloodTier tier = BloodTier.forHit(damage, bodySize);
        DecalStore.add(BloodDecalType.INSTANCE, level, origin, dir, tier.radius, tier.depth,
                BloodTextures.random(tier, random));

        // Example: a base of 14 with 8 damage gives 28 flecks, jittered to 20..36.
        float scale = Mth.clamp(damage / FLECK_DAMAGE_UNIT, 1f, MAX_FLECK_SCALE);
        int count = (int) Math.round(ClientConfigs.FLECK_COUNT.get() * scale * Rng.vary(random, COUNT_JITTER));
        double spread = ClientConfigs.FLECK_SPREAD.get();
        double speed = ClientConfigs.FLECK_SPEED.get();
        double scatter = wound == WoundType.PIERCE ? PIERCE_SCATTER : SLASH_SCATTER;
        for (int i = 0; i < count; i++) {
            Vec3 start = Rng.scatter(random, origin, spread);
            // Scattering the unit axis and renormalising keeps flecks in a cone around it.
            Vec3 heading = Rng.scatter(random, dir, scatter).normalize();
            Vec3 v = heading.scale(speed * Rng.vary(random, SPEED_JITTER));
            level.addParticle(ModParticles.BLOOD_FLECK.get(), start.x, start.y, start.z, v.x, v.y, v.z);
        }
    }
}
