#version 330 core
// GUI pass: marks drawn flat in one colour.

in vec3 model_position;

uniform mat4 world_model;
uniform mat4 view_world;
uniform mat4 clip_view;

void main()
{
    gl_Position = clip_view * view_world * world_model * vec4(model_position, 1.0);
}
###
#version 330 core

out vec4 frag_color;

void main()
{
    frag_color = vec4(0.9, 0.9, 0.6, 1.0);
}
