/*
 * Sets up the mod on NeoForge: common setup runs first, then a damage listener forwards each hit
 * to the blood network. Only on a physical client does it also hook entity deaths, decal drawing
 * and a dev-only spray tool. A mod-bus handler puts the blood overlay on player skins and on the
 * renderers of entity types with default attributes.
 */
package net.mehvahdjukaar.splatter.platform;

import net.mehvahdjukaar.moonlight.api.platform.PlatHelper;
import net.mehvahdjukaar.splatter.BloodMod;
import net.mehvahdjukaar.splatter.client.blood.BloodEmitter;
import net.mehvahdjukaar.splatter.client.blood.BloodOverlayLayer;
import net.mehvahdjukaar.splatter.client.decal.DecalSystem;
import net.mehvahdjukaar.splatter.network.BloodNetwork;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@Mod("splatter")
public class BloodModForge {

    public BloodModForge(IEventBus bus) {

        BloodMod.commonInit();

        // The Post damage event carries the final amount after reductions, and this listener is
        // added on both physical sides.
        NeoForge.EVENT_BUS.addListener((LivingDamageEvent.Post e) -> BloodNetwork.onServerDamage(e.getEntity(),
                e.getSource(), e.getNewDamage()));

        // Everything inside uses client-only rendering and emitter classes, so a dedicated server
        // must not register it.
        if (PlatHelper.getPhysicalSide().isClient()) {


            NeoForge.EVENT_BUS.addListener((LivingDeathEvent e) -> {
                var entity = e.getEntity();
                // An integrated server fires death events for its own level too, so this keeps the
                // emitter to the client's copy.
                if (entity.level().isClientSide) {
                    BloodEmitter.onEntityDeath(entity);
                }
            });

            NeoForge.EVENT_BUS.addListener((RenderLevelStageEvent e) -> {
                // The event fires once for each render stage, so the filter draws decals once a
                // frame, after weather.
                if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_WEATHER) {
                    DecalSystem.render(e.getPoseStack(), e.getFrustum());
                }
            });


            if (PlatHelper.isDev()) {
                NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickBlock e) -> {
                    // Right-clicking a block with a ghast tear sprays blood from the player, and
                    // cancelling stops the normal block use.
                    if (e.getLevel().isClientSide && e.getItemStack().is(Items.GHAST_TEAR)) {
                        BloodEmitter.debugSpray(e.getEntity());
                        e.setCanceled(true);
                    }
                });
            }
            // AddLayers is posted on the mod bus, so it goes on the bus passed in, not
            // NeoForge.EVENT_BUS.
            bus.addListener(BloodModForge::onAddLayers);
        }
    }

    private static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // Each player skin has its own renderer, so each one gets its own overlay layer.
        event.getSkins().forEach(s -> {
            EntityRenderer<?, ?> r = event.getSkin(s);
            if (r instanceof LivingEntityRenderer<?, ?, ?> le) {
                le.addLayer(new BloodOverlayLayer<>((LivingEntityRenderer) le));
            }
        });
        //entities with default attributes
        var allRenderers = BuiltInRegistries.ENTITY_TYPE.stream()
                .filter(DefaultAttributes::hasSupplier)
                .filter(e -> e != EntityType.ENDER_DRAGON)
                .map(e -> (EntityType<? extends LivingEntity>) e);

        // A type with no renderer yields null, which fails instanceof and is skipped, like
        // non-living renderers.
        allRenderers.forEach(s -> {
            EntityRenderer<?, ?> r = event.getRenderer(s);
            if (r instanceof LivingEntityRenderer<?, ?, ?> le) {
                le.addLayer(new BloodOverlayLayer<>((LivingEntityRenderer) le));
            }
        });
    }


}
