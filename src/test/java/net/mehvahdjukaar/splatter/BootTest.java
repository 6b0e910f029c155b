/*
 * Checks registration from two sides. The shared in-process client game must expose the mod's
 * particle types, its hit channel, the blood decal type, the decal pipeline, a working fleck
 * provider and the render-state mixin. A separate dedicated-server process is judged only by the
 * text it prints. That text must show the common registrations, an empty decal type list, no splat
 * textures, and hit payloads that reach players only within range.
 */
package net.mehvahdjukaar.splatter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mehvahdjukaar.moonlight.api.platform.ClientHelper;
import net.mehvahdjukaar.moonlight.api.platform.network.NetworkHelper;
import net.mehvahdjukaar.splatter.client.blood.BloodDecalType;
import net.mehvahdjukaar.splatter.client.blood.BloodyRenderState;
import net.mehvahdjukaar.splatter.client.decal.DecalRenderTypes;
import net.mehvahdjukaar.splatter.client.decal.DecalTypeRegistry;
import net.mehvahdjukaar.splatter.client.particles.BloodFleckParticle;
import net.mehvahdjukaar.splatter.example.ExampleScene;
import net.mehvahdjukaar.splatter.reg.ModParticles;
import net.minecraft.client.main.StandInGame;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.Test;

class BootTest {

    @Test
    void clientStartRegistersEveryPart() {
        var game = TestGame.get();
        assertTrue(ModList.get().isLoaded("splatter"));
        // Each name is resolved in the mod's namespace through Splatter.res, and it doubles as the
        // failure message so a missing type is named.
        for (String p : new String[]{"ceiling_drip", "blood_splotch", "blood_fleck", "gib"}) {
            assertTrue(BuiltInRegistries.PARTICLE_TYPE.get(Splatter.res(p)).isPresent(), p);
        }
        assertTrue(NetworkHelper.channels().contains(Splatter.res("s2c_blood_hit")));
        assertTrue(DecalTypeRegistry.all().contains(BloodDecalType.INSTANCE));
        assertTrue(ClientHelper.renderPipelines().contains(DecalRenderTypes.DECAL_QUADS_PIPELINE));
        // the provider is registered: the engine makes flecks
        assertInstanceOf(BloodFleckParticle.class,
                game.minecraft.particleEngine.createParticle(ModParticles.BLOOD_FLECK.get(), 0, 5, 0, 0, 0, 0));
        // the render state mixin is applied
        assertInstanceOf(BloodyRenderState.class, new LivingEntityRenderState());
    }

    @Test
    void dedicatedServerRegistersTheCommonPartOnly() {
        // The scene runs in its own process with these arguments, and every assertion below
        // matches text found in the output it returns.
        String out = TestGame.launch("--server", "--gameDir", "target/test-run-server", ServerHitScene.class.getName());
        assertTrue(out.contains("splatter:blood_fleck"), out);
        assertTrue(out.contains("channels [splatter:s2c_blood_hit]"), out);
        assertTrue(out.contains("decal types []"), out);
        assertFalse(out.contains("loaded splat textures"), out);
        // the hit reaches the remote players within 64 blocks of the cow; the skeleton horse sends nothing
        assertTrue(out.contains("payloads at 10, 63, 65 blocks: 1, 1, 0"), out);
    }

    /** Run in a dedicated-server JVM: the example's report, then a cow and a skeleton horse hurt near remote players. */
    public static final class ServerHitScene {
        public static void main(String[] args) {
            // The example's report is printed first, ahead of the payload line, in the same output
            // the test searches.
            ExampleScene.main(args);
            StandInGame game = StandInGame.boot(args);
            // The players stand on the mobs' x and y, so their distances to the hurt mobs at z 0
            // are exactly 10, 63 and 65 blocks, on both sides of the 64-block limit the test
            // expects.
            var near = game.addRemotePlayer(0.5, 1, 10);
            var edge = game.addRemotePlayer(0.5, 1, 63);
            var far = game.addRemotePlayer(0.5, 1, 65);
            // A damage source with no causing or direct entity, so the hits have no attacker.
            DamageSource generic = new DamageSource(DamageTypes.GENERIC, null, null);
            game.hurt(game.spawn(EntityType.SKELETON_HORSE, 0.5, 1, 0), generic, 3f);
            game.hurt(game.spawn(EntityType.COW, 0.5, 1, 0), generic, 3f);
            // Each count covers both hits, so the expected "1, 1, 0" means the cow sent one
            // payload to each player in range and the horse added none.
            System.out.println("payloads at 10, 63, 65 blocks: " + near.payloads().size() + ", "
                    + edge.payloads().size() + ", " + far.payloads().size());
        }
    }
}
