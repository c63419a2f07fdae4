/*
 * Plays one sound through an Android MediaPlayer that is created only when play needs it, and
 * released whenever playback stops or completes. Each later play therefore reloads through
 * loadSoundResource. Volumes flow from volumeLeft/volumeRight through calculateVolume into the
 * playing levels handed to the player. Several requestVolume calls can be collected before
 * updateRequestedVolume starts the sound at the loudest request, or stops it when none was above
 * zero.
 */
package com.hg.candycarnage.sound;

import android.media.MediaPlayer;
import android.net.Uri;

import com.hg.android.CoreGraphics.ResHandler;

/**
 * AudioPlayer implementation based on the MediaPlayer class.
 */
class AudioPlayerWithMediaPlayer extends AudioPlayer implements MediaPlayer.OnCompletionListener {
	/**
	 * Null until play loads it and again after dispose; every use checks for null first.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Largest volume passed to requestVolume since the last updateRequestedVolume; starts at 0.
	 */
	private float highestRequestedVolume;

	@Override
	void init (SoundType soundType, int resourceId) {
		this.soundType = soundType;
		this.playerType = PlayerType.MediaPlayer;
		this.resourceId = resourceId;
		this.volumeLeft = 1.0f;
		this.volumeRight = 1.0f;
		// Computes the playing levels from full volume times the type's global level before any
		// player exists, so the first play uses them.
		calculateVolume();
	}

	@Override
	boolean loadFromResourceId(int resId) {
		// MediaPlayer.create returns null when the sound can't be opened, which becomes false so
		// loadSoundResource can try the next source.
		this.mediaPlayer = MediaPlayer.create(ResHandler.getContext(), resId);
		return (this.mediaPlayer != null);
	}

	@Override
	boolean loadFromLocalFileSystem(String path) {
		this.mediaPlayer = MediaPlayer.create(ResHandler.getContext(), Uri.parse(path));
		return (this.mediaPlayer != null);
	}

	@Override
	boolean loadFromUrl(String url) {
		this.mediaPlayer = MediaPlayer.create(ResHandler.getContext(), Uri.parse(url));
		return (this.mediaPlayer != null);
	}
	
	@Override
	void play() {
		boolean doPlay = false;
	
		try {
			if (this.mediaPlayer == null) {
				if (!loadSoundResource(resourceId))
					return;
			}
		
			// A player that is already running is left untouched, so repeated play calls neither
			// restart it nor report it again.
			if (this.mediaPlayer != null && !this.mediaPlayer.isPlaying()) {
				this.mediaPlayer.setLooping(this.isLooping);
				this.mediaPlayer.setVolume(playingVolumeL, playingVolumeR);
				this.mediaPlayer.setOnCompletionListener(this);
				// while sound is globally paused, the player is prepared but not started
				if (!Sound.isPaused)
					this.mediaPlayer.start();
				// doPlay is set only after every setup call succeeded, so an exception skips
				// onSoundStarted.
				doPlay = true;
			}
		} catch (Exception e) {
		}

		if(doPlay){
			Sound.onSoundStarted(this);
		}
	}

	@Override
	void pause() {
		try {
			if (this.mediaPlayer != null && this.mediaPlayer.isPlaying())
				this.mediaPlayer.pause();
		} catch (Exception e) { }
	}

	@Override
	void stop() {
		// Sound is notified first, and a stopped player, playing or paused, is released and must
		// reload on the next play.
		Sound.onSoundStopped(this);
		dispose();
	}
	
	@Override
	public void setVolume(float left, float right) {
		volumeLeft = left;
		volumeRight = right;
		calculateVolume();
		if (this.mediaPlayer != null) {
		// Exceptions from a player in a bad state are swallowed; the stored volumes are still
		// updated.
		try { this.mediaPlayer.setVolume(this.playingVolumeL, this.playingVolumeR); } catch (Exception e) { }
		}
	}

	@Override
	public void requestVolume(float volume) {
		// Example: requests of 0.3, 0.8 and 0.5 leave 0.8.
		if (volume > highestRequestedVolume)
			highestRequestedVolume = volume;
	}
	
	@Override
	public void updateRequestedVolume() {
		// With the maximum at 0.8 both channels are set to 0.8 and the sound starts; with no
		// positive request it is stopped.
		if (highestRequestedVolume > 0f) {
			setVolume(highestRequestedVolume, highestRequestedVolume);
			Sound.startSound(this);
		} else {
			Sound.stopSound(this);
		}
		// Reset so the next round of requests starts from zero.
		highestRequestedVolume = 0f;
	}
	
	@Override
	public void dispose() {
		if (mediaPlayer != null) {
			try {
				// The field is nulled after release so isPlaying reports false and the next play
				// reloads.
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			} catch (Exception e) { }
		}	
	}
	
	@Override
	public boolean isPlaying() {
		boolean result = false;
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying())
				result = true;
		} catch (Exception e) { 
			result = false;
		}
		return result;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// MediaPlayer calls this only for non-looping playback that reaches its end; the player is
		// then freed.
		Sound.onSoundFinished(this);
		dispose();
	}
}
