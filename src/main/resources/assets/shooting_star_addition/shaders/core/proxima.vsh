#version 330

// The Proxima scene: positions are in the scene's own space, ProximaScene.View places them.
layout(std140) uniform Projection {
    mat4 ProjMat;
};

layout(std140) uniform ProximaScene {
    mat4 View;
    vec4 EyeTime;
    vec4 SunMode;
    vec4 Params;
};

in vec3 Position;
in vec2 UV0;
in vec4 Color;
in vec3 Normal;

out vec2 texCoord;
out vec4 vertexColor;
out vec3 normal;

void main() {
    gl_Position = ProjMat * View * vec4(Position, 1.0);
    texCoord = UV0;
    vertexColor = Color;
    normal = Normal;
}
