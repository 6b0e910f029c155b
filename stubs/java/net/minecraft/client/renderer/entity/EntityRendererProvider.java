// Stand-in for the host's entity renderer factory (host API used by the mod): builds a renderer from the shared context.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    /** What renderers are built with (the stand-in's renderers need nothing from it). */
    final class Context {
    }
}
