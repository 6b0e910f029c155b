// Stand-in for the host's sprite image (host API used by the mod): a loaded texture's size, name and pixels.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;

import net.minecraft.resources.Identifier;

public final class SpriteContents {
    static final Identifier MISSING = Identifier.withDefaultNamespace("missingno");

    private final Identifier name;
    private final int width, height;
    private final int[] argb;

    public SpriteContents(Identifier name, BufferedImage image) {
        this.name = name;
        this.width = image.getWidth();
        this.height = image.getHeight();
        this.argb = image.getRGB(0, 0, width, height, null, 0, width);
    }

    /** A 16x16 opaque magenta/black checkerboard standing in for absent textures. */
    static SpriteContents missing() {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) img.setRGB(x, y, ((x < 8) ^ (y < 8)) ? 0xFFF800F8 : 0xFF000000);
        }
        return new SpriteContents(MISSING, img);
    }

    public Identifier name() {
        return name;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    /** Whether the texel's alpha is zero (single-frame sprites: the frame is ignored). */
    public boolean isTransparent(int frame, int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) return true;
        return (argb[y * width + x] >>> 24) == 0;
    }
}
