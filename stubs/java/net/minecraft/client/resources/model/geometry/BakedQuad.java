// Stand-in for the host's baked model face (host API used by the mod): four block-local corners with atlas uvs.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

import org.joml.Vector3fc;

/** Corners 0..3 run counter-clockwise seen from the side the face points to. */
public final class BakedQuad {
    private final Vector3fc[] positions;
    private final float[] u, v;
    private final Direction direction;
    private final TextureAtlasSprite sprite;

    public BakedQuad(Vector3fc[] positions, float[] u, float[] v, Direction direction, TextureAtlasSprite sprite) {
        this.positions = positions.clone();
        this.u = u.clone();
        this.v = v.clone();
        this.direction = direction;
        this.sprite = sprite;
    }

    public Vector3fc position(int i) {
        return positions[i];
    }

    public float u(int i) {
        return u[i];
    }

    public float v(int i) {
        return v[i];
    }

    public Direction direction() {
        return direction;
    }

    public TextureAtlasSprite sprite() {
        return sprite;
    }
}
