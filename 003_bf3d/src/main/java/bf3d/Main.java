/*
 * Runs a two-player split-screen game in which each robot shoots bubbles that cost the other robot
 * a life on contact, and emptying a robot's lives scores a point and restarts the match. Screen
 * calls setup once, then logic, render and input repeatedly, and clean at the end. logic moves
 * robots and bubbles and resolves hits, render draws the scene once from each robot's camera with
 * a GUI of tally marks, batteries and crosshair, and input fires or jumps. The bubble set and both
 * robots are shared by all of them.
 */
package bf3d;

import cbge.InputEvent;
import cbge.Overlay;
import cbge.Screen;
import cbge.graphic.Camera;
import cbge.graphic.Light;
import cbge.graphic.Model;
import cbge.graphic.Shader;

import java.nio.FloatBuffer;
import java.util.HashSet;
import java.util.Set;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

import tool.Import;

public class Main implements Overlay{
	
	float aspect;//Bildschirmformat
	static final float charge=1;//Batterieladung die zum Schießen gebraucht wird
	int scoreG=0;
	int scoreB=0;
	
	Camera guiCam;
	
	Matrix4f boxModel;
	Model box;
	Model roboModel;
	Model bubbleModel;
	Model strich;
	Model strich5;
	Model batt;
	Model fadenkreuz;
	
	Shader shader;
	Shader guiShader;
	
	Robo robo1;
	Robo robo2;
	/**
	 * Refills at one unit per second and is capped at charge, so each shot needs one second of
	 * recharge.
	 */
	float charge1=1;//Zustand, zwischen 0 und 1
	float charge2=1;//s.o.
	
	Set<Bubble> bubbles=new HashSet<>();
	
	void reset(){
		Sound.play("Match");
		// Each bubble's light is detached here, but the bubbles stay in the set until the next
		// removeIf in logic.
		for(Bubble bubble:bubbles)bubble.remove();
		// On the first call from setup both robots are still null, so no lamp is removed.
		if(robo1!=null)Light.remove(robo1.lamp);
		if(robo2!=null)Light.remove(robo2.lamp);
		robo1=new Robo(true);
		robo2=new Robo(false);
	}
	
	@Override
	public void setup(){
		Sound.setup();
		aspect=(float)Screen.width()/Screen.height();
		Screen.setCursorState(GLFW.GLFW_CURSOR_HIDDEN);
		guiCam=new Camera(false).addTrans(0,0,1).setScaleX(0.1f).setScaleY(0.05f);	
		
		shader=new Shader("data/lighting.sh");
		guiShader=new Shader("data/gui.sh");
		box=new Model(Import.read("data/Mauer/Mauer.obj"));
		boxModel=new Matrix4f().scale(3,1,3);
		roboModel=new Model(Import.read("data/Robo/Roboman3.obj"));
		bubbleModel=new Model(Import.read("data/Bubble/Bubble.obj"));
		strich=new Model(Import.read("data/Gui/Strich.obj"));
		strich5=new Model(Import.read("data/Gui/Strich5.obj"));
		batt=new Model(Import.read("data/Gui/Batterie.obj"));
		fadenkreuz=new Model(Import.read("data/Gui/Fadenkreuz.obj"));
		
		Light.add(new Light.Ambient(new Vector3f(0.25f,0.25f,0.25f)));
		
		reset();
	}

	@Override
	public void logic(double dt){
		charge1=Math.min(charge,charge1+(float)dt);
		charge2=Math.min(charge,charge2+(float)dt);
		robo1.logic((float)dt);
		robo2.logic((float)dt);
		// Drops bubbles removed in the previous frame; a bubble removed during this loop is still
		// drawn once and dropped on the next call.
		bubbles.removeIf(b->!b.existent);
		for(Bubble bubble:bubbles){
			bubble.logic((float)dt);
			// Green bubbles come from robo1 and can only hit robo2, and the other way round.
			Robo target=bubble.green?robo2:robo1;
			if(bubble.existent&&target.hit(bubble.pos)){
				bubble.remove();
				target.life--;
				if(target.life<=0){
					if(bubble.green)scoreG++;
					else scoreB++;
					// reset() replaces both robots mid-loop and removes the remaining bubbles, so
					// they no longer hit.
					reset();
				}
			}
		}
	}
	
