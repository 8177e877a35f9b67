/*
 * Renders a textured, ambient-lit quad into an offscreen framebuffer and checks two pixels read
 * back from it. The shader, the OBJ quad, its MTL file and a 2x2 red PNG are first written into
 * the temporary folder. Then a 320x240 screen opens with one overlay, which loads these files in
 * setup. Once logic has run twice, render draws the quad, reads the centre and corner pixels into
 * the shared arrays, and closes the screen. The assertions check those arrays after Screen.open
 * has returned.
 */
package cbge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import cbge.graphic.Camera;
import cbge.graphic.Framebuffer;
import cbge.graphic.Light;
import cbge.graphic.Model;
import cbge.graphic.Shader;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.opengl.GL11;

import tool.Import;

/**
 * Needs a display with OpenGL 3.3 (run under Xvfb with Mesa).
 */
class ScreenTest {
	
	/**
	 * Two GLSL stages split by a "###" line: the vertex stage applies clip_view * view_world *
	 * world_model, and the fragment stage multiplies the texture's rgb by the sum of the first
	 * num_amb_lights ambient colours.
	 */
	private static final String SHADER = "#version 330 core\n"
			+ "in vec3 model_position;\nin vec2 texture;\nout vec2 uv;\n"
			+ "uniform mat4 world_model;\nuniform mat4 view_world;\nuniform mat4 clip_view;\n"
			+ "void main() {\n\tuv = texture;\n\tgl_Position = clip_view * view_world * world_model * vec4(model_position, 1.0);\n}\n"
			+ "###\n"
			+ "#version 330 core\n"
			+ "struct Material {\n\tsampler2D texture;\n};\nstruct Ambient {\n\tvec3 color;\n};\n"
			+ "uniform Material material;\nuniform int num_amb_lights;\nuniform Ambient amb_lights[4];\n"
			+ "in vec2 uv;\nout vec4 frag_color;\n"
			+ "void main() {\n\tvec3 light = vec3(0.0);\n\tfor(int i = 0; i < num_amb_lights; i++) light += amb_lights[i].color;\n"
			+ "\tfrag_color = vec4(texture(material.texture, uv).rgb * light, 1.0);\n}\n";
	
	@TempDir
	Path dir;
	
	@Test
	void rendersATexturedLitModelIntoAFramebuffer() throws Exception {
		// Forward slashes keep the "/flat.sh" style concatenations below valid on Windows paths
		// too.
		String folder = dir.toString().replace('\\', '/');
		Files.writeString(dir.resolve("flat.sh"), SHADER);
		// The diffuse map is named relative to the model's folder, which is where the PNG is
		// written.
		Files.writeString(dir.resolve("quad.mtl"), "newmtl red\nmap_Kd red.png\n");
		// A unit quad centred on the origin at z 0, given as one four-vertex face.
		Files.writeString(dir.resolve("quad.obj"), "mtllib quad.mtl\n"
				+ "v -0.5 -0.5 0\nv 0.5 -0.5 0\nv 0.5 0.5 0\nv -0.5 0.5 0\nvt 0 0\nvt 1 0\nvt 1 1\nvt 0 1\nvn 0 0 1\n"
				+ "usemtl red\nf 1/1/1 2/2/1 3/3/1 4/4/1\n");
		BufferedImage red = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		// i % 2 and i / 2 visit (0,0), (1,0), (0,1) and (1,1), so every texel is pure red.
		for(int i = 0; i < 4; i++) red.setRGB(i % 2, i / 2, 0xff0000);
		ImageIO.write(red, "png", dir.resolve("red.png").toFile());
		
		// Filled on the window thread inside render and read here once Screen.open returns.
		float[] centre = new float[3], corner = new float[3];
		Screen.open(320, 240, "test", new Overlay() {
			Shader shader;
			Model model;
			Framebuffer framebuffer;
			Camera camera;
			// A 0.5 grey ambient halves the red texture: (1,0,0) * 0.5 gives the expected
			// (0.5,0,0).
			Light.Ambient light = new Light.Ambient(new Vector3f(0.5f, 0.5f, 0.5f));
			int frames;
			
			public void setup() {
				// Camera reads the screen's aspect when its class loads, so it comes after open
				camera = new Camera(false).addTrans(0, 0, 1);
				shader = new Shader(folder + "/flat.sh");
				model = new Model(Import.read(folder + "/quad.obj"));
				framebuffer = new Framebuffer(64, 64, false, 1);
				Light.add(light);
			}
			
			public void logic(double dt) {
				// moving the only overlay to the top keeps the window open
				Screen.addOverlay(this);
				frames++;
			}
			
			public void render() {
				// Nothing is drawn until logic has counted two frames.
				if(frames < 2) return;
				framebuffer.bind(camera);
				GL11.glClearColor(0, 0, 0, 1);
				GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
				shader.bind();
				camera.setup(shader);
				Light.setup(shader, camera);
				shader.uniformMatrix4f("world_model", new Matrix4f());
				model.render(shader);
				// Pixel (32,32) is the middle of the 64x64 target, where the quad is expected;
				// (1,1) is expected to show only the black clear colour.
				GL11.glReadPixels(32, 32, 1, 1, GL11.GL_RGB, GL11.GL_FLOAT, centre);
				GL11.glReadPixels(1, 1, 1, 1, GL11.GL_RGB, GL11.GL_FLOAT, corner);
				// Rendering is sent back to the screen before closing, so the framebuffer is no
				// longer bound.
				Framebuffer.bindScreen();
				Screen.close();
			}
			
			public void input(InputEvent input) {
			}
			
			public void clean() {
				// Light.add and Light.remove are static, so the light is taken out again and does
				// not stay registered after the test.
				Light.remove(light);
				framebuffer.delete();
				model.delete();
				shader.delete();
			}
		});
		
		// The lit centre is compared within 0.01 because it comes back as a float from the GPU;
		// the cleared corner must be exactly zero.
		assertArrayEquals(new float[] {0.5f, 0, 0}, centre, 0.01f);
		assertArrayEquals(new float[] {0, 0, 0}, corner);
	}
	
}
