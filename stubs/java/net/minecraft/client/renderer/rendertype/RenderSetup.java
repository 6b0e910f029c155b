// Stand-in for the host's render type setup (host API used by the mod): pipeline, bound textures and draw options.
package net.minecraft.client.renderer.rendertype;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public record RenderSetup(RenderPipeline pipeline, Map<String, Identifier> textures, boolean useLightmap,
                          boolean useOverlay, @Nullable TextureTransform textureTransform, int bufferSize,
                          boolean sortOnUpload) {

    public static Builder builder(RenderPipeline pipeline) {
        return new Builder(pipeline);
    }

    public static final class Builder {
        private final RenderPipeline pipeline;
        private final Map<String, Identifier> textures = new LinkedHashMap<>();
        private boolean useLightmap;
        private boolean useOverlay;
        private TextureTransform textureTransform;
        private int bufferSize = 1536;
        private boolean sortOnUpload;

        private Builder(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        public Builder withTexture(String sampler, Identifier texture) {
            textures.put(sampler, texture);
            return this;
        }

        public Builder useLightmap() {
            useLightmap = true;
            return this;
        }

        public Builder useOverlay() {
            useOverlay = true;
            return this;
        }

        public Builder setTextureTransform(TextureTransform transform) {
            textureTransform = transform;
            return this;
        }

        public Builder bufferSize(int size) {
            bufferSize = size;
            return this;
        }

        public Builder sortOnUpload() {
            sortOnUpload = true;
            return this;
        }

        public RenderSetup createRenderSetup() {
            return new RenderSetup(pipeline, Map.copyOf(textures), useLightmap, useOverlay, textureTransform,
                    bufferSize, sortOnUpload);
        }
    }
}
