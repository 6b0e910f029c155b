// Stand-in for the host's hand enum (host API used by the mod): which hand holds the used item.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
