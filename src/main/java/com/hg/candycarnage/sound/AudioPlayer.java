package com.hg.candycarnage.sound;

import android.os.Build;
import android.os.Environment;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Base class for sound player implementations.
 * Possible MediaPlayer, SoundPool, OpenSLES player implementations.
 */
public abstract class AudioPlayer extends NSObject {
	static protected final String soundTypes[] = { ".ogg", ".mp3", ".wav" };
	public static boolean openSLES_Available = false;
	private static boolean libraryChecked = false;

	protected int resourceId;
	protected float volumeLeft;
	protected float volumeRight;
	protected float playingVolumeL;
	protected float playingVolumeR;
	protected boolean isLooping;
	protected SoundType soundType;
	protected PlayerType playerType;
	protected boolean isBackgroundMusic;

	/** The different sound types, for which different sound volume levels exist. */
	public static enum SoundType {
		Music,
		Sfx
	};

	/** The different sound player classes. MediaPlayer or SoundPool */
	public static enum PlayerType {
		MediaPlayer,
		SoundPool
	};

	/** Create an AudioPlayer constructed with the desired player type. */
	public static final AudioPlayer createWithSound(PlayerType playerType, SoundType soundType, int resourceId) {
		AudioPlayer result = null;

		// The native library check runs at most once per process, and on devices below Gingerbread
		// openSLES_Available stays false.
		if (!libraryChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// check if OpenSLES API is available (Android SDK 2.3 or newer);
			try {
				// Set before loadLibrary so a failed load is not retried on every call.
				libraryChecked = true;
				System.loadLibrary("hg_sound");
				openSLES_Available = true;
			} catch(UnsatisfiedLinkError e) {
				openSLES_Available = false;
			}
		}
		
		// MediaPlayer requests always get the MediaPlayer backend, and SoundPool requests get the
		// OpenSL backend whenever the native library loaded.
		switch (playerType) {
			case MediaPlayer:
				result = new AudioPlayerWithMediaPlayer();
				result.init(soundType, resourceId);
				break;

			case SoundPool:
				if (openSLES_Available)
					result = new AudioPlayerWithOpenSL();
				else
					result = new AudioPlayerWithSoundPool();
				
				result.init(soundType, resourceId);
				break;
		}

		return result;
	}

	//
	//  external methods
	//
	/** Set the volume to be played. */
	public abstract void setVolume(float left, float right);
	/** Request a volume with intent to start playing this clip. */
	public abstract void requestVolume(float volume);
	/** Start actual playback with the highest requested volume. */
	public abstract void updateRequestedVolume();
	/** Add a Cocos2D CCAction to animate this sound player. */
	public void runAction(CCAction action) {
		CCActionManager.sharedManager().addAction(action, this, false);
	}

	//
	// protected methods
	//
	/** Initialize the sound with a given ID. */
	abstract void init(SoundType soundType, int resourceId);
	/** Start playback. */
	abstract void play();
	/** Pause playback. */
	abstract void pause();
	/** Stop playback. */
	abstract void stop();
	/** Release this sound. */
	abstract public void dispose();
	/** Tell if playback is active. */
	abstract public boolean isPlaying();

	/** Load sound resource overwrite if local file available. */
	final boolean loadSoundResource(int resId) {
		boolean result = false;

		// When overrides are enabled, files named after the resource entry and found under
		// "<root>/override/<package>/sound/" take precedence. For example, entry "shot" is tried
		// as shot.ogg, shot.mp3 and shot.wav in that order.
		if (Sound.enableOverrides) {
			String baseName = ResHandler.getResources().getResourceEntryName(resId);
			String path;

			if (Sound.overrideRoot != null) {
				String extURL = Sound.overrideRoot + "/override/" + ResHandler.getContext().getPackageName() + "/sound/" + baseName;
				
				for (int k = 0; k < soundTypes.length; k++) {
					path = extURL + soundTypes[k];
					
					if (isURLAvailable(path)) {
						result = loadFromUrl(path);
						// The first file that loads wins, and if a file exists but fails to load
						// the next extension is tried.
						if (result)
							break;
					}
				}
			} else {
				File root = Environment.getExternalStorageDirectory();			
				String extPath = root.toString() + "/override/" + ResHandler.getContext().getPackageName() + "/sound/" + baseName;
	
				for (int k = 0; k < soundTypes.length; k++) {
					path = extPath + soundTypes[k];
					
					if (isPathAvailable(path)) {
						result = loadFromLocalFileSystem(path);
						if (result)
							break;
					}
				}
			}
		}

		// If no override is found or none loads, the packaged resource is used instead.
		if (!result) {
			result = loadFromResourceId(resId);
		}
		
		return result;
	}
	/** Load sound from Android resource system. */
	abstract boolean loadFromResourceId(int resId);
	/** Load sound from local Android file system. */
	abstract boolean loadFromLocalFileSystem(String path);
	/** Load sound from a URL. */
	abstract boolean loadFromUrl(String url);

	/** Access the sound volume (left channel). */
	public float getVolume() { return volumeLeft; }
	/** Access the sound volume (left channel). */
	public float getVolumeLeft() { return volumeLeft; }
	/** Access the sound volume (right channel). */
	public float getVolumeRight() { return volumeRight; }
	/** Update actual playback volume according to sound type. */
	public void updateVolume() { 
		setVolume(volumeLeft, volumeRight); 
	}
	/** Calculate the playback volume. */
	void calculateVolume() {
		playingVolumeL = volumeLeft;
		playingVolumeR = volumeRight;
		switch (soundType) {
			case Music:
				playingVolumeL *= Sound.volumeMusic;
				playingVolumeR *= Sound.volumeMusic;
				break;
	
			case Sfx:
				playingVolumeL *= Sound.volumeSfx;
				playingVolumeR *= Sound.volumeSfx;
				break;
		}
	}

	/** Access the isLooping property. */
	public boolean isLooping() { return isLooping; }
	/** Sound will be played in a loop. */
	public void setIsLooping(boolean b) { isLooping = b; }
	/** Access the isBackgroundMusic property. */
	public boolean isBackgroundMusic() { return isBackgroundMusic; }
	/** Mark the sound as background music. */
	public void setIsBackgroundMusic(boolean b) { isBackgroundMusic = b; }
	
	/** Access the sound type property. */
	public SoundType soundType() { return soundType; }
	/** Access the sound player type property. */
	public PlayerType playerType() { return playerType; }

	/** Test if a path is existing. */
	final boolean isPathAvailable(String path) {
		File f = new File(path);
		return f.exists() && f.canRead();
	}
	/** Test if a URL can be opened for reading */
	final boolean isURLAvailable(String path) {
		boolean available = false;

		InputStream is = null;
		try {
			URL url = new URL(path);
			is = url.openStream();
			available = (is != null);
		} catch (IOException e) {
			available = false;
		} finally {
			if (is != null)
				try { is.close(); } catch (IOException e) { };
		}
		return available;
	}
	
	
	//
	// Override In superclass
	// 
	@Override
	public String toString() {
		return ResHandler.getResources().getResourceName(resourceId);
	}
}
