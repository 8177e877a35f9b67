/*
 * Holds one shared set of ambient, directional and point lights and uploads them to a shader. All
 * state is static, so every caller sees the same lists. setup writes each list's size, then each
 * light into the matching element of its uniform array, then the camera position. Lights are held
 * by reference, so changing a light's public fields takes effect on the next setup without adding
 * it again.
 */
package cbge.graphic;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

public class Light {
	
	/**
	 * Cap per light kind; add drops lights beyond it without notice, so each uploaded count stays
	 * at 10 or below.
	 */
	private static final int		MAX_NUM_LIGHTS = 10;
	
	/**
	 * Reused for every setup call instead of allocating a vector each time.
	 */
	private static Vector3f			camera_position = new Vector3f();
	
	private static List<Ambient>	ambients = new ArrayList<>(MAX_NUM_LIGHTS);
	private static List<Directional>directions = new ArrayList<>(MAX_NUM_LIGHTS);
	private static List<Point>	points = new ArrayList<>(MAX_NUM_LIGHTS);
	
	// PUBLIC METHODS ////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static void add(Ambient ambient) {
		if(ambients.size() < MAX_NUM_LIGHTS)
			ambients.add(ambient);
		
	}
	
	public static void remove(Ambient ambient) {
		
		// List.remove uses equals, which these classes don't override, so only the same instance
		// is removed; an absent light is ignored.
		ambients.remove(ambient);
		
	}
	
	public static void add(Directional directional) {
		if(directions.size() < MAX_NUM_LIGHTS)
			directions.add(directional);
		
	}
	
	public static void remove(Directional directional) {
		
		directions.remove(directional);
		
	}
	
	public static void add(Point point) {
		if(points.size() < MAX_NUM_LIGHTS)
			points.add(point);
		
	}
	
	public static void remove(Point point) {
		
		points.remove(point);
		
	}
	
	// OUTPUT METHODS ////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static void setup(Shader shader, Camera camera) {
		
		shader.uniform1i(Shader.NUM_AMBIENT_LIGHTS, ambients.size());
		for(int i = 0; i < ambients.size(); i++)
			ambients.get(i).setup(shader, i);
		
		shader.uniform1i(Shader.NUM_DIRECTIONAL_LIGHTS, directions.size());
		for(int i = 0; i < directions.size(); i++)
			directions.get(i).setup(shader, i);
		
		shader.uniform1i(Shader.NUM_POINT_LIGHTS, points.size());
		for(int i = 0; i < points.size(); i++)
			points.get(i).setup(shader, i);
		
		// getTrans negates the stored translation back, giving the camera's world position.
		camera.getTrans(camera_position);
		shader.uniform3f(Shader.CAMERA_POSITION, camera_position.x, camera_position.y, camera_position.z);
		
	}
	
	// TYPES /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static class Ambient {
		public Vector3f color;
		
		public Ambient(Vector3f color) {
			this.color = color;
			
		}
		
		private void setup(Shader shader, int i) {
			// Builds names such as AMBIENT_LIGHTS[2].color, so the field names here must match the
			// shader's struct.
			String name = Shader.AMBIENT_LIGHTS + "[" + i + "]";
			
			shader.uniform3f(name + ".color", color.x, color.y, color.z);
			
		}
		
	}
	
	public static class Directional {
		public Vector3f color, direction;
		
		public Directional(Vector3f color, Vector3f direction) {
			this.color = color;
			this.direction = direction;
		}
		
		private void setup(Shader shader, int i) {
			String name = Shader.DIRECTIONAL_LIGHTS + "[" + i + "]";
			
			shader.uniform3f(name + ".color", color.x, color.y, color.z);
			shader.uniform3f(name + ".direction", direction.x, direction.y, direction.z);
			
		}
		
	}
	
	public static class Point {
		public Vector3f color, position, direction;
		public float	inner, outer;
		
		public Point(Vector3f color, Vector3f position, Vector3f direction, float inner, float outer) {
			this.color = color;
			this.position = position;
			this.direction = direction;
			
			this.inner = inner;
			this.outer = outer;
			
		}
		
		private void setup(Shader shader, int i) {
			String name = Shader.POINT_LIGHTS + "[" + i + "]";
			
			shader.uniform3f(name + ".color", color.x, color.y, color.z);
			shader.uniform3f(name + ".position", position.x, position.y, position.z);
			shader.uniform3f(name + ".direction", direction.x, direction.y, direction.z);
			
			shader.uniform1f(name + ".inner", inner);
			shader.uniform1f(name + ".outer", outer);
			
		}
	}
	
}
