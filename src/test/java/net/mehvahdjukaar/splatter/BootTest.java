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
import net.mehvahdjukaar.splatter.reg.ModParticles;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.Test;

class BootTest {

    @Test
    void clientStartRegistersEveryPart() {
        var game = TestGame.get();
        assertTrue(ModList.get().isLoaded("splatter"));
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
        String out = TestGame.launch("--server", "--gameDir", "target/test-run-server",
                "net.mehvahdjukaar.splatter.example.ExampleScene");
        assertTrue(out.contains("splatter:blood_fleck"), out);
        assertTrue(out.contains("channels [splatter:s2c_blood_hit]"), out);
        assertTrue(out.contains("decal types []"), out);
        assertFalse(out.contains("loaded splat textures"), out);
    }
}
