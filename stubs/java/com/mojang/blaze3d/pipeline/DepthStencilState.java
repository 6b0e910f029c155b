// Stand-in for the host's depth state (host API used by the mod): depth test, depth writes and bias.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.CompareOp;

public record DepthStencilState(CompareOp depthTest, boolean writeDepth, float biasScale, float biasConstant) {
    public static final DepthStencilState DEFAULT = new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, true, 0f, 0f);
}
