/*
 * Plays short sounds through a native library, with each category of sound sharing one native pool
 * handle. Loading a static class block allocates the native players and four pools. A sound's pool
 * is chosen by the prefix of its resource entry name. Its raw bytes are read fully into memory and
 * passed to jniLoad once, and the returned id is cached in a static map shared by all instances.
 * Play sends the current computed volumes and keeps the returned stream id, where 0 means nothing
 * is playing. Only Android resources load; the file and URL loaders return false, so
 * loadSoundResource falls back to the resource.
 */
package com.hg.candycarnage.sound;

import com.hg.android.CoreGraphics.ResHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class AudioPlayerWithOpenSL extends AudioPlayer {
	/**
	 * None and Movement get no pool in the static block.
	 */
	private enum SoundPoolId
	{
		None,
		Shooting,
		Speech,
		Explosion,
		Generic,
		Movement,
	};
	
	private static int POOL_ID_SPEECH = 0;
	private static int POOL_ID_SHOOTING = 1;
	private static int POOL_ID_EXPLOSION = 2;
	private static int POOL_ID_GENERIC = 3;

	/**
	 * Pool handles from jniAlloc keyed by category; filled once when the class loads and emptied
	 * by shutdownEngine.
	 */
	private static HashMap<SoundPoolId,Integer> loadedSoundPools = new HashMap<SoundPoolId,Integer>();
	/**
	 * Resource id to native sound id, shared so a resource is sent to jniLoad once however many
	 * players use it.
	 */
	private static HashMap<Integer,Integer> loadedSounds = new HashMap<Integer,Integer>();

	private int soundPool;
	private int soundId;
	private int streamId;

	static {
		jniAllocateNativePlayers(15, 5, 22050, 1);
		
		// Source counts per pool are 4, 5, 2 and 4.
		loadedSoundPools.put(SoundPoolId.Speech, jniAlloc(4));
		loadedSoundPools.put(SoundPoolId.Shooting, jniAlloc(5));
		loadedSoundPools.put(SoundPoolId.Explosion, jniAlloc(2));
		loadedSoundPools.put(SoundPoolId.Generic, jniAlloc(4));
	}

	//
	// External
	//
	static native int jniAllocateNativePlayers(int sourceCount, int bufferCount, int sampleRate, int frameCount);
	static native int jniAlloc(int sourceCount);
	static native int jniLoad(int objectPtr, byte[] blob);
	static native int jniPlay(int objectPtr, int soundId, float volumeLeft, float volumeRight);
	static native void jniPause(int objectPtr, int streamId);
	static native void jniStop(int objectPtr, int streamId);
	static native void jniRelease(int objectPtr);
	static native void jniShutdown();

	/**
	 * Releases every pool handle before shutting down the engine itself.
	 */
	static void shutdownEngine() {
		for (Integer objectPtr : loadedSoundPools.values())
			jniRelease (objectPtr); 
		
		loadedSoundPools.clear();
		jniShutdown ();
	};
	
	//
	// Override AudioPlayer
	//
	@Override
	void init (SoundType soundType, int resourceId) {
		this.soundType = soundType;
		this.playerType = PlayerType.SoundPool;
		this.resourceId = resourceId;
		this.volumeLeft = 1.0f;
		this.volumeRight = 1.0f;
		// -1 marks that no pool has been assigned yet.
		this.soundPool = -1;
		
		// Loads right away, so play only needs the cached ids.
		loadSoundResource(resourceId);
		
		calculateVolume();
	}

	@Override
	boolean loadFromResourceId(int resId) {
		Integer cachedSoundId = loadedSounds.get(resId);
		int pool = searchSoundPool(resId);
		boolean result = false;
		InputStream in = null;
		ByteArrayOutputStream out = null;
		
		if (pool == -1) {
			result = false;
		} else {
			soundId = 0;
			
			if (cachedSoundId == null) {
				try {
					byte[] buffer = new byte[1024];
					int len = 0;
					in = ResHandler.getResources().openRawResource(resId);
					// available() only sizes the initial buffer; the stream grows as more bytes
					// are written.
					out = new ByteArrayOutputStream(in.available());

					// Reads in 1024-byte chunks until read returns -1; a 2500-byte resource takes
					// 1024, 1024 and 452 bytes.
					while (len >= 0) {
						len = in.read(buffer, 0, buffer.length);
						if (len >= 0)
							out.write(buffer, 0, len);
					}

					soundId = jniLoad(pool, out.toByteArray());
					// The id is cached whatever value jniLoad returned. An IOException before
					// jniLoad caches nothing.
					loadedSounds.put(resId, soundId);
				} catch (IOException ix) {
				} finally {
					try {
						if (in != null)
							in.close();
					} catch (Exception e) { }
					try {
						if (out != null)
							out.close();
					} catch (Exception e) { }
				}
			} else {
				soundId = cachedSoundId.intValue();
			}
			soundPool = pool;
			// A sound id of 0 counts as a failed load.
			result = soundId != 0;
		}		

		return result;
	}

	@Override
	boolean loadFromLocalFileSystem(String path) {
		return false;
	}

	@Override
	boolean loadFromUrl(String url) {
		return false;
	}

	@Override
	void play() {
	    calculateVolume();
		// The volumes are recomputed first, so changes made through setVolume take effect here.
		streamId = jniPlay(soundPool, soundId, playingVolumeL, playingVolumeR);
	}

	@Override
	void pause() {
		// The zero check skips the native call when no stream is active; clearing streamId makes
		// isPlaying report false.
		if (streamId != 0) {
			jniStop(soundPool, streamId);
			streamId = 0;
		}
	}

	@Override
	void stop() {
		if (streamId != 0) {
			jniStop(soundPool, streamId);
			streamId = 0;
		}
	}

	@Override
	public void setVolume(float left, float right) {
	    // Only the stored levels change; a stream that is already playing keeps its volume.
	    volumeLeft = left;
	    volumeRight = right;
	    calculateVolume();
	}

	@Override
	public void requestVolume(float volume) {
	}

	@Override
	public void updateRequestedVolume() {
	}
	@Override
	public void dispose() {
		// do nothing.
	}
	
	/**
	 * Reflects only the last id that play returned or that pause or stop cleared; the end of a
	 * sound is not observed here.
	 */
	@Override
	public boolean isPlaying() {
		return streamId != 0;
	}

	//
	// local helpers
	//
	private int searchSoundPool(int resourceId) {
		SoundPoolId spid = searchSoundPoolId(resourceId);
		return loadedSoundPools.get(spid);
	}

	/**
	 * The first matching prefix wins: an entry named like explosion_big goes to Explosion, and any
	 * name without a listed prefix goes to Generic.
	 */
	private SoundPoolId searchSoundPoolId(int resourceId) {
		String id = ResHandler.getResources().getResourceEntryName(resourceId);
		SoundPoolId spid = SoundPoolId.Generic;

    	if (id.startsWith("speech"))						// speech samples.
    		spid = SoundPoolId.Speech;
    	else if (id.startsWith("shooting"))					// shooting samples.
    		spid = SoundPoolId.Shooting;
    	else if (id.startsWith("explosion"))				// explosion samples.
    		spid = SoundPoolId.Explosion;
		return spid;
	};
}