	@Override
	public void render(){
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT|GL11.GL_DEPTH_BUFFER_BIT);
		GL11.glViewport(0,0,Screen.width()/2,Screen.height());
		render(robo1,scoreG);
		GL11.glViewport(Screen.width()/2,0,Screen.width()/2,Screen.height());
		render(robo2,scoreB);
	}
	
	void render(Robo robo,int score){
		GL11.glEnable(GL11.GL_DEPTH_TEST);
		shader.bind();
		robo.cam.setup(shader);
		Light.setup(shader,robo.cam);
		shader.uniformMatrix4f(Shader.MODEL,boxModel);
		box.render(shader);
		
		robo1.setup(shader);
		roboModel.render(shader);
		robo2.setup(shader);
		roboModel.render(shader);
		
		for(Bubble bubble:bubbles){
			bubble.setup(shader);
			bubbleModel.render(shader);
		}
		GL11.glDisable(GL11.GL_DEPTH_TEST);
		guiShader.bind();
		guiCam.setup(guiShader);
		int i;
		// Full groups of five use strich5, with 21 groups per row. For score 12 the first loop
		// draws groups at columns 0 and 1, then the second loop draws i=10 and 11 at column 2 with
		// offsets -0.2 and 0.
		for(i=0;i<score/5*5;i+=5){
			setPos((-9+(i/5%21)*0.9f)*aspect,2*(9-(i/5/21)*0.9f),1);
			strich5.render(guiShader);
		}
		for(;i<score;i++){
			setPos((-9+(i/5%21)*0.9f+(i%5-1)*0.2f)*aspect,2*(9-(i/5/21)*0.9f),1);
			strich.render(guiShader);
		}
		for(i=0;i<robo.life;i++){
			setPos((-9+i*0.9f)*aspect,-18,1);
			batt.render(guiShader);
		}
		setPos(0,0,0.5f);
		fadenkreuz.render(guiShader);
	}
	
	@Override
	public void input(InputEvent e){
		if(e.type==InputEvent.KEY&&e.k_key==GLFW.GLFW_KEY_ESCAPE)Screen.close();
		// charge1==charge becomes exactly true once the refill reaches the cap, because Math.min
		// returns charge itself.
		if(e.type==InputEvent.KEY&&e.k_action==GLFW.GLFW_PRESS&&e.k_key==GLFW.GLFW_KEY_LEFT_SHIFT&&charge1==charge){
			bubbles.add(robo1.bubble());
			charge1=0;
		}
		if(e.type==InputEvent.KEY&&e.k_action==GLFW.GLFW_PRESS&&e.k_key==GLFW.GLFW_KEY_KP_ENTER&&charge2==charge){
			bubbles.add(robo2.bubble());
			charge2=0;
		}
		if(e.type==InputEvent.KEY&&e.k_action==GLFW.GLFW_PRESS&&e.k_key==GLFW.GLFW_KEY_SPACE)robo1.jump();
		if(e.type==InputEvent.KEY&&e.k_action==GLFW.GLFW_PRESS&&e.k_key==GLFW.GLFW_KEY_KP_0)robo2.jump();
	}
	
	@Override
	public void clean(){
		Sound.clean();
		shader.delete();
		guiShader.delete();
		box.delete();
		roboModel.delete();
		bubbleModel.delete();
		strich.delete();
		strich5.delete();
		batt.delete();
		fadenkreuz.delete();
	}
	
	FloatBuffer buffer=BufferUtils.createFloatBuffer(16);
	Matrix4f pos=new Matrix4f();
	
	void setPos(float x,float y,float scale){
		guiShader.uniformMatrix4f(Shader.MODEL,pos.identity().translate(x,y,0).scale(scale));
	}
	
	public static void main(String[] args){
		Screen.openFullscreen(new Main());
	}
	
}
