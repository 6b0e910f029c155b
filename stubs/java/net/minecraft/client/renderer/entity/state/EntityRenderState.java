// Stand-in for the host's extracted entity state (host API used by the mod): what an entity is drawn from.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.EntityType;

public class EntityRenderState {
    public double x, y, z;
    public EntityType<?> entityType;
    public float ageInTicks;
}
