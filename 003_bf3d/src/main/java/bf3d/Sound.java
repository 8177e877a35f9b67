/*
 * Loads every file in data/sound as Ogg Vorbis into OpenAL, with one source and one buffer per
 * file keyed by file name, and plays them by name. setup must run before play, and clean must run
 * last. play rebinds the buffer and restarts the source, which cuts off a sound already playing on
 * it.
 */
package bf3d;

import java.io.File;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.Map;

import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;
import org.lwjgl.stb.STBVorbis;
import org.lwjgl.system.libc.LibCStdlib;

public class Sound{
	
	static Map<String,Integer> sources=new HashMap<>();
	static Map<String,Integer> buffers=new HashMap<>();
	static long device;
	static long context;
	
	static void setup(){
		String defaultDeviceName=ALC10.alcGetString(0,ALC10.ALC_DEFAULT_DEVICE_SPECIFIER);
		device=ALC10.alcOpenDevice(defaultDeviceName);
		int[] attributes=new int[1];
		context=ALC10.alcCreateContext(device,attributes);
		ALC10.alcMakeContextCurrent(context);
		ALCCapabilities alcCapabilities=ALC.createCapabilities(device);
		AL.createCapabilities(alcCapabilities);
		
		File[] sounds=new File("data/sound").listFiles();
		int source;
		IntBuffer channels=BufferUtils.createIntBuffer(1);
		IntBuffer frequency=BufferUtils.createIntBuffer(1);
		ShortBuffer samples;
		int id;
		for(File sound:sounds){
			source=AL10.alGenSources();
			AL10.alSourcef(source,AL10.AL_GAIN,1);
			AL10.alSourcef(source,AL10.AL_PITCH,1);
			AL10.alSource3f(source,AL10.AL_POSITION,0,0,0);
			sources.put(sound.getName(),source);
			channels.clear();
			// frequency.get() below advances the position, so both buffers are cleared before the
			// next file is decoded.
			frequency.clear();
			samples=STBVorbis.stb_vorbis_decode_filename(sound.getPath(),channels,frequency);
			id=AL10.alGenBuffers();
			// Files are loaded as 16-bit mono or stereo after the channel count decoded.
			AL10.alBufferData(id,channels.get(0)==1?AL10.AL_FORMAT_MONO16:AL10.AL_FORMAT_STEREO16,samples,frequency.get());
			// The decoded samples are freed here because alBufferData has already copied them into
			// the OpenAL buffer.
			LibCStdlib.free(samples);
			buffers.put(sound.getName(),id);
		}
	}
	
	static void play(String sound){
		// The name is given without extension; an unknown name makes get return null, and unboxing
		// it throws NullPointerException.
		int source=sources.get(sound+".ogg");
		AL10.alSourcei(source,AL10.AL_BUFFER,buffers.get(sound+".ogg"));
		AL10.alSourcePlay(source);
	}
	
	static void clean(){
		// Sources and buffers share the same key per file, so one loop frees both before the
		// context and the device close.
		for(String sound:buffers.keySet()){
			AL10.alDeleteBuffers(buffers.get(sound));
			AL10.alDeleteSources(sources.get(sound));
		}
		// The context is released from being current before it is destroyed.
		ALC10.alcMakeContextCurrent(0);
		ALC10.alcDestroyContext(context);
		ALC10.alcCloseDevice(device);
	}
	
}
