/*
 * Checks the savegame across real relaunches. Settings changed in the options menu and the sound
 * dialog, and level values saved as the level end saves them, must be back after restart reads the
 * file again. The second test checks that an unforced save keeps the larger of the old and new
 * value, while a forced save writes any value, including zeros, and that value persists through
 * writeToFile and a restart.
 */
package com.hg.candycarnage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.hg.android.R;
import com.hg.candycarnage.scenes.MenuScene;
import com.hg.candycarnage.sound.Sound;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 12, the savegame: settings, stars and scores written in one run are back in the next; and
 * the rules of the level values (they only rise unless a write is forced).
 */
public class SavegameTest extends AppTest {

	@Test
	public void settingsStarsAndScoresSurviveARestart() throws Exception {
		freshStart();
		toMenu();
		assertTrue(MainActivity.vibra);
		// The options menu belongs to MainGroup, so the item is selected there.
		group.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.settings_vibra));
		assertFalse(MainActivity.vibra);

		group.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.settings_sound));
		run(0.1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The dialog's children, in order, are the effects check box, effects bar, music check box
		// and music bar; bar progress 30 and 60 become volumes 0.3 and 0.6.
		LinearLayout layout = (LinearLayout) shadowOf(dialog).getView();
		((SeekBar) layout.getChildAt(1)).setProgress(30);
		((CheckBox) layout.getChildAt(2)).setChecked(false);
		((SeekBar) layout.getChildAt(3)).setProgress(60);
		// OK dismisses the dialog, and its dismiss listener applies the sound settings, saves them
		// and writes the file.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(0.1);

		// as the level end saves them
		Savegame.saveLevelScore(4, 1234, false);
		Savegame.saveLevelStars(4, 2, false);
		Savegame.savePlayableLevel(4, false);
		Savegame.saveCarnageModeHighscore(777, false);

		restart();
		assertFalse(MainActivity.vibra);
		assertEquals(0.3f, Sound.volumeSfx, 1e-4);
		assertEquals(0.6f, Sound.volumeMusic, 1e-4);
		assertTrue(Sound.sfxEnabled);
		assertFalse(Sound.musicEnabled);
		assertEquals(1234, Savegame.getLevelScore(4));
		assertEquals(2, Savegame.getLevelStars(4));
		// The playable level is stored as an index, so 4 reads back as 5 levels, just as 31 gives
		// 32 and 0 gives 1.
		assertEquals(5, Savegame.getPlayableLevels());
		assertEquals(777, Savegame.getCarnageModeHighscore());
		// After a fresh start only level 4 has values, so the global stars and highscore equal its
		// 2 stars and 1234 points.
		assertEquals(2, Savegame.getGlobalStars());
		assertEquals(1234, Savegame.getGlobalHighscore());
		runUntil(MenuScene.class, 8);
		// By the time the menu runs, this launch has been counted; freshStart's launch and this
		// restart make two.
		assertEquals(2, Savegame.getNumberOfGamestarts());
	}

	@Test
	public void levelValuesOnlyRiseUnlessTheWriteIsForced() throws Exception {
		freshStart();
		// Each pair below writes the larger value first; with false, the smaller second value must
		// leave the first in place.
		Savegame.saveLevelStars(7, 2, false);
		Savegame.saveLevelStars(7, 1, false);
		Savegame.saveLevelScore(7, 500, false);
		Savegame.saveLevelScore(7, 499, false);
		Savegame.savePlayableLevel(9, false);
		Savegame.savePlayableLevel(3, false);
		Savegame.saveCarnageModeHighscore(90, false);
		Savegame.saveCarnageModeHighscore(80, false);
		Savegame.saveWasLevelAlreadyPlayed(7, 1, false);
		Savegame.saveWasLevelAlreadyPlayed(7, 0, false);
		Savegame.saveHighscore(50, false);
		Savegame.saveHighscore(40, false);
		assertEquals(2, Savegame.getLevelStars(7));
		assertEquals(500, Savegame.getLevelScore(7));
		// Level index 9 means 10 playable levels; the later 3 does not lower it.
		assertEquals(10, Savegame.getPlayableLevels());
		assertEquals(90, Savegame.getCarnageModeHighscore());
		assertEquals(1, Savegame.getWasLevelAlreadyPlayed(7));
		assertEquals(50, Savegame.getHighscore());

		// Higher values still replace the old ones without forcing.
		Savegame.saveLevelStars(7, 3, false);
		Savegame.saveLevelScore(7, 501, false);
		assertEquals(3, Savegame.getLevelStars(7));
		assertEquals(501, Savegame.getLevelScore(7));

		// forced, as the level selection's delete button resets the savegame
		Savegame.saveLevelStars(7, 0, true);
		Savegame.saveLevelScore(7, 0, true);
		Savegame.savePlayableLevel(0, true);
		Savegame.saveCarnageModeHighscore(0, true);
		Savegame.saveWasLevelAlreadyPlayed(7, 0, true);
		Savegame.saveHighscore(0, true);
		// The forced values are written to the file here, so the checks after the restart read
		// them back from it.
		Savegame.writeToFile();
		restart();
		assertEquals(0, Savegame.getLevelStars(7));
		assertEquals(0, Savegame.getLevelScore(7));
		// The forced index 0 leaves exactly one playable level.
		assertEquals(1, Savegame.getPlayableLevels());
		assertEquals(0, Savegame.getCarnageModeHighscore());
		assertEquals(0, Savegame.getWasLevelAlreadyPlayed(7));
		assertEquals(0, Savegame.getHighscore());
	}
}
