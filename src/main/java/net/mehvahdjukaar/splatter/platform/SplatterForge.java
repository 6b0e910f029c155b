/*
 * Runs common init, then registers listeners. Server damage reaches BloodNetwork through
 * LivingDamageEvent on every physical side. The remaining listeners are only registered on a
 * physical client. Client-side deaths start blood effects and decals are drawn after the weather
 * stage. The decal atlas and gib particle group are registered on the mod bus, and in a dev
 * environment right-clicking a ghast tear sprays test blood.
 */
package net.mehvahdjukaar.splatter.platform;

import net.mehvahdjukaar.moonlight.api.platform.PlatHelper;
import net.mehvahdjukaar.splatter.Splatter;
import net.mehvahdjukaar.splatter.client.blood.BloodEmitter;
import net.mehvahdjukaar.splatter.client.decal.DecalAtlas;
import net.mehvahdjukaar.splatter.client.decal.DecalRenderer;
import net.mehvahdjukaar.splatter.client.gibs.GibParticleGroup;
import net.mehvahdjukaar.splatter.network.BloodNetwork;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterParticleGroupsEvent;
import net.neoforged.neoforge.client.event.RegisterTextureAtlasesEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@Mod("splatter")
public class SplatterForge {

    public SplatterForge(IEventBus bus) {
        Splatter.commonInit();

        // The health damage is passed as the amount, so a zero value makes onServerDamage return
        // early. If the event fires in a level that is not a ServerLevel, onServerDamage also
        // returns without sending.
        NeoForge.EVENT_BUS.addListener((LivingDamageEvent event) ->
                BloodNetwork.onServerDamage(event.getEntity(), event.getSource(), event.getHealthDamage()));

        // The listeners below reference client rendering and blood classes, so they are only
        // registered on a physical client.
        if (PlatHelper.getPhysicalSide().isClient()) {
            NeoForge.EVENT_BUS.addListener((LivingDeathEvent event) -> {
                var victim = event.getEntity();
                // A physical client can also host the integrated server, so this keeps effects to
                // deaths seen in the client's own level.
                if (victim.level().isClientSide()) {
                    BloodEmitter.onEntityDeath(victim);
                }
            });

            // The camera's cull frustum is handed over so decals outside the view can be skipped.
            NeoForge.EVENT_BUS.addListener((RenderLevelStageEvent.AfterWeather event) -> {
                DecalRenderer.render(event.getPoseStack(),
                        event.getLevelRenderState().cameraRenderState.cullFrustum);
            });
            // dev-only: right-clicking a ghast tear sprays blood
            if(PlatHelper.isDev()){
                NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickItem event) -> {
                    if (event.getLevel().isClientSide() && event.getItemStack().is(Items.GHAST_TEAR)) {
                        BloodEmitter.debugSpray(event.getEntity());
                        // Cancelling stops the tear's normal right-click use.
                        event.setCanceled(true);
                    }
                });
            }
            // Atlas and particle group registration go on the mod bus passed to the constructor,
            // not on NeoForge.EVENT_BUS.
            bus.addListener((RegisterTextureAtlasesEvent event)-> {
                event.register(DecalAtlas.ATLAS_CONFIG);
            });
            bus.addListener((RegisterParticleGroupsEvent event)-> {

                event.register(GibParticleGroup.RENDER_TYPE, GibParticleGroup::new);
            });
        }
    }
}
