/*
 * Declares the texture path, atlas id and atlas config for decal sprites, and looks sprites up by
 * id in that atlas through the client's atlas manager.
 */
package net.mehvahdjukaar.splatter.client.decal;

import net.mehvahdjukaar.splatter.Splatter;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.AtlasManager;
import net.minecraft.resources.Identifier;

/**
 * The texture atlas that decal sprites are stitched into.
 */
public final class DecalAtlas {
    public static final Identifier ATLAS_TEXTURE = Splatter.res("textures/atlas/decals.png");
    private static final Identifier ATLAS_ID = Splatter.res("decals");

    public static final AtlasManager.AtlasConfig ATLAS_CONFIG =
            new AtlasManager.AtlasConfig(ATLAS_TEXTURE, ATLAS_ID, true);

    private DecalAtlas() {}

    public static TextureAtlasSprite sprite(Identifier id) {
        // The lookup goes through ATLAS_ID, not ATLAS_TEXTURE, and `getAtlasOrThrow` throws if no
        // atlas is loaded under that id.
        return Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(ATLAS_ID).getSprite(id);
    }
}
