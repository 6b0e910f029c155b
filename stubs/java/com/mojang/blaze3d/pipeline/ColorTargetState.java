// Stand-in for the host's colour target state (host API used by the mod): the blend function, null for opaque.
package com.mojang.blaze3d.pipeline;

import org.jetbrains.annotations.Nullable;

public record ColorTargetState(@Nullable BlendFunction blendFunction) {
    public static final ColorTargetState OPAQUE = new ColorTargetState(null);
}
