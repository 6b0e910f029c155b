// Stand-in for the host's depth compare function (host API used by the mod): the tests a pipeline can ask for.
package com.mojang.blaze3d.platform;

public enum CompareOp {
    ALWAYS_PASS,
    EQUAL,
    LESS_THAN_OR_EQUAL
}
