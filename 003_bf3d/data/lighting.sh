#version 330 core
// Scene pass: positions and normals to world space, texture coordinates passed on.

in vec3 model_position;
in vec3 model_normal;
in vec3 model_tangent;
in vec2 texture;

uniform mat4 world_model;
uniform mat4 view_world;
uniform mat4 clip_view;

out vec3 world_position;
out vec3 world_normal;
out vec3 world_tangent;
out vec2 uv;

void main()
{
    vec4 world = world_model * vec4(model_position, 1.0);
    world_position = world.xyz;
    mat3 normal_matrix = transpose(inverse(mat3(world_model)));
    world_normal = normal_matrix * model_normal;
    world_tangent = mat3(world_model) * model_tangent;
    uv = texture;
    gl_Position = clip_view * view_world * world;
}
### fragment shader: ambient, directional and point lights (a point light is a cone when inner > outer)
#version 330 core

const int MAX_NUM_LIGHTS = 10;

struct Material { sampler2D texture; sampler2D surface; float reflectivity; float shininess; };
struct Ambient { vec3 color; };
struct Directional { vec3 color; vec3 direction; };
struct Point { vec3 color; vec3 position; vec3 direction; float inner; float outer; };

uniform Material material;
uniform vec3 world_cam_position;
uniform int num_amb_lights;
uniform Ambient amb_lights[MAX_NUM_LIGHTS];
uniform int num_dir_lights;
uniform Directional dir_lights[MAX_NUM_LIGHTS];
uniform int num_poi_lights;
uniform Point poi_lights[MAX_NUM_LIGHTS];

in vec3 world_position;
in vec3 world_normal;
in vec3 world_tangent;
in vec2 uv;

out vec4 frag_color;

// Two-sided diffuse plus Blinn-Phong highlight for one light arriving from direction l.
vec3 shade(vec3 color, vec3 albedo, vec3 n, vec3 l, vec3 v)
{
    float diffuse = abs(dot(n, l));
    float specular = material.reflectivity * pow(max(dot(n, normalize(l + v)), 0.0), material.shininess);
    return color * (albedo * diffuse + specular);
}

void main()
{
    // Meshes without texture coordinates get no tangents (the attribute then reads zero): they are
    // drawn in plain light grey. An unbound sampler reads black, so a black normal map is skipped.
    bool textured = dot(world_tangent, world_tangent) > 0.0;
    vec3 albedo = textured ? texture(material.texture, uv).rgb : vec3(0.8);
    vec3 n = normalize(world_normal);
    vec3 surface = texture(material.surface, uv).xyz;
    if(textured && surface != vec3(0.0))
    {
        vec3 t = normalize(world_tangent - n * dot(n, world_tangent));
        n = normalize(mat3(t, cross(n, t), n) * (surface * 2.0 - 1.0));
    }
    vec3 v = normalize(world_cam_position - world_position);

    vec3 color = vec3(0.0);
    for(int i = 0; i < num_amb_lights; i++)
        color += amb_lights[i].color * albedo;
    for(int i = 0; i < num_dir_lights; i++)
        color += shade(dir_lights[i].color, albedo, n, normalize(-dir_lights[i].direction), v);
    for(int i = 0; i < num_poi_lights; i++)
    {
        vec3 d = poi_lights[i].position - world_position;
        vec3 l = normalize(d);
        // inner and outer are cosines of the cone's half angles; -1/-1 lights all around.
        float cone = dot(-l, normalize(poi_lights[i].direction));
        float spot = poi_lights[i].inner > poi_lights[i].outer
            ? clamp((cone - poi_lights[i].outer) / (poi_lights[i].inner - poi_lights[i].outer), 0.0, 1.0) : 1.0;
        color += spot / (0.01 + dot(d, d)) * shade(poi_lights[i].color, albedo, n, l, v);
    }
    frag_color = vec4(color, 1.0);
}
