/*
 * Loads GL functions for the current context, which must already exist, then enables
 * multisampling, depth testing and standard alpha blending.
 */
package cbge.graphic;

import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

public class OpenGL {
	
	public static void init() {
		GL.createCapabilities();
		
		GL11.glEnable(GL13.GL_MULTISAMPLE);
		
		GL11.glEnable(GL11.GL_DEPTH_TEST);
		
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		
	}
	
	public static void destroy() {
		GL.destroy();
		
	}
	
}
