// Stand-in for the host's render-side block access (host API used by the mod): a BlockGetter the renderer may tint from.
package net.minecraft.client.renderer.block;

import net.minecraft.world.level.BlockGetter;

public interface BlockAndTintGetter extends BlockGetter {
}
