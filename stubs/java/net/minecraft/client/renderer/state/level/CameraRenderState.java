// Stand-in for the host's extracted camera state (host API used by the mod): the frustum to cull against.
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.culling.Frustum;

public class CameraRenderState {
    public Frustum cullFrustum;
}
