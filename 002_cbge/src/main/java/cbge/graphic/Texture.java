/*
 * Caches Texture objects by filename through get(), which creates them unloaded. load() reads the
 * resource, decodes it with STB as RGBA and uploads it with clamp-to-edge wrapping, mipmaps,
 * trilinear minification, and anisotropy capped at 4 (or a LOD bias of -1 when the extension is
 * absent). Meshes register through load(Mesh) and unregister through delete(Mesh). The GL texture
 * is freed when the last registered mesh leaves. bind() and unbind() attach a texture to, or
 * clear, a numbered texture unit.
 */
package cbge.graphic;

import cbge.Log;
import cbge.data.Ressource;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.EXTTextureFilterAnisotropic;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;
import org.lwjgl.stb.STBImage;
import org.lwjgl.system.MemoryUtil;

public class Texture
{
    /**
     * These single-slot buffers are shared by every load() call to receive STB's width, height and
     * channel count. They are cleared after each use.
     */
    private static IntBuffer widthBuffer = BufferUtils.createIntBuffer(1);
    private static IntBuffer heightBuffer = BufferUtils.createIntBuffer(1);
    private static IntBuffer channelsBuffer = BufferUtils.createIntBuffer(1);

    static
    {
        // GL samples with its origin at the bottom-left while image rows start at the top, so rows
        // are flipped while decoding.
        STBImage.stbi_set_flip_vertically_on_load(true);
    }

    private static Map<String, Texture> textures = new HashMap<>();

    public static Texture get(String filename)
    {
        Texture texture = textures.get(filename);
        if(texture != null) return texture;

        texture = new Texture(filename);

        textures.put(filename, texture);

        return texture;
    }

    /**
     * Only removes the entry from the cache and does not free the GL texture. A later get() with
     * the same name creates a fresh, unloaded Texture.
     */
    public static void delete(Texture texture)
    {
        textures.remove(texture.filename);
    }

    private String filename;
    private int id, width, height;
    private boolean loaded = false;

    private List<Mesh> dependencies = new ArrayList<>();

    private Texture(String filename) {
        this.filename = filename;
    }

    public Texture load()
    {
        if(loaded)
            return this;

        // The buffer is sized from the resource's reported size and filled one byte at a time.
        ByteBuffer file = MemoryUtil.memAlloc((int)Ressource.size(filename));
        try(BufferedInputStream stream = new BufferedInputStream(Ressource.get(filename)) )
        {
            int b;
            while ( (b = stream.read()) != -1)
            {
                file.put((byte) b);
            }
        } catch (IOException e) {Log.error(e);}
        // Flipping sets the limit to the bytes written and the position to 0, so STB reads exactly
        // the file contents.
        file.flip();
        // Requesting 4 components makes STB return RGBA whatever the image's own channel count,
        // which matches the GL_RGBA upload below.
        ByteBuffer offheap = STBImage.stbi_load_from_memory(file, widthBuffer, heightBuffer, channelsBuffer, 4);
        MemoryUtil.memFree(file);

        // A decode failure is logged, and Log.error ends the process.
        if (offheap == null) {
            Log.error(STBImage.stbi_failure_reason());
        }

        // get() advances the buffer position, so each buffer is cleared to be ready for the next
        // load.
        width = widthBuffer.get();
        widthBuffer.clear();
        height = heightBuffer.get();
        heightBuffer.clear();
        channelsBuffer.clear();

        id = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);

        //For minify
        GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        //For magnify
        GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);

        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);

        //Load
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, offheap);

        // Mipmaps are built from the uploaded level 0. The min filter is then switched to a mode
        // that uses them.
        GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D);
        //For minify
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR_MIPMAP_LINEAR);

        if (GL.getCapabilities().GL_EXT_texture_filter_anisotropic) {
            // For example, a hardware maximum of 16 gives 4, and a maximum of 2 gives 2.
            float amount = Math.min(4f, GL11.glGetFloat(EXTTextureFilterAnisotropic.GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT));
            GL11.glTexParameterf(GL11.GL_TEXTURE_2D, EXTTextureFilterAnisotropic.GL_TEXTURE_MAX_ANISOTROPY_EXT, amount);
        } else {
            // A negative bias picks sharper mip levels, offsetting the blur when no anisotropic
            // filtering is available.
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL14.GL_TEXTURE_LOD_BIAS, -1);
        }

        loaded = true;

        return this;
    }

    public void delete() {
        // Does nothing when the texture isn't loaded. Resetting the flag lets a later load()
        // upload the texture again.
        if(!loaded) return;
        GL11.glDeleteTextures(id);
        loaded = false;
    }

    public boolean loaded()
    {
        return loaded;
    }

    Texture load(Mesh mesh)
    {
        // The same mesh is registered at most once, however often it calls this.
        if(!dependencies.contains(mesh))
            dependencies.add(mesh);

        return load();
    }

    void delete(Mesh mesh)
    {
        // For example, with meshes A and B registered, removing A keeps the texture and removing B
        // then frees it.
        dependencies.remove(mesh);
        if(dependencies.isEmpty())
            delete();
    }

    /**
     *
     * @param sampler texture unit to bind the textures
     */
    void bind(int sampler)
    {
        // Units are numbered upward from GL_TEXTURE0, so sampler 3 selects GL_TEXTURE3.
        GL13.glActiveTexture(GL13.GL_TEXTURE0 + sampler);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
    }

    /**
     *
     * @param sampler texture unit to bind the textures
     */
    public static void unbind(int sampler)
    {
        GL13.glActiveTexture(GL13.GL_TEXTURE0 + sampler);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
    }
}
