package net.mehvahdjukaar.splatter.example;

import java.util.Map;
import java.util.TreeMap;

import net.mehvahdjukaar.moonlight.api.platform.network.NetworkHelper;
import net.mehvahdjukaar.splatter.client.blood.EntityBloodOverlays;
import net.mehvahdjukaar.splatter.client.decal.DecalStore;
import net.mehvahdjukaar.splatter.client.decal.DecalTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.StandInGame;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.DrawLog;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;

/**
 * The host's part and no more: a small stone room, a player, a zombie by the wall and a cow, a hit and a death,
 * then ticks and frames; prints what the mod did.
 */
public final class ExampleScene {

    public static void main(String[] args) {
        StandInGame game = StandInGame.boot(args);
        // A null client marks a dedicated server, which has no decals or particles to show.
        if (game.minecraft == null) {
            System.out.println("dedicated server: particle types " + BuiltInRegistries.PARTICLE_TYPE.keySet()
                    + ", channels " + NetworkHelper.channels() + ", decal types " + DecalTypeRegistry.all());
            return;
        }
        // floor y=0, back wall at z=6, ceiling y=5
        game.fill(-4, 0, -4, 4, 0, 6, Blocks.STONE);
        game.fill(-4, 1, 6, 4, 4, 6, Blocks.STONE);
        game.fill(-4, 5, -4, 4, 5, 6, Blocks.STONE);
        var player = game.join(0.5, 1, 2.5, true);
        // The zombie stands just in front of the wall at z=6, which lies along the player's line
        // of attack.
        LivingEntity zombie = game.spawn(EntityType.ZOMBIE, 0.5, 1, 5.2);
        LivingEntity cow = game.spawn(EntityType.COW, -2.5, 1, 3.5);
        game.lookAt(player, zombie.getBoundingBox().getCenter());

        game.attack(player, zombie, 6f);
        game.settle();
        report(game, "after the hit on the zombie", zombie);

        // 25 damage is more than a cow's health, so this blow is a death.
        game.attack(player, cow, 25f);
        game.settle();
        game.tick(5);
        report(game, "after the cow's death", cow);

        game.tick(40);
        game.settle();
        report(game, "40 ticks later", zombie);
    }

    private static void report(StandInGame game, String when, LivingEntity mob) {
        Minecraft mc = game.minecraft;
        game.frame(0f);
        // Slot 0 counts live stains and slot 1 their polygons; an array lets the lambda add to
        // them.
        int[] stains = new int[2];
        DecalStore.forEachAlive(game.client, game.client.getGameTime(), s -> {
            stains[0]++;
            stains[1] += s.polys().size();
        });
        Map<String, Integer> particles = new TreeMap<>();
        // The TreeMap sorts the particle class names, and merge adds one for each particle.
        for (Particle p : mc.particleEngine.particles()) particles.merge(p.getClass().getSimpleName(), 1, Integer::sum);
        System.out.println("== " + when);
        System.out.printf("stains: %d (%d polygons)%n", stains[0], stains[1]);
        System.out.println("particles: " + particles);
        // The alpha is read from the mob's client-side copy at partial tick 0.
        System.out.printf("%s overlay alpha: %.2f%n", mob.getType().id(), EntityBloodOverlays.getAlpha(game.onClient(mob), 0f));
        System.out.println("drawn:\n" + DrawLog.summary());
    }
}
