package net.mehvahdjukaar.splatter.client.blood;

/**
 * Accessor for the blood overlay alpha carried on an entity render state.
 */
public interface BloodyRenderState {
    /**
     * Alpha value carried on the render state, set through the paired setter below.
     */
    float splatter$getBloodAlpha();

    void splatter$setBloodAlpha(float alpha);
}
