#version 150

uniform sampler2D Sampler0;

uniform vec4 ColorModulator;

in vec4 vertexColor;
in vec4 lightColor;
in vec2 texCoord0;

out vec4 fragColor;

void main() {
    // The vertex alpha is how bloody the entity is; clear parts of the overlay stay clear.
    vec4 color = texture(Sampler0, texCoord0) * vertexColor * ColorModulator;
    if (color.a < 0.004) discard;
    color.rgb *= lightColor.rgb;
    fragColor = color;
}
