// Stand-in for the host's model manager (host API used by the mod): owns the block state models.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.resources.model.sprite.AtlasManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public class ModelManager implements ResourceManagerReloadListener {
    private final BlockStateModelSet blockStateModels;

    public ModelManager(AtlasManager atlases) {
        this.blockStateModels = new BlockStateModelSet(atlases);
    }

    public BlockStateModelSet getBlockStateModelSet() {
        return blockStateModels;
    }

    /** Models are baked on first use against the freshly loaded block atlas. */
    @Override
    public void onResourceManagerReload(ResourceManager resources) {
        blockStateModels.clear();
    }
}
