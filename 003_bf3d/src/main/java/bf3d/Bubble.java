/*
 * A glowing projectile that flies under weak gravity while pulsing in size and brightness and
 * carrying its own point light. Main calls logic each frame, then setup before drawing, and remove
 * detaches the light and marks the bubble so Main drops it from its set.
 */
package bf3d;

import cbge.graphic.Light;
import cbge.graphic.Shader;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Bubble{
	static final float averageBrightness=0.7f;
	static final float averageSize=0.1f;
	static final float omega=4.0f;
	static final float amplitude=0.3f;
	static final float g=-0.4f;//Gravitationale Beschleunigung
	
	boolean existent=true;
	boolean green;
	float size=averageSize;
	float phase=0;
	
	Vector3f col;
	Vector3f pos;
	Vector3f vel;
	Light.Point light;
	Matrix4f model=new Matrix4f();
	
	Bubble(Vector3f pos,Vector3f vel,boolean green){
		this.pos=pos;
		this.vel=vel;
		this.green=green;
		// col and pos are handed to the light and are afterwards changed in place by logic.
		Light.add(light=new Light.Point(col=new Vector3f(0.7f,0.7f/3,0.7f/3),pos,new Vector3f(1,0,0),-1,-1));
	}
	
	void logic(float dt){
		phase+=omega*dt;
		// Size swings between 0.07 and 0.13, while brightness moves the opposite way between 0.49
		// and 0.91.
		size=averageSize*(1-amplitude*(float)Math.sin(phase));
		float color=averageBrightness*(1+amplitude*(float)Math.sin(phase));
		col.set(color,color/2,color/2);
		
		vel.add(0,g*dt,0);
		pos.add(vel.x*dt,vel.y*dt,vel.z*dt);
		
		if(pos.x<-22||pos.x>22||pos.z<-22||pos.z>22||pos.y<-4||pos.y>7)remove();
		
		model.identity().translate(pos).scale(size);
	}
	
	void setup(Shader shader){
		shader.uniformMatrix4f(Shader.MODEL,model);
	}
	
	void remove(){
		Light.remove(light);
		existent=false;
	}
	
}
