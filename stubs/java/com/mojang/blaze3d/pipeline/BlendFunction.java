// Stand-in for the host's colour blend function (host API used by the mod): source and destination factors.
package com.mojang.blaze3d.pipeline;

public record BlendFunction(String source, String destination) {
    public static final BlendFunction TRANSLUCENT = new BlendFunction("SRC_ALPHA", "ONE_MINUS_SRC_ALPHA");
}
