/*
 * Wires up the client side of the blood effects: init registers the blood decal type at once and
 * hands three callbacks to the platform helper, one that binds a provider to each of the four
 * particle types, one that registers the three render pipelines used by decals and the blood
 * overlay, and a reload listener built from BloodTextures under the id blood_textures. The
 * particle and pipeline methods are private and reach the platform only through those callbacks.
 */
package net.mehvahdjukaar.splatter.reg;

import net.mehvahdjukaar.moonlight.api.platform.ClientHelper;
import net.mehvahdjukaar.splatter.Splatter;
import net.mehvahdjukaar.splatter.client.blood.BloodDecalType;
import net.mehvahdjukaar.splatter.client.blood.BloodOverlayRenderTypes;
import net.mehvahdjukaar.splatter.client.blood.BloodTextures;
import net.mehvahdjukaar.splatter.client.decal.DecalRenderTypes;
import net.mehvahdjukaar.splatter.client.decal.DecalTypeRegistry;
import net.mehvahdjukaar.splatter.client.gibs.GibParticle;
import net.mehvahdjukaar.splatter.client.particles.BloodCeilingDripParticle;
import net.mehvahdjukaar.splatter.client.particles.BloodFleckParticle;
import net.mehvahdjukaar.splatter.client.particles.BloodSplotchParticle;
import net.mehvahdjukaar.splatter.client.particles.SimpleParticleProvider;

public final class ClientRegistry {

    public static void init() {
        DecalTypeRegistry.register(BloodDecalType.INSTANCE);

        ClientHelper.addParticleRegistration(ClientRegistry::registerParticles);
        ClientHelper.addRenderPipelineRegistration(ClientRegistry::registerPipelines);
        ClientHelper.addClientReloadListener(BloodTextures::new, Splatter.res("blood_textures"));
    }

    private static void registerParticles(ClientHelper.ParticleEvent event) {
        // drips and splotches ignore the spawn velocity
        event.register(ModParticles.CEILING_DRIP.get(), sprites -> new SimpleParticleProvider(sprites,
                (level, sprite, x, y, z, vx, vy, vz) -> new BloodCeilingDripParticle(level, sprite, x, y, z)));
        event.register(ModParticles.BLOOD_SPLOTCH.get(), sprites -> new SimpleParticleProvider(sprites,
                (level, sprite, x, y, z, vx, vy, vz) -> new BloodSplotchParticle(level, sprite, x, y, z)));
        // Fleck particles take the constructor reference directly, so unlike drips and splotches
        // they receive the spawn velocity.
        event.register(ModParticles.BLOOD_FLECK.get(), sprites -> new SimpleParticleProvider(sprites, BloodFleckParticle::new));
        // Gibs use their own provider rather than SimpleParticleProvider, since their type carries
        // GibParticleOption data.
        event.register(ModParticles.GIB.get(), GibParticle.Provider::new);
    }

    private static void registerPipelines(ClientHelper.RenderPipelineEvent event) {
        event.register(DecalRenderTypes.DECAL_QUADS_PIPELINE);
        event.register(DecalRenderTypes.DECAL_TRIS_PIPELINE);
        event.register(BloodOverlayRenderTypes.PIPELINE);
    }
}
