#version 330

// Modes (SunMode.w): 5 earth and 6 clouds sample the day and detail maps, lit by the sun;
// every other mode is the vertex colour.
layout(std140) uniform ProximaScene {
    mat4 View;
    vec4 EyeTime;
    vec4 SunMode;
    vec4 Params;
};

uniform sampler2D Sampler0;
uniform sampler2D Sampler1;

in vec2 texCoord;
in vec4 vertexColor;
in vec3 normal;

out vec4 fragColor;

void main() {
    int mode = int(SunMode.w + 0.5);
    vec4 color = vertexColor;
    if (mode == 5 || mode == 6) {
        float light = max(dot(normalize(normal), normalize(SunMode.xyz)), 0.05);
        color *= texture(Sampler0, texCoord) * texture(Sampler1, texCoord * 8.0) * vec4(vec3(light), 1.0);
    }
    if (color.a <= 0.0) discard;
    fragColor = color;
}
