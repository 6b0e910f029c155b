// Stand-in for the host's extracted level state (host API used by the mod): what a frame is drawn from.
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
