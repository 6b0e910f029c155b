#version 150

uniform sampler2D Sampler0;

uniform vec4 ColorModulator;
// Grid snap: [0][0] holds the snap resolution in pixels per block and the translation the
// camera's fractional position. Identity (resolution 1) when snapping is off.
uniform mat4 TextureMat;

in vec4 vertexColor;
in vec4 lightColor;
in vec2 texCoord0;
in vec3 relPos;
in float reveal;
in float depthFrac;

out vec4 fragColor;

// Moves the uv to the centre of this fragment's world-grid pixel, using the screen
// derivatives of position and uv to carry the world offset across the face.
vec2 gridSnap(vec2 uv) {
    float res = TextureMat[0][0];
    if (res <= 1.5) return uv;
    vec3 world = relPos + TextureMat[3].xyz;
    vec3 offset = (floor(world * res) + 0.5) / res - world;

    vec3 px = dFdx(relPos);
    vec3 py = dFdy(relPos);
    float a = dot(px, px), b = dot(px, py), c = dot(py, py);
    float det = a * c - b * b;
    if (abs(det) < 1e-12) return uv;
    // Least-squares screen step (s, t) whose world move best matches the offset in the face.
    float p = dot(px, offset), q = dot(py, offset);
    float s = (c * p - b * q) / det;
    float t = (a * q - b * p) / det;
    return uv + s * dFdx(uv) + t * dFdy(uv);
}

void main() {
    // Fragments the reveal front hasn't reached yet stay hidden.
    if (reveal < 0.0) discard;

    vec4 color = texture(Sampler0, gridSnap(texCoord0)) * vertexColor * ColorModulator;
    color.rgb *= lightColor.rgb;
    // Density falls off along a sixth-power curve toward the far end of the projection.
    float d = clamp(depthFrac, 0.0, 1.0);
    float d2 = d * d;
    color.a *= 1.0 - d2 * d2 * d2;
    if (color.a < 0.004) discard;
    fragColor = color;
}
