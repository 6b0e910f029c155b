// Stand-in for the host's particle sprite set (host API used by the mod): the sprites a particle json lists.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

public interface SpriteSet {
    TextureAtlasSprite get(RandomSource random);

    /** The sprite for this point of a particle's life, stepping through the set in order. */
    TextureAtlasSprite get(int age, int lifetime);

    TextureAtlasSprite first();
}
