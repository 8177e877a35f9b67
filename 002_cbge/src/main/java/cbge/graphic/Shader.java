/*
 * Reads one resource holding vertex and fragment source separated by a "###" line, compiles both
 * stages and links them into a GL program. It then lists the program's active attributes and
 * uniforms. Attributes take locations from a static table that every Shader shares, so the same
 * name gets the same slot in every program. Uniform locations are cached per instance. The program
 * is relinked so the attribute and output bindings take effect, then validated, and the stage
 * objects are freed. After construction, bind() must come before any uniform setter, because
 * glUniform* writes to whichever program is current.
 */
package cbge.graphic;

import cbge.Log;
import cbge.data.Ressource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

/**
 * Compilates, binds and handles a GPU program.
 * A program is compiled of two shader files :
 * - <code>Vertex shader</code>, transforms the positions and normals of vertex to be processed in the fragment shader
 * - <code>Fragment shader</code>, transforms the pixels and associated values with light
 */
public class Shader
{
    public static final String SEPARATOR = "###";

    public static final String POSITION = "model_position";
    public static final String NORMAL = "model_normal";
    public static final String TANGENT = "model_tangent";
    public static final String COLOR = "color";
    public static final String TEXTURE_COORDS = "texture";
    public static final String MODEL = "world_model";
    /**
     * Camera's local space
     */
    public static final String VIEW = "view_world";
    /**
     * Viewport
     */
    public static final String PROJECTION = "clip_view";

    public static final String TEXTURE = "material.texture";
    /**
     * Surface's color, defines the light components the surface will reflect
     */
    public static final String SURFACE = "material.surface";
    public static final String REFLECTIVITY = "material.reflectivity";
    public static final String SHININESS = "material.shininess";

    public static final String NUM_AMBIENT_LIGHTS = "num_amb_lights";
    public static final String AMBIENT_LIGHTS = "amb_lights";

    public static final String NUM_DIRECTIONAL_LIGHTS = "num_dir_lights";
    public static final String DIRECTIONAL_LIGHTS = "dir_lights";

    public static final String NUM_POINT_LIGHTS = "num_poi_lights";
    public static final String POINT_LIGHTS = "poi_lights";

    public static final String CAMERA_POSITION = "world_cam_position";

    public static final String HDR_BUFFER = "hdr_buffer";
    public static final String DEPTH_BUFFER = "depth_buffer";
    public static final String Z_NEAR = "zNear";
    public static final String Z_FAR = "zFar";

    public static final String FRAGMENT_COLOR = "frag_color";

    /**
     * Next free attribute location, shared by all shaders. The static block takes 0 to 4, so the
     * first new attribute name seen by any shader gets 5.
     */
    private static int counter = 0;

    /**
     * Global attributes between all shaders (fixed locations)
     */
    private static HashMap<String,Integer> attribLocs = new HashMap<>();

    static {
        attribLocs.put(POSITION, counter++);
        attribLocs.put(NORMAL, counter++);
        attribLocs.put(TANGENT, counter++);
        attribLocs.put(COLOR, counter++);
        attribLocs.put(TEXTURE_COORDS, counter++);
    }

    private int id;
    /**
     * Next texture unit that uniformTexture hands out. It is per instance, is never reset between
     * renders, and wraps from 31 back to 0.
     */
    private int sampler = 0;
    /**
     * Maps uniform names to corresponding locations
     * Uniforms are specific to each render :
     * - Material colors
     * - matrices
     */
    private HashMap<String,Integer> uniformLocs = new HashMap<>();

