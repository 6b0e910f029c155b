// Stand-in for the host's entity renderer base (host API used by the mod).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    /** The stand-in draws no shadows, so the radius is not kept. */
    protected EntityRenderer(EntityRendererProvider.Context context, float shadowRadius) {
    }
}
