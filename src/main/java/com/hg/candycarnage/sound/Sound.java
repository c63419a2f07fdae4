/*
 * Central static registry for the game's audio players and the playback rules around them. init()
 * creates every player through loadSounds() and then fills the numbered pools that
 * startRandomSound() draws from, so it must run before any pool is used. activeSounds is the
 * shared list of players counted as running; pause, resume, settings and volume changes all walk
 * it. currentBackgroundMusic tracks the single looping track, which startSound() and setBGM()
 * swap. canPlaySound() holds the music/sfx toggle and volume rules that decide whether a player
 * may sound at all.
 */
package com.hg.candycarnage.sound;

import com.hg.android.R;
import com.hg.candycarnage.sound.AudioPlayer.PlayerType;
import com.hg.candycarnage.sound.AudioPlayer.SoundType;
import com.hg.candycarnage.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class Sound {
	
	/**
	 * Global toggles read by canPlaySound() and updateSettings(); turning one off takes effect on
	 * running sounds only once updateSettings() or updateVolumes() is called.
	 */
	static public boolean sfxEnabled = true, musicEnabled = true;
	static boolean counter321GO = true;
	private static boolean mSoundEnabled = true;
	
	/**
	 * At most one background track is tracked; startSound() stops the previous one before
	 * replacing it, and stopSound() or clearSounds() reset it to null.
	 */
	public static AudioPlayer currentBackgroundMusic;
	
	//Menu
	public static AudioPlayer button_click, menuCandy, menuCarnage, glitter, game_won,
							  start_3_2_1_go;
	
	//Gameplay
	public static AudioPlayer butcher_jump, splatter_1, splatter_2, splatter_3, splatter_4, splatter_5, splatter_6,
							  perfect, princess_saved, game_lost, carnagemode_levelend,
							  princess_reward_1, princess_reward_2, princess_reward_3, princess_reward_4,  princess_reward_5,
							  princess_reward_6, princess_reward_7, princess_reward_8, princess_reward_9, princess_reward_10,
							  princess_reward_11, princess_reward_12, princess_reward_13,
							  butcher_laugh_1, butcher_laugh_2, butcher_laugh_3, butcher_laugh_4, butcher_laugh_5,
							  meatgrinder_move_1, cc_dnb_1;
	
	public static AudioPlayer cc_house_1, cc_house_2, cc_house_3, cc_house_4, cc_house_5, cc_house_6;
	
	public static AudioPlayer endscene_happy, endscene_sad;
	
	public static final float DEFAULT_SFX_VOLUME = 0.75f;
	public static final float DEFAULT_MUSIC_VOLUME = 0.5f;

	public static boolean enableOverrides = false;
	public static String overrideRoot = null;
	
	/**
	 * Each pool maps the keys 0..size-1 to players, and startRandomSound() depends on that
	 * unbroken numbering.
	 */
	public static HashMap<Integer, AudioPlayer> soundpoolIngameMusic,
												soundpoolMeatgrinderSplatter,
												soundpoolButcherLaugh,
												soundpoolPrincessFreedReward,
												soundpoolMenuSounds;
	/**
	 * Holds each player at most once, because onSoundStarted() checks contains() before adding; a
	 * paused player stays listed so it can be resumed.
	 */
	public static ArrayList<AudioPlayer> activeSounds = new ArrayList<AudioPlayer>();
	
	public static void init(){
		
		loadSounds();

		// Keys 0 to 3 all hold cc_dnb_1, so a random draw picks it with probability 4/10 and each
		// house track with 1/10.
		soundpoolIngameMusic = new HashMap<Integer, AudioPlayer>();
		soundpoolIngameMusic.put(0, cc_dnb_1);
		soundpoolIngameMusic.put(1, cc_dnb_1);
		soundpoolIngameMusic.put(2, cc_dnb_1);
		soundpoolIngameMusic.put(3, cc_dnb_1);
		soundpoolIngameMusic.put(4, cc_house_1);		
		soundpoolIngameMusic.put(5, cc_house_2);
		soundpoolIngameMusic.put(6, cc_house_3);
		soundpoolIngameMusic.put(7, cc_house_4);
		soundpoolIngameMusic.put(8, cc_house_5);
		soundpoolIngameMusic.put(9, cc_house_6);
		
		soundpoolMeatgrinderSplatter = new HashMap<Integer, AudioPlayer>();
		soundpoolMeatgrinderSplatter.put(0, splatter_1); soundpoolMeatgrinderSplatter.put(1, splatter_2);
		soundpoolMeatgrinderSplatter.put(2, splatter_3); soundpoolMeatgrinderSplatter.put(3, splatter_4);
		soundpoolMeatgrinderSplatter.put(4, splatter_5); soundpoolMeatgrinderSplatter.put(5, splatter_6);
		
		soundpoolButcherLaugh = new HashMap<Integer, AudioPlayer>();
		soundpoolButcherLaugh.put(0, butcher_laugh_1);	soundpoolButcherLaugh.put(1, butcher_laugh_2);
		soundpoolButcherLaugh.put(2, butcher_laugh_3);	soundpoolButcherLaugh.put(3, butcher_laugh_4);
		soundpoolButcherLaugh.put(4, butcher_laugh_5);
		
		soundpoolPrincessFreedReward = new HashMap<Integer, AudioPlayer>();
		soundpoolPrincessFreedReward.put(0, princess_reward_1); soundpoolPrincessFreedReward.put(1, princess_reward_2); soundpoolPrincessFreedReward.put(2, princess_reward_3);
		soundpoolPrincessFreedReward.put(3, princess_reward_4); soundpoolPrincessFreedReward.put(4, princess_reward_5); soundpoolPrincessFreedReward.put(5, princess_reward_6);
		soundpoolPrincessFreedReward.put(6, princess_reward_7); soundpoolPrincessFreedReward.put(7, princess_reward_8); soundpoolPrincessFreedReward.put(8, princess_reward_9);
		soundpoolPrincessFreedReward.put(9, princess_reward_10); soundpoolPrincessFreedReward.put(10, princess_reward_11); soundpoolPrincessFreedReward.put(11, princess_reward_12);
	    soundpoolPrincessFreedReward.put(12, princess_reward_13);
	}
	
	/**
	 * Draws a key in [0, size) and plays that entry, e.g. a splatter pool of 6 yields keys 0..5. A
	 * pool with a gap in its keys would give null, which startSound() ignores; an empty pool makes
	 * nextInt throw.
	 */
	public static void startRandomSound(HashMap<Integer, AudioPlayer> soundPool){
		int rand = Util.rand.nextInt(soundPool.size()); 
		startSound(soundPool.get(rand));
	}
	
	/**
	 * Menu, ending and background tracks use MediaPlayer, while short gameplay effects use
	 * SoundPool. The SoundType chosen here decides which toggle gates a player, so game_won and
	 * start_3_2_1_go follow the music setting, not the sfx setting.
	 */
	public static void loadSounds(){
		//Menu
		button_click = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Sfx, R.raw.button_click); 
		menuCandy = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Sfx, R.raw.candy1);
		menuCarnage = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Sfx, R.raw.carnage2);
		glitter = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Sfx, R.raw.glitter2);
		game_won = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Music, R.raw.game_won);
		start_3_2_1_go = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Music, R.raw.start_3_2_1_go);
				
		//Gameplay
		butcher_jump = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.butcher_jump);
		// Raises this one effect to full volume on both channels, unlike the others, which keep
		// their default.
		butcher_jump.setVolume(1, 1);
		
		splatter_1 = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.splatter_1);
		splatter_2 = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.splatter_2);
		splatter_3 = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.splatter_3);
		splatter_4 = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.splatter_4);
		splatter_5 = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.splatter_5);
		splatter_6 = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.splatter_6);
		
		perfect = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.perfect_play);
		princess_saved = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.saved_princess);
		
		game_lost = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Music, R.raw.game_lost);
		carnagemode_levelend = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Music, R.raw.carnagemode_levelend);
		
		princess_reward_1 = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.princess_reward_1);
		princess_reward_2 = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.princess_reward_2);
		princess_reward_3 = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.princess_reward_3);
		princess_reward_4 = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.princess_reward_4);
		princess_reward_5 = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.princess_reward_5);
		princess_reward_6 = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.princess_reward_6);
		princess_reward_7 = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.princess_reward_7);
		princess_reward_8 = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.princess_reward_8);
		princess_reward_9 = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.princess_reward_9);
		princess_reward_10 = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.princess_reward_10);
		princess_reward_11 = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.princess_reward_11);
		princess_reward_12 = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.princess_reward_12);
		princess_reward_13 = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.princess_reward_13);
		
		butcher_laugh_1 = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.butcher_laugh_1);
		butcher_laugh_2 = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.butcher_laugh_2);
		butcher_laugh_3 = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.butcher_laugh_3);
		butcher_laugh_4 = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.butcher_laugh_4);
		butcher_laugh_5 = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.butcher_laugh_5);
		
		meatgrinder_move_1 = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.meatgrinder_move_1);
		// Loops until stopped, so it stays in activeSounds until a stop call removes it.
		meatgrinder_move_1.setIsLooping(true);
		
		//BGM
		cc_dnb_1 = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Music, R.raw.cc_dnb_1); 
		// Flagging a track as background music lets startSound() stop the previous track and keeps
		// it out of stopAllSfx().
		cc_dnb_1.setIsBackgroundMusic(true); cc_dnb_1.setIsLooping(true);
		
		//BGM House
		cc_house_1 = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Music, R.raw.cc_house_1); 
		cc_house_1.setIsBackgroundMusic(true); cc_house_1.setIsLooping(true);
		
		cc_house_2 = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Music, R.raw.cc_house_2); 
		cc_house_2.setIsLooping(true); cc_house_2.setIsBackgroundMusic(true);
		
		cc_house_3 = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Music, R.raw.cc_house_3); 
		cc_house_3.setIsLooping(true); cc_house_3.setIsBackgroundMusic(true);
		
		cc_house_4 = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Music, R.raw.cc_house_4); 
		cc_house_4.setIsLooping(true); cc_house_4.setIsBackgroundMusic(true);
		
		cc_house_5 = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Music, R.raw.cc_house_5); 
		cc_house_5.setIsLooping(true); cc_house_5.setIsBackgroundMusic(true);
		
		cc_house_6 = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Music, R.raw.cc_house_6); 
		cc_house_6.setIsLooping(true); cc_house_6.setIsBackgroundMusic(true);
		
		
		
		//Princess ending, happy
		endscene_happy = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Sfx, R.raw.endscene1);
		//Princess ending, sad
		endscene_sad = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Sfx, R.raw.endscene2);
	}
 
	/**
	 * Guarded so a player that is started twice is not listed twice, which would make it paused or
	 * resumed twice.
	 */
	public static void onSoundStarted(AudioPlayer sound){
		
		if(!activeSounds.contains(sound)){
			activeSounds.add(sound);
		}
	}
	
	public static void onSoundStopped(AudioPlayer sound){
		activeSounds.remove(sound);
	}
	
	public static void onSoundFinished(AudioPlayer sound){
		activeSounds.remove(sound);
	}
	
	public static boolean isPaused;
	
	/**
	 * Pauses every listed player but leaves the list untouched, so onSystemResume() can find the
	 * same players again.
	 */
	public static void onSystemPause(){
		
		isPaused = true;
		
		for(int i = 0; i < activeSounds.size(); i++){
				
			AudioPlayer sound = activeSounds.get(i);
			sound.pause();
		}
	}
	
	/**
	 * Only players that canPlaySound() still allows are restarted; if music was disabled while
	 * paused, music players stay silent but stay listed.
	 */
	public static void onSystemResume(){
		
		isPaused = false;
		
		for(int i = 0; i < activeSounds.size(); i++){
				
			AudioPlayer sound = activeSounds.get(i);
			if(canPlaySound(sound)){
				sound.play();
			}
		}
	}
	
	public static void stopAllSounds(){
		
		// stopSound may remove the entry through onSoundStopped, so the list is walked from its
		// end and no entry shifts into a slot still to come.
		for(int i = activeSounds.size() - 1; i >= 0; i--){
			stopSound(activeSounds.get(i));
		}
	}
	
	/**
	 * The background swap happens before the playability check, so a disabled track still becomes
	 * currentBackgroundMusic. When it cannot play it is still registered in activeSounds, so a
	 * later updateSettings() or onSystemResume() can start it; a plain effect that cannot play is
	 * dropped. A null sound does nothing.
	 */
	public static void startSound(AudioPlayer sound){
		
		if(sound != null && sound.isBackgroundMusic()){
			
			if(currentBackgroundMusic != null && currentBackgroundMusic != sound){
				currentBackgroundMusic.stop();
			}
			currentBackgroundMusic = sound;
		}
		
		if (sound != null) {
			
			if (canPlaySound(sound))
				sound.play();
			else if(sound.isBackgroundMusic())
				onSoundStarted(sound);
		}

	}
	
	/**
	 * Clears the background reference first, so passing the current track leaves no stale
	 * reference even though stop() runs afterwards.
	 */
	public static void stopSound(AudioPlayer sound){
		
		if(sound == currentBackgroundMusic)
			currentBackgroundMusic = null;
		
		if (sound != null) {
			sound.stop();
		}
		
	}
	
	/**
	 * Calling this with the track already current does nothing, including null when no track is
	 * set. Otherwise the old track fades to 0 over 1.0 and is stopped by the fade action, while
	 * the new one is started and faded in by a play-then-fade sequence.
	 */
	public static void setBGM(AudioPlayer music){
		
		if(music == currentBackgroundMusic)
			return;
		
		if(currentBackgroundMusic != null){
			SoundAction.CCSoundFadeAndStop fadeOff = SoundAction.CCSoundFadeAndStop.actionWithDuration(SoundAction.CCSoundFadeAndStop.class, 1.0f, 0f);
			currentBackgroundMusic.runAction(fadeOff);
			currentBackgroundMusic = null;
		}
		
		SoundAction.CCSoundStartWithFade fadeOn = SoundAction.CCSoundStartWithFade.actionWithPlayer(SoundAction.CCSoundStartWithFade.class, music, 1f, 1.0f);
		
		SoundAction.CCSoundPlay play = SoundAction.CCSoundPlay.action(SoundAction.CCSoundPlay.class);
		
		
		SoundAction.CCSequenceEx startAndFadeOn =  SoundAction.CCSequenceEx.actions( play, fadeOn);
		
		music.runAction(startAndFadeOn); 
		
	}
	
	/**
	 * Clears the list and the background reference as well, so the next startSound() starts from a
	 * blank state.
	 */
	public static void clearSounds() {
		
		// stop() takes the player out of activeSounds
		while (activeSounds.size() > 0) {
			AudioPlayer sound = activeSounds.get(0);
			sound.stop();
		}

		activeSounds.clear();	
		
		currentBackgroundMusic = null;
		
	}

	
	
	/**
	 * Refreshes the volume of every listed player, then stops every non-background sound while
	 * effects are off; it does the same work as updateVolumes().
	 */
	public static void updateVolumes(SoundType type){
		
		for(int i = 0; i < activeSounds.size(); i++){
			activeSounds.get(i).updateVolume();
		}
		
		if (!Sound.sfxEnabled) 
			stopAllSfx();

	}
	
	/**
	 * Lowers both channels by dt and stops the sound once the left channel is 0 or below; e.g. 0.5
	 * with dt 0.2 gives 0.3, then 0.1, then -0.1, which stops it on the third call.
	 */
	public static void FadeOutSound(AudioPlayer sound, float dt){
		
		sound.setVolume(sound.getVolumeLeft() - dt, sound.getVolumeRight() - dt);
		
		if(sound.getVolumeLeft() <= 0)
			sound.stop();
		
	}

	public static boolean isSoundEnabled() {
		return mSoundEnabled;
	}

	/**
	 * Music is paused rather than stopped, so it stays listed and resumes from its position when
	 * music is enabled again; effects are stopped outright when disabled.
	 */
	public static void updateSettings() {
		
		
		// walked from the end, as stopSound may remove the entry
		for(int i = activeSounds.size() - 1; i >= 0; i--){
			
			AudioPlayer sound = activeSounds.get(i);
			
			if (sound.soundType() == SoundType.Music) {
				
				if(musicEnabled && volumeMusic > 0)
					sound.play();
				else
					sound.pause();
				
			} else {
				
				if (!Sound.sfxEnabled) 
					stopSound(sound);
			}
		}

	}

	/**
	 * Unlike updateSettings(), this never resumes paused music; it only refreshes volumes and
	 * drops effects.
	 */
	public static void updateVolumes(){
		
		for(int i = 0; i < activeSounds.size(); i++){
			activeSounds.get(i).updateVolume();
		}
		
		if (!Sound.sfxEnabled) 
			stopAllSfx();
	}
	/**
	 * Chooses by the background-music flag, not by SoundType, so Music-type players that are not
	 * background tracks, such as game_won, are stopped as well.
	 */
	public static void stopAllSfx(){
		
		// walked from the end, as in stopAllSounds
		for(int i = activeSounds.size() - 1; i >= 0; i--){
			if(!activeSounds.get(i).isBackgroundMusic)
				stopSound(activeSounds.get(i));
		}
	}
	
	/**
	 * A sound may play only when the toggle for its own type is on and that type's volume is above
	 * 0; e.g. with volumeMusic at 0 no music plays even if musicEnabled is true.
	 */
	public static boolean canPlaySound(AudioPlayer sound){
		return (sound.soundType() == SoundType.Music && Sound.musicEnabled && volumeMusic > 0) || (sound.soundType() == SoundType.Sfx & Sound.sfxEnabled && volumeSfx > 0);
	}
	
	/**
	 * Starts at 0.8, not DEFAULT_SFX_VOLUME; canPlaySound() treats 0 as muted.
	 */
	public static float volumeSfx = 0.8f;
	public static float volumeMusic = DEFAULT_MUSIC_VOLUME;
	
}