    /**
     * Creates the shader program associated to a file
     * @param file
     */
    public Shader(String file)
    {
        int vs_id, fs_id;

        // Text before the first separator line is code[0] and the text after it is code[1]. A file
        // with no separator yields a one-element array, so reading code[1] throws.
        String[] code = readFile(file);
        vs_id = load(code[0],GL20.GL_VERTEX_SHADER);
        fs_id = load(code[1],GL20.GL_FRAGMENT_SHADER);

        id = GL20.glCreateProgram();
        GL20.glAttachShader(id, vs_id);
        GL20.glAttachShader(id, fs_id);

        GL20.glLinkProgram(id);
        // A failed link is logged, and Log.error ends the process.
        if( GL20.glGetProgrami(id, GL20.GL_LINK_STATUS) != GL11.GL_TRUE ) Log.error(GL20.glGetProgramInfoLog(id));
        // Everything allocated from this stack frame is released when the try block exits.
        try ( MemoryStack stack = MemoryStack.stackPush() )
        {
            // Allocate on the stack
            IntBuffer length = stack.callocInt(1);
            IntBuffer size = stack.callocInt(1);
            IntBuffer type = stack.callocInt(1);
            // A single name buffer serves both loops, so it is sized to the longer of the two
            // maximum name lengths that GL reports.
            ByteBuffer nameBuffer = stack
                    .calloc(
                            Math.max(GL20.glGetProgrami(id, GL20.GL_ACTIVE_ATTRIBUTE_MAX_LENGTH),
                                    GL20.glGetProgrami(id, GL20.GL_ACTIVE_UNIFORM_MAX_LENGTH)));

            // Attributes
            int len = GL20.glGetProgrami(id, GL20.GL_ACTIVE_ATTRIBUTES);
            for(int i = 0; i < len; i++)
            {
                GL20.glGetActiveAttrib(id, i, length, size, type, nameBuffer);
                // The length GL writes back excludes the null terminator, so exactly the name's
                // characters are decoded.
                String nameString = MemoryUtil.memASCII(nameBuffer, length.get(0));

                // For example, if the first shader declares "model_position" and "bone_ids",
                // "model_position" keeps 0 and "bone_ids" is given 5. A later shader that declares
                // "bone_ids" reuses 5.
                Integer location = attribLocs.get(nameString);
                if(location == null)
                    attribLocs.put(nameString, location = counter++);
                // This binding only applies at the next link, which is why the program is linked
                // again further down.
                GL20.glBindAttribLocation(id, location, nameString);

                // Reset buffers
                length.clear();
                size.clear();
                type.clear();
                nameBuffer.clear();
            }
            //Uniforms
            len = GL20.glGetProgrami(id, GL20.GL_ACTIVE_UNIFORMS);
            for(int i = 0; i < len; i++)
            {
                GL20.glGetActiveUniform(id, i, length, size, type, nameBuffer);
                String nameString = MemoryUtil.memASCII(nameBuffer, length.get(0));

                // Arrays
                if (nameString.endsWith("[0]"))
                {
                    String nameArray = nameString.substring(0, nameString.length() - 3);

                    int j = 0;
                    int location;
                    // The post-increment has already advanced j by the time the put runs, so j - 1
                    // recovers the index that was just probed.
                    while ((location = GL20.glGetUniformLocation(id, nameArray + "[" + (j++) + "]")) != -1)
                        uniformLocs.put(nameArray + "[" + (j - 1) + "]", location);
                } else // Uniforms
                {
                    uniformLocs.put(nameString, GL20.glGetUniformLocation(id, nameString));
                }
                // Reset buffers
                length.clear();
                size.clear();
                type.clear();
                nameBuffer.clear();
            }
        }

        // Routes colour output 0 to the fragment variable frag_color. Like the attribute bindings,
        // this needs the relink that follows.
        bindFragDataLocation(0,FRAGMENT_COLOR);
        GL20.glLinkProgram(id);
        if( GL20.glGetProgrami(id, GL20.GL_LINK_STATUS) != GL11.GL_TRUE ) Log.error(GL20.glGetProgramInfoLog(id));
        GL20.glValidateProgram(id);
        if( GL20.glGetProgrami(id, GL20.GL_VALIDATE_STATUS) != GL11.GL_TRUE ) Log.error(GL20.glGetProgramInfoLog(id));

        // Once the program is linked, the compiled stage objects are no longer needed, so they are
        // detached and deleted.
        GL20.glDetachShader(id, vs_id);
        GL20.glDetachShader(id, fs_id);

        GL20.glDeleteShader(vs_id);
        GL20.glDeleteShader(fs_id);
    }

    public void bindFragDataLocation(int colorNumber, String name)
    {
        GL30.glBindFragDataLocation(id,colorNumber, name );
    }

    /**
     * Binds the shader program, needs to be called before each render
     */
    public void bind()
    {
        GL20.glUseProgram(id);
    }

    /**
     * Returns -1 for names never seen by any shader. Because the table is static, the result holds
     * for every program.
     */
    public static int getAttribLocation(String name)
    {
        Integer location = attribLocs.get(name);
        if (location != null)
            return location;
        else return -1;
    }

    /**
     * Unknown names give -1, and GL silently ignores a glUniform* call at location -1, so a
     * misspelled or optimised-out uniform is never set.
     */
    private int getUniformLocation(String name)
    {
        Integer location = uniformLocs.get(name);
        if(location != null)
            return location;
        else return -1;
    }

