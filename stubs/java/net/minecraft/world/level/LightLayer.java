// Stand-in for the host's light channels (host API used by the mod): sky light and block light.
package net.minecraft.world.level;

public enum LightLayer {
    SKY,
    BLOCK
}
