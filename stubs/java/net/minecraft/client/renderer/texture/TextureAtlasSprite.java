// Stand-in for the host's atlas sprite (host API used by the mod): a packed texture's place in its atlas as uvs.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class TextureAtlasSprite {
    private final Identifier atlasLocation;
    private final SpriteContents contents;
    private final float u0, u1, v0, v1;

    TextureAtlasSprite(Identifier atlasLocation, SpriteContents contents, int x, int y, int atlasWidth, int atlasHeight) {
        this.atlasLocation = atlasLocation;
        this.contents = contents;
        this.u0 = (float) x / atlasWidth;
        this.u1 = (float) (x + contents.width()) / atlasWidth;
        this.v0 = (float) y / atlasHeight;
        this.v1 = (float) (y + contents.height()) / atlasHeight;
    }

    public SpriteContents contents() {
        return contents;
    }

    public Identifier atlasLocation() {
        return atlasLocation;
    }

    public float getU0() {
        return u0;
    }

    public float getU1() {
        return u1;
    }

    public float getV0() {
        return v0;
    }

    public float getV1() {
        return v1;
    }

    /** Atlas u at a fraction 0..1 across the sprite. */
    public float getU(float t) {
        return u0 + (u1 - u0) * t;
    }

    /** Atlas v at a fraction 0..1 down the sprite. */
    public float getV(float t) {
        return v0 + (v1 - v0) * t;
    }

    @Override
    public String toString() {
        return "Sprite[" + contents.name() + " in " + atlasLocation + "]";
    }
}