    /**
     * The value goes to the currently bound program, so bind() on this shader has to come first.
     */
    public void uniform1i(String name, int i1)
    {
        GL20.glUniform1i(getUniformLocation(name),i1);
    }

    public void uniform2i(String name, int i1, int i2)
    {
        GL20.glUniform2i(getUniformLocation(name),i1, i2);
    }

    public void uniform3i(String name, int i1, int i2, int i3)
    {
        GL20.glUniform3i(getUniformLocation(name),i1, i2, i3);
    }

    public void uniform4i(String name, int i1, int i2, int i3, int i4)
    {
        GL20.glUniform4i(getUniformLocation(name),i1, i2, i3, i4);
    }

    public void uniform1f(String name, float f1)
    {
        GL20.glUniform1f(getUniformLocation(name),f1);
    }

    public void uniform2f(String name, float f1, float f2)
    {
        GL20.glUniform2f(getUniformLocation(name),f1, f2);
    }

    public void uniform3f(String name, float f1, float f2, float f3)
    {
        GL20.glUniform3f(getUniformLocation(name),f1, f2, f3);
    }

    public void uniform4f(String name, float f1, float f2, float f3, float f4)
    {
        GL20.glUniform4f(getUniformLocation(name),f1, f2, f3, f4);
    }



    public void uniformMatrix3f(String name, Matrix3f matrix)
    {
        try ( MemoryStack stack = MemoryStack.stackPush() ) {
            // JOML writes the matrix in column-major order, which matches GL's layout, so the
            // transpose flag is false.
            FloatBuffer offheap = stack.callocFloat(3 * 3);
            matrix.get(offheap);

            GL20.glUniformMatrix3fv(getUniformLocation(name), false,offheap );
        }
        catch (Exception e) { Log.error(e); }
    }

    public void uniformMatrix4f(String name, Matrix4f matrix)
    {
        try ( MemoryStack stack = MemoryStack.stackPush() ) {
            FloatBuffer offheap = stack.callocFloat(4 * 4);
            matrix.get(offheap);

            GL20.glUniformMatrix4fv(getUniformLocation(name), false,offheap );
        }
        catch (Exception e) { Log.error(e); }
    }

    /**
     * Binds a texture and writes it in the corresponding sampler/unity/register/unit.
     * Units are used in turn, cycling through 32 of them.
     * @param name samplers name
     * @param texture null for clearing
     * @return sampler/unit
     */
    public int uniformTexture(String name, Texture texture)
    {
        // Each call takes the next unit. For example, with sampler at 31 this call uses unit 31
        // and the next call uses unit 0. The 33rd call since the last wrap reuses a unit whose
        // texture an earlier call had bound.
        int id = sampler;
        sampler = (sampler + 1) % 32;
        uniform1i(name, id);
        if(texture != null)
            texture.bind(id);
        else
            Texture.unbind(id);
        return id;
    }

    public void delete() {
        GL20.glDeleteProgram(id);
    }

    /**
     * Compile a code to attach it to a program
     * @param code
     * @param type
     * @return shader id needed for attaching to program
     */
    private static int load(String code, int type)
    {
        // Compiles one stage. The returned id is attached by the constructor, which deletes it
        // after linking.
        int id = GL20.glCreateShader(type);
        GL20.glShaderSource(id, code);
        GL20.glCompileShader(id);

        if(GL20.glGetShaderi(id, GL20.GL_COMPILE_STATUS) != GL11.GL_TRUE)
            Log.error(GL20.glGetShaderInfoLog(id));

        return id;
    }

    /**
     * Read file from ressources
     * @param filename
     * @return code with : [0] = vertex shader ; [1] = fragment shader
     */
    private static String[] readFile(String filename)
    {
        // A new builder is started at each line that begins with the separator, and the separator
        // line itself is dropped. Each kept line has "\n" appended. For example, "A", "###", "B"
        // gives {"A\n", "B\n"}. Extra separators produce more parts, but the constructor only
        // reads the first two.
        List<StringBuilder> strings = new LinkedList<>();
        StringBuilder string = new StringBuilder();
        strings.add(string);

        try(BufferedReader br = new BufferedReader(new InputStreamReader(Ressource.get(filename))))
        {
            String line;
            while ((line = br.readLine()) != null) {
                if(line.startsWith(SEPARATOR))
                {
                    string = new StringBuilder();
                    strings.add(string);
                    continue;
                }
                string.append(line).append("\n");
            }
        } catch (IOException e) {Log.error(e);}

        return strings.stream().map(b -> b.toString()).toArray(i -> new String[i]);
    }
}
