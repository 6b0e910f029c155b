// Stand-in for the host's texture atlas (host API used by the mod): sprites shelf-packed into one power-of-two sheet.
package net.minecraft.client.renderer.texture;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Unlike the game's atlas, this one only works out where each sprite sits and its uvs: no pixels
 * are stitched into a sheet, nothing is uploaded, and no mipmaps are built.
 */
public class TextureAtlas {
    private final Identifier location;
    private final Map<Identifier, TextureAtlasSprite> sprites = new HashMap<>();
    private final TextureAtlasSprite missing;
    private final int width, height;

    /** Packs the sprites (plus the missing sprite) tallest first into rows of a power-of-two sheet. */
    public TextureAtlas(Identifier location, List<SpriteContents> contents) {
        this.location = location;
        List<SpriteContents> all = new ArrayList<>(contents);
        all.add(SpriteContents.missing());
        all.sort(Comparator.comparingInt(SpriteContents::height).reversed()
                .thenComparing(Comparator.comparingInt(SpriteContents::width).reversed())
                .thenComparing(SpriteContents::name));
        long area = 0;
        int widest = 0;
        for (SpriteContents c : all) {
            area += (long) c.width() * c.height();
            widest = Math.max(widest, c.width());
        }
        int w = Math.max(ceilPow2(widest), ceilPow2((int) Math.ceil(Math.sqrt(area))));
        int[][] pos = new int[all.size()][];
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < all.size(); i++) {
            SpriteContents c = all.get(i);
            // This is a simple row packer with no size limit, where the game's stitcher fails when
            // the sheet would be too large.
            if (x + c.width() > w) {
                y += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            pos[i] = new int[]{x, y};
            x += c.width();
            rowHeight = Math.max(rowHeight, c.height());
        }
        this.width = w;
        this.height = ceilPow2(y + rowHeight);
        TextureAtlasSprite miss = null;
        for (int i = 0; i < all.size(); i++) {
            SpriteContents c = all.get(i);
            TextureAtlasSprite s = new TextureAtlasSprite(location, c, pos[i][0], pos[i][1], width, height);
            if (c.name().equals(SpriteContents.MISSING)) miss = s;
            else sprites.put(c.name(), s);
        }
        this.missing = miss;
    }

    private static int ceilPow2(int n) {
        return n <= 1 ? 1 : Integer.highestOneBit(n - 1) << 1;
    }

    public Identifier location() {
        return location;
    }

    /** The sprite with this id, or the missing sprite. */
    public TextureAtlasSprite getSprite(Identifier id) {
        return sprites.getOrDefault(id, missing);
    }

    @Override
    public String toString() {
        return "TextureAtlas[" + location + " " + width + "x" + height + ", " + sprites.size() + " sprites]";
    }
}
