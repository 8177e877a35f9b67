/*
 * Wraps a vertex array object holding one float buffer per named vertex attribute, an optional
 * index buffer and textures bound by uniform name. It is filled through loadIndices, loadData and
 * loadTexture, called directly or driven by a data object's count, index, attribs and texs
 * entries. render sets material uniforms and textures, then draws triangles from the arrays or the
 * indices; delete frees all of these.
 */
package cbge.graphic;

import cbge.Log;
import cbge.data.DList;
import cbge.data.DObject;
import cbge.data.DPrimitives;

import java.io.File;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

public class Mesh {
	
	public static final String	COUNT = "count", INDEX = "index", ATTRIBUTES = "attribs", ATTRIB_NAME = "name", ATTRIB_DATA = "data", ATTRIB_SIZE = "size", TEXTURES = "texs";
	
	/**
	 * -1 marks unset: i_id -1 means draw without indices, count -1 lets the first attribute set
	 * the vertex count.
	 */
	private int					id, i_id = -1, count = -1;
	private ArrayList<Integer>	buffers = new ArrayList<>();
	
	private static class Tex {
		String	name;
		Texture	texture;
	}
	
	private ArrayList<Tex>		texs = new ArrayList<>();
	
	// CONSTRUCTORS //////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public Mesh() {
		this.id = GL30.glGenVertexArrays();
		
	}
	
	public Mesh(DObject mesh) {
		this();
		// An index list loaded next replaces this count with its own length.
		this.count = ((DPrimitives.DInt) mesh.get(COUNT)).v;
		
		if(mesh.has(INDEX)) {
			loadIndices(((DPrimitives.DIntArray) mesh.get(INDEX)).v());
			
		}
		
		DList<DObject> attribs = mesh.get(ATTRIBUTES);
		for(int i = 0; i < attribs.length(); i++) {
			DObject attrib = attribs.get(i);
			
			loadData(((DPrimitives.DString) attrib.get(ATTRIB_NAME)).v(), ((DPrimitives.DFloatArray) attrib.get(ATTRIB_DATA)).v(), ((DPrimitives.DInt) attrib.get(ATTRIB_SIZE)).v);
		}
		
		DList<DPrimitives.DString> texs = mesh.get(TEXTURES);
		for(int i = 0; i < texs.length(); i++) {
			// Entries read uniformName#path. For name#res/wall.png the code also checks
			// res/wall_normal.png and binds it under Shader.SURFACE if the file exists; the last
			// four characters of the path are dropped for this.
			String[] components = texs.get(i).v().split("#");
			
			loadTexture(components[0], Texture.get(components[1]));
			
			String normal = components[1].substring(0, components[1].length() - 4) + "_normal.png";
			if(new File(normal).exists())
				loadTexture(Shader.SURFACE, Texture.get(normal));
			
		}
		
	}
	
	// LOADING METHODS ///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public Mesh loadIndices(int[] indices) {
		this.count = indices.length;
		
		// The element buffer binding is recorded in the vertex array, so it is bound while the
		// array is.
		GL30.glBindVertexArray(id);
		{
			i_id = GL15.glGenBuffers();
			GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, i_id);
			{
				IntBuffer offheap = MemoryUtil.memAllocInt(indices.length);
				for(int i : indices)
					offheap.put(i);
				offheap.flip();
				GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, offheap, GL15.GL_STATIC_DRAW);
				// Freed right after upload because glBufferData copies the data into GL memory.
				MemoryUtil.memFree(offheap);
				
			}
			
		}
		GL30.glBindVertexArray(0);
		
		return this;
	}
	
	public Mesh loadData(String name, float[] data, int size, boolean normalized, int stride, long pointer) {
		// Only unindexed meshes must have every attribute share one vertex count; a mismatch is
		// logged, and Log.error ends the process.
		if(count == -1)
			count = data.length / size;
		else if(i_id == -1 && count != data.length / size)
			Log.error("Non-matching size: " + data.length / size + " vs " + count + ".");
		
		GL30.glBindVertexArray(id);
		{
			final int buffer = GL15.glGenBuffers();
			buffers.add(buffer);
			GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, buffer);
			{
				FloatBuffer offheap = MemoryUtil.memAllocFloat(data.length);
				for(float f : data)
					offheap.put(f);
				offheap.flip();
				GL15.glBufferData(GL15.GL_ARRAY_BUFFER, offheap, GL15.GL_STATIC_DRAW);
				MemoryUtil.memFree(offheap);
				
				int location = Shader.getAttribLocation(name);
				
				GL20.glVertexAttribPointer(location, size, GL11.GL_FLOAT, normalized, stride, pointer);
				GL20.glEnableVertexAttribArray(location);
				
			}
			// Unbinding here doesn't detach the buffer, since glVertexAttribPointer already stored
			// it in the attribute.
			GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
			
		}
		GL30.glBindVertexArray(0);
		
		return this;
	}
	
	public Mesh loadData(String name, float[] data, int size) {
		return loadData(name, data, size, false, 0, 0L);
	}
	
	public Mesh loadTexture(String name, Texture texture) {
		Tex tex = new Tex();
		tex.name = name;
		tex.texture = texture;
		texs.add(tex);
		
		// Paired with texture.delete(this) in delete.
		texture.load(this);
		
		return this;
	}
	
	public void delete() {
		if(i_id != -1)
			GL15.glDeleteBuffers(i_id);
		
		for(int buffer : buffers)
			GL15.glDeleteBuffers(buffer);
		
		for(Tex tex : texs)
			tex.texture.delete(this);
		
		GL30.glDeleteVertexArrays(id);
		
	}
	
	public void render(Shader shader) {
		// The same fixed material values are set for every mesh.
		shader.uniform1f(Shader.REFLECTIVITY, 0.4f);
		shader.uniform1f(Shader.SHININESS, 32.0f);
		
		for(Tex tex : texs)
			shader.uniformTexture(tex.name, tex.texture);
		
		GL30.glBindVertexArray(id);
		{
			if(i_id == -1)
				GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, count);
			else
				GL11.glDrawElements(GL11.GL_TRIANGLES, count, GL11.GL_UNSIGNED_INT, 0L);
			
		}
		GL30.glBindVertexArray(0);
		
	}
	
}
