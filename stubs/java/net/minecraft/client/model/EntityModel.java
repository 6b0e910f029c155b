// Stand-in for the host's entity model (host API used by the mod): one textured box the size of the entity.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

public class EntityModel<S extends EntityRenderState> {
    /** Per direction (Direction order), corners as min(0)/max(1) picks of x, y, z, counter-clockwise from outside. */
    private static final int[][][] CORNERS = {
            {{0, 0, 1}, {0, 0, 0}, {1, 0, 0}, {1, 0, 1}},
            {{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}},
            {{1, 1, 0}, {1, 0, 0}, {0, 0, 0}, {0, 1, 0}},
            {{0, 1, 1}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}},
            {{0, 1, 0}, {0, 0, 0}, {0, 0, 1}, {0, 1, 1}},
            {{1, 1, 1}, {1, 0, 1}, {1, 0, 0}, {1, 1, 0}},
    };
    private static final float[][] UV = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};

    private final Identifier texture;
    private final int textureWidth, textureHeight;
    private final float width, height;

    /** A box width x height x width blocks, standing on its origin, each face showing the whole texture. */
    public EntityModel(Identifier texture, int textureWidth, int textureHeight, float width, float height) {
        this.texture = texture;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        this.width = width;
        this.height = height;
    }

    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int argbColor) {
        PoseStack.Pose pose = poseStack.last();
        float h = width / 2f;
        for (Direction d : Direction.values()) {
            for (int i = 0; i < 4; i++) {
                int[] c = CORNERS[d.ordinal()][i];
                buffer.addVertex(pose, c[0] == 0 ? -h : h, c[1] == 0 ? 0 : height, c[2] == 0 ? -h : h)
                        .setColor(argbColor).setUv(UV[i][0], UV[i][1]).setOverlay(overlay).setLight(light)
                        .setNormal(pose, d.getStepX(), d.getStepY(), d.getStepZ());
            }
        }
    }

    public Identifier texture() {
        return texture;
    }

    public int textureWidth() {
        return textureWidth;
    }

    public int textureHeight() {
        return textureHeight;
    }
}
