/*
 * Creates an offscreen render target with a chosen number of floating-point color textures plus a
 * depth attachment, and later lets shaders sample them. The constructor builds everything while
 * the framebuffer is bound and rebinds the default framebuffer at the end. A pass calls bind or
 * bind(camera), draws, then bindScreen; a later pass calls setup to expose the textures and, with
 * depth textures, the clip planes captured at bind(camera).
 */
package cbge.graphic;

import cbge.Screen;

import java.nio.FloatBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;

public class Framebuffer {
	
	private boolean	depth;
	/**
	 * c_ids holds one texture per color attachment, entry i attached at COLOR_ATTACHMENT0 + i;
	 * d_id names a depth texture or a renderbuffer, depending on depth.
	 */
	private int		colors, width, height, b_id, d_id, c_ids[];
	private float	zNear, zFar;
	
	public Framebuffer(boolean depth, int colors) {
		this(Screen.width(), Screen.height(), depth, colors);
	}
	
	public Framebuffer(int width, int height, boolean depth, int colors) {
		this.depth = depth;
		this.colors = colors;
		c_ids = new int[colors];
		
		this.width = width;
		this.height = height;
		
		b_id = GL30.glGenFramebuffers();
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, b_id);
		{
			for(int i = 0; i < colors; i++) {
				c_ids[i] = GL11.glGenTextures();
				GL11.glBindTexture(GL11.GL_TEXTURE_2D, c_ids[i]);
				{
					// A null pixel pointer only allocates storage; the 16-bit float format keeps
					// values outside 0 to 1.
					GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGB16F, width, height, 0, GL11.GL_RGB, GL11.GL_FLOAT, (FloatBuffer) null);
					GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
					GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
					GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
					GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
					
					GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0 + i, GL11.GL_TEXTURE_2D, c_ids[i], 0);
				}
				
			}
			
			// With depth true the depth goes into a sampleable texture; otherwise a renderbuffer
			// still serves the depth test, but setup never exposes it.
			if(depth) {
				d_id = GL11.glGenTextures();
				GL11.glBindTexture(GL11.GL_TEXTURE_2D, d_id);
				{
					GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL14.GL_DEPTH_COMPONENT32, width, height, 0, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, 0L);
					GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
					GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
					GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
					GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
					
					GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, d_id, 0);
				}
				
			}
			else {
				d_id = GL30.glGenRenderbuffers();
				GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, d_id);
				{
					GL30.glRenderbufferStorage(GL30.GL_RENDERBUFFER, GL11.GL_DEPTH_COMPONENT, width, height);
					GL30.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL30.GL_RENDERBUFFER, d_id);
				}
				
			}
			
		}
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
		
	}
	
	public void bind() {
		
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, b_id);
		GL11.glViewport(0, 0, width, height);
		
	}
	
	public void bind(Camera camera) {
		bind();
		
		// Stored only so setup can forward them; before any bind(camera) they stay 0.
		this.zNear = camera.getZNear();
		this.zFar = camera.getZFar();
		
	}
	
	public void setup(Shader shader) {
		
		for(int i = 0; i < colors; i++) {
			// Color i goes on texture unit i + 1 because setup puts the depth texture on unit 0.
			shader.uniform1i(Shader.HDR_BUFFER + "[" + i + "]", i + 1);
			GL13.glActiveTexture(GL13.GL_TEXTURE0 + i + 1);
			GL11.glBindTexture(GL11.GL_TEXTURE_2D, c_ids[i]);
			
		}
		
		if(depth) {
			shader.uniform1i(Shader.DEPTH_BUFFER, 0);
			GL13.glActiveTexture(GL13.GL_TEXTURE0);
			GL11.glBindTexture(GL11.GL_TEXTURE_2D, d_id);
			
			shader.uniform1f(Shader.Z_NEAR, zNear);
			shader.uniform1f(Shader.Z_FAR, zFar);
			
		}
		
	}
	
	public static void bindScreen() {
		
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
		GL11.glViewport(0, 0, Screen.width(), Screen.height());
		
	}
	
	/**
	 * Mirrors the constructor: the depth flag decides whether d_id is freed as a texture or as a
	 * renderbuffer.
	 */
	public void delete() {
		for(int c_id : c_ids) {
			GL11.glDeleteTextures(c_id);
			
		}
		
		if(depth) {
			GL11.glDeleteTextures(d_id);
			
		}
		else {
			GL30.glDeleteRenderbuffers(d_id);
			
		}
		
		GL30.glDeleteFramebuffers(b_id);
		
	}
}
