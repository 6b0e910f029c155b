// Stand-in for the host's frame timer (host API used by the mod): how far the current frame lies between two ticks.
package net.minecraft.client;

public class DeltaTracker {
    private float partialTick;

    void setPartialTick(float partialTick) {
        this.partialTick = partialTick;
    }

    /** Fraction 0..1 of the way from the last tick to the next (the stand-in never pauses). */
    public float getGameTimeDeltaPartialTick(boolean runsNormally) {
        return partialTick;
    }
}
