// Stand-in for the host's extracted living entity state (host API used by the mod): pose and hurt flash.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float yRot, xRot;
    public boolean hurt;
}
