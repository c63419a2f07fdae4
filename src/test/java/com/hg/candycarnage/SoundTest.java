/*
 * Checks that sound volumes from the savegame reach the Android media players and the sound pool,
 * and that pausing, resuming, stopping and the sound dialog change what plays. Every MediaPlayer
 * the restarted app creates is collected through a Robolectric create listener, and tests find a
 * resource's player by its source id. restartWithSettings must run first in each test: it saves
 * the four sound settings, registers the listener, and only then restarts, so players made at
 * startup are already recorded and built with the saved values.
 */
package com.hg.candycarnage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.hg.android.R;
import com.hg.candycarnage.sound.AudioPlayer;
import com.hg.candycarnage.sound.Sound;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 11, sound: menu effects and music, and the level's music and effects, play at the volumes
 * saved in the settings, pause and resume with the app, and follow the sound dialog.
 */
public class SoundTest extends AppTest {
	/**
	 * Filled only by the create listener set in restartWithSettings, in creation order, so later
	 * entries are newer players.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	/** The latest host player made for the sound resource, or null. */
	private MediaPlayer player(int resId) {
		// The loop does not stop at the first match, so when a resource has had several players
		// the last one created is returned; null means the resource never got a player.
		MediaPlayer found = null;
		for (MediaPlayer p : players) {
			if (shadowOf(p).getSourceResId() == resId) found = p;
		}
		return found;
	}

	private void restartWithSettings(float sfx, float music, boolean sfxOn, boolean musicOn) throws Exception {
		// Settings are written before the restart so the restarted app reads them when it builds
		// its players.
		Savegame.saveSoundSFXBarSettings(sfx);
		Savegame.saveSoundMusicBarSettings(music);
		Savegame.saveSoundSFXClickSettings(sfxOn);
		Savegame.saveSoundMusicClickSettings(musicOn);
		// Registered before the restart, otherwise players created during startup would never
		// reach the list.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
		restart();
	}

	/** The sound dialog as the options menu opens it. */
	private AlertDialog openSoundDialog() {
		// Simulates picking the sound item in the options panel; the short run lets the app build
		// and show the dialog before the latest dialog is read.
		group.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.settings_sound));
		run(0.1);
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void effectsAndMusicPlayAtTheSavedVolumesAndPauseWithTheApp() throws Exception {
		restartWithSettings(0.4f, 0.2f, true, true);
		toMenu();
		// The effect player takes the saved effects bar value 0.4 as its volume.
		assertEquals(0.4f, shadowOf(player(R.raw.glitter2)).getLeftVolume(), 1e-4);
		MediaPlayer mp = player(R.raw.cc_dnb_1);
		assertTrue(mp.isLooping());
		ShadowMediaPlayer music = shadowOf(mp);
		assertEquals(State.STARTED, music.getState());
		assertEquals(0.2f, music.getRightVolume(), 1e-4);

		group.pause();
		assertEquals(State.PAUSED, music.getState());
		group.resume();
		// The resumed state is checked only after a short run, so the restart of the music goes
		// through the app's own update.
		run(0.1);
		assertEquals(State.STARTED, music.getState());

		// in a level: the menu music stops, the countdown and the level music start, effects play
		// on the sound pool at the effects volume
		startLevel(2);
		run(5);
		// The menu music player has been released once the level started, reaching the END state.
		assertEquals(State.END, music.getState());
		assertEquals(0.2f, shadowOf(player(R.raw.start_3_2_1_go)).getLeftVolume(), 1e-4);
		// Reads the private soundPool field of the splatter_1 player by reflection, so effect
		// playbacks can be queried on its shadow.
		ShadowSoundPool pool = shadowOf((SoundPool) field(Sound.splatter_1, "soundPool"));
		int[] splatter = { R.raw.splatter_1, R.raw.splatter_2, R.raw.splatter_3, R.raw.splatter_4, R.raw.splatter_5, R.raw.splatter_6 };
		List<ShadowSoundPool.Playback> played = new ArrayList<ShadowSoundPool.Playback>();
		// Polls in 0.1 s steps for at most 200 steps (20 s of game time) until any of the six
		// splatter resources has played.
		for (int t = 0; t < 200 && played.isEmpty(); t++) {
			run(0.1);
			for (int id : splatter) played.addAll(pool.getResourcePlaybacks(id));
		}
		assertFalse("a princess reached the grinder", played.isEmpty());
		assertEquals(0.4f, played.get(0).leftVolume, 1e-4);
		int playing = 0;
		// Each player still started in the level must use the music volume 0.2, and the count
		// proves at least one is running.
		for (MediaPlayer p : players) {
			if (shadowOf(p).getState() == State.STARTED) {
				playing++;
				assertEquals(0.2f, shadowOf(p).getLeftVolume(), 1e-4);
			}
		}
		assertTrue(playing >= 1);
	}

	/** Stopping all sounds, and the dialog switching the effects off, reach every playing one. */
	@Test
	public void stopAllAndEffectsSwitchedOffReachEveryPlayer() throws Exception {
		restartWithSettings(0.8f, 0.5f, true, true);
		toMenu();
		AudioPlayer[] effects = { Sound.button_click, Sound.menuCandy, Sound.menuCarnage, Sound.glitter, Sound.endscene_happy, Sound.endscene_sad };
		for (AudioPlayer effect : effects) Sound.startSound(effect);
		// Several of the six effects must be registered as active before stopping, so the empty
		// list after stopAllSounds shows they were all removed.
		assertTrue(Sound.activeSounds.size() > 4);
		Sound.stopAllSounds();
		assertEquals(List.of(), Sound.activeSounds);

		Sound.startSound(Sound.cc_dnb_1);
		for (AudioPlayer effect : effects) Sound.startSound(effect);
		AlertDialog dialog = openSoundDialog();
		((CheckBox) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0)).setChecked(false);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(0.1);
		assertEquals(List.of(Sound.cc_dnb_1), Sound.activeSounds);
	}

	@Test
	public void switchedOffSoundStaysSilentUntilTheDialogSwitchesItOn() throws Exception {
		restartWithSettings(0.8f, 0.5f, false, false);
		toMenu();
		// With both switches saved off, neither the menu effect nor the menu music gets a player
		// at all.
		assertNull(player(R.raw.glitter2));
		assertNull(player(R.raw.cc_dnb_1));

		AlertDialog dialog = openSoundDialog();
		LinearLayout layout = (LinearLayout) shadowOf(dialog).getView();
		((CheckBox) layout.getChildAt(2)).setChecked(true);
		((SeekBar) layout.getChildAt(3)).setProgress(70);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(0.1);

		ShadowMediaPlayer music = shadowOf(player(R.raw.cc_dnb_1));
		assertEquals(State.STARTED, music.getState());
		assertEquals(0.7f, music.getLeftVolume(), 1e-4);
		// The effects switch stays off, so starting an effect creates no player for it.
		assertFalse(Sound.sfxEnabled);
		Sound.startSound(Sound.button_click);
		assertNull(player(R.raw.button_click));
	}
}
