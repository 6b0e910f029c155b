#version 150

// Decal vertices arrive camera-relative. The overlay word carries two values packed by the
// decal renderer: the reveal signal in its high 16 bits (UV1.y) and the depth fraction in its
// low 16 bits (UV1.x), each quantized to 0..32767.

in vec3 Position;
in vec4 Color;
in vec2 UV0;
in ivec2 UV1;
in ivec2 UV2;
in vec3 Normal;

uniform sampler2D Sampler2;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;

const float PACK_MAX = 32767.0;
// Reveal signal range before packing: [-4, 4] blocks behind/ahead of the reveal front.
const float REVEAL_MIN = -4.0;
const float REVEAL_MAX = 4.0;

out vec4 vertexColor;
out vec4 lightColor;
out vec2 texCoord0;
out vec3 relPos;
out float reveal;
out float depthFrac;

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);

    vertexColor = Color;
    // Packed light is block * 16 in x and sky * 16 in y; the lightmap holds one texel per level.
    lightColor = texelFetch(Sampler2, UV2 / 16, 0);
    texCoord0 = UV0;
    relPos = Position;

    reveal = float(UV1.y) / PACK_MAX * (REVEAL_MAX - REVEAL_MIN) + REVEAL_MIN;
    depthFrac = float(UV1.x) / PACK_MAX;
}
