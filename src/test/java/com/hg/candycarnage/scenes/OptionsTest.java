/*
 * Opens the options from the main menu and works through three items of MainGroup's options menu.
 * Vibration is switched off and its item title checked. The sound dialog is changed through its
 * own check boxes and seek bars; after OK, the test checks the Sound statics, the dialog and pause
 * state, and the values read back from the saved file. The info dialog's message must end with the
 * app version.
 */
package com.hg.candycarnage.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.hg.android.R;
import com.hg.android.cocos2d.CCDirector;
import com.hg.candycarnage.MainActivity;
import com.hg.candycarnage.MainGroup;
import com.hg.candycarnage.Savegame;
import com.hg.candycarnage.sound.Sound;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * Job 10: the menu's options button shows MainGroup's options; vibration toggles, the sound dialog
 * holds the game while shown and applies and saves its settings when closed, the info dialog
 * shows the version.
 */
public class OptionsTest extends PlaySteps {

	/** Picks an item of the options menu as MainGroup builds and prepares it. */
	private MenuItem choose(int id) {
		// Builds a fresh menu on each call and goes through create and prepare as the platform
		// does before selecting the item; the short run lets the game react to the choice.
		MainGroup main = group.get();
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(id);
		main.onOptionsItemSelected(item);
		run(0.1);
		return item;
	}

	/**
	 * Presses the dialog's positive button, lets a frame pass and requires the dialog to be gone.
	 */
	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(0.1);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void optionsMenuVibrationSoundAndInfo() throws Exception {
		MenuScene menu = toMenu();
		tapOn(menu.optionsButton);
		MainGroup main = group.get();
		assertTrue(main.getActionBar().isShowing());

		MenuItem vibration = choose(R.id.settings_vibra);
		assertFalse(MainActivity.vibra);
		assertEquals(main.getString(R.string.T_MENU_VIBRA) + " " + main.getString(R.string.T_MENU_OFF), vibration.getTitle().toString());

		choose(R.id.settings_sound);
		AlertDialog sound = ShadowAlertDialog.getLatestAlertDialog();
		// While the sound dialog is shown it is the activity's current dialog and the director is
		// paused.
		assertSame(sound, MainActivity.instance.currentDialog);
		assertTrue(CCDirector.sharedDirector().isPaused());
		List<CheckBox> onOff = views(sound.getWindow().getDecorView(), CheckBox.class);
		List<SeekBar> volumes = views(sound.getWindow().getDecorView(), SeekBar.class);
		// The asserts below tie check box 0 to sound effects and seek bar 1 to music volume.
		onOff.get(0).setChecked(false);
		// Progress 30 ends up as volume 0.3, so the bar is read on a 0 to 100 scale.
		volumes.get(1).setProgress(30);
		ok(sound);
		assertFalse(Sound.sfxEnabled);
		assertEquals(0.3f, Sound.volumeMusic, 1e-6);
		assertNull(MainActivity.instance.currentDialog);
		assertFalse(CCDirector.sharedDirector().isPaused());
		setStatic(Savegame.class, "savegame", null); // the dialog wrote the file when it closed
		// With the cached savegame cleared, each read below loads the file again; each default
		// passed is the opposite of the expected value, so a missing key fails the check.
		assertFalse(Savegame.getBoolValueByKey("sfxClick", true));
		assertTrue(Savegame.getBoolValueByKey("MusicClick", false));
		assertEquals(0.3f, Savegame.getFloatValueByKey("MusicBar", 0), 1e-6);
		// The vibration choice made earlier is in the file too.
		assertFalse(Savegame.getBoolValueByKey("vibra", true));

		choose(R.id.settings_info);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		// The version must follow the message's last line break.
		assertTrue(shadowOf(info).getMessage().toString().endsWith("\n" + MainActivity.instance.getVersion()));
		// An empty version would let the check above pass on any message ending in a line break.
		assertFalse(MainActivity.instance.getVersion().isEmpty());
		ok(info);
	}
}
