// Stand-in for the host's model part (host API used by the mod): quads by the side that can cull them, unculled under null.
package net.minecraft.client.renderer.block.dispatch;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

public final class BlockStateModelPart {
    private final Map<Direction, List<BakedQuad>> culled;
    private final List<BakedQuad> unculled;

    public BlockStateModelPart(Map<Direction, List<BakedQuad>> culled, List<BakedQuad> unculled) {
        this.culled = new EnumMap<>(Direction.class);
        culled.forEach((d, quads) -> this.culled.put(d, List.copyOf(quads)));
        this.unculled = List.copyOf(unculled);
    }

    public List<BakedQuad> getQuads(@Nullable Direction side) {
        return side == null ? unculled : culled.getOrDefault(side, List.of());
    }
}
