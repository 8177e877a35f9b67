/*
 * Models one player's robot: keyboard-driven movement with friction, gravity and a speed cap
 * inside a square arena, plus a first-person camera and a hat lamp that follow it, and hit
 * detection against bubbles. The green robot reads W/A/S/D, the other the keypad. logic must run
 * each frame before setup, since setup places the model from the camera position that logic sets.
 */
package bf3d;

import cbge.Screen;
import cbge.graphic.Camera;
import cbge.graphic.Light;
import cbge.graphic.Shader;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

public class Robo{
	static final int maxLife=5;//maximale Lebenspunkte
	static final float boxSize=17.2f;//Spielfeld ist quadratisch; Genau in der Mitte ist (0|0|0)
	static final float rotSpeed=1.5f;//Tasten
	static final float acc=5f;//Beschleunigung
	static final float max_speed=8f;
	static final float friccion=0.4f;//Reibungskraft als Faktor der Geschwindigkeit
	static final float g=-5f;//Gravitationale Beschleunigung
	static final float jump=6f;
	static final float lampHeight=1.6f;//Höhe der Lampe auf Hut
	
	boolean green;
	int life=maxLife;
	Camera cam=new Camera(true).setScaleX(2);
	Light.Point lamp;
	Vector3f color;
	
	Vector3f pos=new Vector3f();
	Vector3f vel=new Vector3f();
	Vector3f calc=new Vector3f();
	float angle;
	float hittet;
	
	Matrix3f rot=new Matrix3f();
	Matrix4f model=new Matrix4f();
	
	Robo(boolean green){
		this.green=green;
		color=new Vector3f(20,(green?40:20),(green?20:40));
		// The lamp gets its own copy of color, so dimming the lamp in logic leaves the base color
		// intact.
		Light.add(lamp=new Light.Point(new Vector3f().set(color),new Vector3f(0.1f,lampHeight,0),new Vector3f(1,0,0),0.9f,0.7f));
		pos.set(green?15:-15,0,0);
		angle=(float)(green?Math.PI/2:3*Math.PI/2);
	}
	
	void logic(float dt){
		//Zustandsänderungen
		if((green&&Screen.keyDown(GLFW.GLFW_KEY_W))
				||(!green&&Screen.keyDown(GLFW.GLFW_KEY_KP_8)))acc(2,-acc*dt);
		if((green&&Screen.keyDown(GLFW.GLFW_KEY_S))
				||(!green&&Screen.keyDown(GLFW.GLFW_KEY_KP_5)))acc(2,acc*dt);
		vel.mul(1-friccion*dt);
		vel.add(0,g*dt,0);
		if((green&&Screen.keyDown(GLFW.GLFW_KEY_A))
				||(!green&&Screen.keyDown(GLFW.GLFW_KEY_KP_4)))angle+=rotSpeed*dt;
		if((green&&Screen.keyDown(GLFW.GLFW_KEY_D))
				||(!green&&Screen.keyDown(GLFW.GLFW_KEY_KP_6)))angle-=rotSpeed*dt;
		rot.identity().rotate(angle,0,1,0);
		rot.transform(lamp.direction.set(0,0,-1));
		cam.setRot(rot);
		
		//Berechnungen
		pos.add(vel.x*dt,vel.y*dt,vel.z*dt);
		
		if(pos.x<-boxSize||pos.x>boxSize){
			if(Math.abs(vel.x)>4)Sound.play("Wall");
			pos.x=Math.signum(pos.x)*boxSize;
			vel.x=0;
		}
		if(pos.z<-boxSize||pos.z>boxSize){
			if(Math.abs(vel.z)>4)Sound.play("Wall");
			pos.z=Math.signum(pos.z)*boxSize;
			vel.z=0;
		}if(pos.y<0){
			pos.y=0;
			vel.y=0;
		}
		
		cam.setTrans(pos.x+0.1f,pos.y+lampHeight,pos.z);
		lamp.position.set(pos.x+0.1f,pos.y+lampHeight,pos.z);
		hittet=Math.max(0,hittet-dt);
		// hittet falls from 1 to 0 within a second after a hit and makes the lamp blink: at 0.9
		// the product is 5, odd, so light is 0, and at 0.7 it is 4, so light is 1. Lives then
		// scale the brightness, so 3 of 5 lives gives 60 percent.
		float light=1-(int)(hittet*6)%2;
		lamp.color.set(light*color.x*life/maxLife,light*color.y*life/maxLife,light*color.z*life/maxLife);
	}
	
	private void acc(int axis,float dv){
		// Pushes along the camera's axis 2; W passes a negative dv and S a positive one.
		cam.getAxis(axis,calc);
		vel.add(calc.mul(dv));
		float norm=vel.length();
		if(norm>=max_speed)vel.mul(max_speed/norm);
	}
	
	void setup(Shader shader){
		cam.getTrans(calc);
		model.set(rot).rotate((float)Math.PI/2,0,1,0).scale(0.25f).translateLocal(calc.x,calc.y-lampHeight,calc.z);
		shader.uniformMatrix4f(Shader.MODEL,model);
	}
	
	Bubble bubble(){
		Sound.play("Shot");
		return new Bubble(new Vector3f(pos.x,pos.y+1,pos.z),cam.getAxis(2,new Vector3f()).mul(-10).add(0,0.5f,0),green);
	}
	
	boolean hit(Vector3f pos){
		// A hit needs the bubble within 0.35 horizontally and its height between 0.1 below the
		// robot's feet and 0.1 above pos.y+1.7.
		boolean hit=Math.sqrt(Math.pow(this.pos.x-pos.x,2)+Math.pow(this.pos.z-pos.z,2))<0.35f
		&&this.pos.y-pos.y<0.1f&&pos.y-(this.pos.y+1.7)<0.1f;
		if(hit){
			Sound.play("Hit");
			hittet=1;
		}
		return hit;
	}
	
	void jump(){
		if(pos.y==0)vel.y=jump;
	}
	
}
