// Stand-in for NeoForge's atlas registration event (host API used by the mod): mod-bus event adding atlases to the atlas manager.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.resources.model.sprite.AtlasManager;
import net.neoforged.bus.api.Event;

public class RegisterTextureAtlasesEvent extends Event {
    private final AtlasManager atlases;

    public RegisterTextureAtlasesEvent(AtlasManager atlases) {
        this.atlases = atlases;
    }

    /** The atlas is built from its definition at the next resource reload. */
    public void register(AtlasManager.AtlasConfig config) {
        atlases.register(config);
    }
}
