/*
 * Wins candy level 2 by freeing every princess and setting the finished state. The level end alone
 * must neither set the forced rate-me preference nor show a dialog. Tapping the end scene's
 * forward button must do both, and the game must still go on to load level 3.
 */
package com.hg.candycarnage.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.hg.android.cocos2d.CCMenu;
import com.hg.candycarnage.Game;
import com.hg.candycarnage.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 15: the rate-me suggestion comes when the player goes on after the first won level. */
public class RateMeTest extends PlaySteps {

	@Test
	public void rateMeComesAfterTheFirstWonLevel() throws Exception {
		toMenu();
		play(0, 2);
		freeAll();
		endLevel();
		LevelEndScene end = runUntil(LevelEndScene.class, 2);
		SharedPreferences prefs = MainActivity.instance.getPreferences(Context.MODE_PRIVATE);
		assertFalse(prefs.getBoolean(LevelEndScene.P_FORCED_RATEME, false));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The second item of the end scene's first menu is the forward button.
		tapOn(child(end, CCMenu.class).children().get(1)); // forward
		assertTrue(prefs.getBoolean(LevelEndScene.P_FORCED_RATEME, false));
		AlertDialog rateMe = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rateMe != null && rateMe.isShowing());
		// The rate-me dialog does not stop the next level from loading.
		awaitPlayButton(runUntil(LoadingScene.class, 2));
		assertEquals(3, Game.currentLevel);
	}
}
