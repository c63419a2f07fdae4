/*
 * Plays short sounds through Android SoundPool objects, one per sound category, created statically
 * and shared by all instances. A sound's pool is picked from the prefix of its resource entry
 * name. The first load of a resource records its SoundPool id in a static cache, so later
 * instances reuse it. Files, URLs and resources are all loaded with SoundPool.load and cached
 * under the resource id. play starts a new stream and keeps its id, which setVolume adjusts and
 * pause or stop ends.
 */
package com.hg.candycarnage.sound;

import android.media.AudioManager;
import android.media.SoundPool;

import com.hg.android.CoreGraphics.ResHandler;

import java.util.HashMap;

class AudioPlayerWithSoundPool extends AudioPlayer {
	private enum SoundPoolId
	{
		None,
		Shooting,
		Speech,
		Explosion,
		Generic,
		Movement,
	};
	/**
	 * Starts at the maximum and drops by one on each play, so every newer stream gets a lower
	 * priority than the ones before it.
	 */
	private static int soundPoolPriority = Integer.MAX_VALUE;
	
	/**
	 * Category pools shared by every instance.
	 */
	private static HashMap<SoundPoolId,SoundPool> loadedSoundPools = new HashMap<SoundPoolId,SoundPool>();
	/**
	 * Resource id to SoundPool sound id, shared so each resource is loaded once.
	 */
	private static HashMap<Integer,Integer> loadedSounds = new HashMap<Integer,Integer>();

	private SoundPool soundPool;
	private int soundId;
	private int streamId;

	static {
		// Max streams per pool are 4, 5, 2 and 4, all on the music audio stream.
		loadedSoundPools.put(SoundPoolId.Speech, new SoundPool(4, AudioManager.STREAM_MUSIC, 0));
		loadedSoundPools.put(SoundPoolId.Shooting, new SoundPool(5, AudioManager.STREAM_MUSIC, 0));
		loadedSoundPools.put(SoundPoolId.Explosion, new SoundPool(2, AudioManager.STREAM_MUSIC, 0));
		loadedSoundPools.put(SoundPoolId.Generic, new SoundPool(4, AudioManager.STREAM_MUSIC, 0));
	}
	
	@Override
	void init (SoundType soundType, int resourceId) {
		this.soundType = soundType;
		this.playerType = PlayerType.SoundPool;
		this.resourceId = resourceId;
		this.volumeLeft = 1.0f;
		this.volumeRight = 1.0f;
		this.streamId = 0;
		
		// Loads during init, so play only uses the stored pool and sound id.
		loadSoundResource(resourceId);
		
		calculateVolume();
	}

	@Override
	boolean loadFromResourceId(int resId) {
		Integer cachedSoundId = loadedSounds.get(resId);
		SoundPool pool = searchSoundPool(resId);
		boolean result = false;
		
		if (pool == null) {
			result = false;
		} else {
			soundId = 0;
			if (cachedSoundId == null) {
				// SoundPool.load returns 0 on failure, which makes result false.
				soundId = pool.load(ResHandler.getContext(), resId, 1);
				loadedSounds.put(resId, soundId);
			} else {
				soundId = cachedSoundId.intValue();
			}
			soundPool = pool;
			result = soundId != 0;
		}		
		return result;
	}

	@Override
	boolean loadFromLocalFileSystem(String path) {
		// The cache is keyed by the resourceId field, not the path, so an override file and the
		// packaged resource share one entry.
		Integer cachedSoundId = loadedSounds.get(resourceId);
		SoundPool pool = searchSoundPool(resourceId);
		boolean result = false;

		if (pool == null) {
			result = false;
		} else {
			soundId = 0;
			if (cachedSoundId == null) {
				soundId = pool.load(path, 1);
				loadedSounds.put(resourceId, soundId);
			} else {
				soundId = cachedSoundId.intValue();
			}
			soundPool = pool;
			result = soundId != 0;
		}		
		return result;
	}

	@Override
	boolean loadFromUrl(String url) {
	    Integer cachedSoundId = loadedSounds.get(resourceId);
	    SoundPool pool = searchSoundPool(resourceId);
	    boolean result = false;

	    if (pool == null) {
	        result = false;
	    } else {
	        soundId = 0;
	        if (cachedSoundId == null) {
	            // The URL string is passed to SoundPool.load as a path.
	            soundId = pool.load(url, 1);
	            loadedSounds.put(resourceId, soundId);
	        } else {
	            soundId = cachedSoundId.intValue();
	        }
	        soundPool = pool;
	        result = soundId != 0;
	    }       
	    return result;	
	}

	@Override
	void play() {
	    calculateVolume();
		// Loop 0 plays once, and rate 1.0 is normal speed; the priority is read before being
		// decremented.
		streamId = soundPool.play(soundId, playingVolumeL, playingVolumeR, soundPoolPriority--, 0, 1.0f);
	}

	@Override
	void pause() {
		// Pause ends the stream the same way stop does, so a later play starts from the beginning.
		soundPool.stop(streamId);
		streamId = 0;
	}

	@Override
	void stop() {
		soundPool.stop(streamId);
		streamId = 0;
	}

	@Override
	public void setVolume(float left, float right) {
	    volumeLeft = left;
	    volumeRight = right;
	    calculateVolume();
	    // Only a live stream is adjusted; otherwise the new level applies on the next play through
	    // calculateVolume.
	    if (streamId != 0)
	    	soundPool.setVolume(streamId, playingVolumeL, playingVolumeR);	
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
	
	@Override
	public boolean isPlaying() {
		// Stream ids are non-zero only after a play that was not followed by pause or stop.
		return streamId != 0;
	}

	//
	// local helpers
	//
	private SoundPool searchSoundPool(int resourceId) {
		SoundPoolId spid = searchSoundPoolId(resourceId);
		return loadedSoundPools.get(spid);
	}

	/**
	 * The first matching prefix decides the pool; any other name goes to the Generic pool.
	 */
	private SoundPoolId searchSoundPoolId(int resourceId) {
		String id = ResHandler.getResources().getResourceEntryName(resourceId);
	    SoundPoolId spid = SoundPoolId.Generic;

	    if (id.startsWith("speech"))                      // speech samples.
	        spid = SoundPoolId.Speech;
	    else if (id.startsWith("shooting"))                 // shooting samples.
	        spid = SoundPoolId.Shooting;
	    else if (id.startsWith("explosion"))                // explosion samples.
	        spid = SoundPoolId.Explosion;
	    return spid;
	};
	
}
