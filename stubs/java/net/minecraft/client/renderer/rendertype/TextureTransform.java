// Stand-in for the host's texture-matrix setting of a render type (host API used by the mod).
package net.minecraft.client.renderer.rendertype;

import java.util.function.Supplier;

import org.joml.Matrix4f;

public record TextureTransform(String name, Supplier<Matrix4f> matrix) {
}
