/*
 * Hits zombies and reads the alpha of the vertices drawn with the blood overlay render type in the
 * next frame. The tests check how alpha rises with each hit, fades over the configured linger
 * time, saturates at 255, and is gone when the overlay is disabled. The fields are built per test
 * instance, so each test gets its own room and player three blocks south of the zombies.
 */
package net.mehvahdjukaar.splatter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.mehvahdjukaar.splatter.client.blood.BloodOverlayRenderTypes;
import net.minecraft.client.main.StandInGame;
import net.minecraft.client.renderer.DrawLog;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

/** Wounded mobs are drawn once more with the blood overlay, as opaque as they are bloody. */
class OverlayTest {
    private final StandInGame game = TestGame.get();
    private final BlockPos room = TestGame.room();
    private final ServerPlayer player = game.join(room.getX() + 0.5, 1, -2.5, true);

    private LivingEntity zombie(double dx) {
        LivingEntity mob = game.spawn(EntityType.ZOMBIE, room.getX() + 0.5 + dx, 1, 0.5);
        game.lookAt(player, mob.getBoundingBox().getCenter());
        return mob;
    }

    /** Alphas of the overlay vertices drawn this frame within 6 blocks of the camera (this room). */
    private List<Integer> overlayAlphas() {
        game.frame(0f);
        // Guards that the looked-up render type is the mod's overlay type.
        assertTrue(BloodOverlayRenderTypes.bloodOverlay(64, 64).name().startsWith("splatter_entity_overlay"));
        return DrawLog.vertices(BloodOverlayRenderTypes.bloodOverlay(64, 64)).stream()
                .filter(v -> v.x() * v.x() + v.z() * v.z() < 36).map(v -> v.color() >>> 24).toList();
    }

    private int alpha() {
        List<Integer> alphas = overlayAlphas();
        // A zombie model is six faces of four vertices each, all drawn with one alpha.
        assertEquals(24, alphas.size(), "the model's six faces drawn once more");
        assertEquals(1, alphas.stream().distinct().count());
        return alphas.get(0);
    }

    @Test
    void hitsRaiseTheOverlayAndItFadesOverTheLingerTime() {
        TestGame.withConfig("[entity_overlay]\nlinger_ticks = 40\n", () -> {
            LivingEntity zombie = zombie(0);
            assertEquals(List.of(), overlayAlphas(), "an unhurt mob draws none");
            game.attack(player, zombie, 2f);
            int first = alpha();
            // One 2-damage hit gives 0.48, or about 122 out of 255; a second doubles it to 0.96.
            assertEquals(Math.round(0.48f * 255), first, 1);
            game.attack(player, zombie, 2f);
            int second = alpha();
            assertEquals(Math.round(0.96f * 255), second, 1);
            game.tick(20);
            // At linger 40 the fade is 0.025 per tick: 0.96 − 20 × 0.025 = 0.46.
            assertEquals(Math.round(0.46f * 255), alpha(), 1);
            game.tick(18);
            assertTrue(alpha() < 10);
            game.tick(1);
            assertEquals(List.of(), overlayAlphas(), "0.96 fades out in 38.4 ticks at linger 40");
        });
    }

    @Test
    void stackedHitsSaturateAndTheSettingOffDrawsNone() {
        LivingEntity zombie = zombie(1);
        // Three 5-damage hits push the alpha past full, and it stays capped at 255.
        for (int i = 0; i < 3; i++) game.attack(player, zombie, 5f);
        assertEquals(255, alpha());
        TestGame.withConfig("[entity_overlay]\nenabled = false\n", () -> {
            game.attack(player, zombie, 2f);
            assertEquals(List.of(), overlayAlphas());
        });
    }
}
