/*
 * Opens the pause menu with the back key and taps its buttons by screen position: the centre
 * resumes, the right button at 42 % height restarts and the left one exits. In candy mode exit
 * leads to the level selection; in carnage mode it leads to the main menu.
 */
package com.hg.candycarnage.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.hg.candycarnage.Game;
import com.hg.candycarnage.objects.Princess;
import com.hg.candycarnage.util.Util;

import org.junit.Test;

/** Job 8: back during play opens the pause menu; resume, restart and exit. */
public class PauseTest extends PlayBase {

	private static PauseScene pause() {
		key(KeyEvent.KEYCODE_BACK);
		return runUntil(PauseScene.class, 1);
	}

	@Test
	public void resumeRestartAndExitInCandyMode() throws Exception {
		toMenu();
		GameScene game = play(0, 2);
		Princess walker = objects(Princess.class).get(0);
		// She must already be walking, so that her standing still under the menu means the game is
		// held.
		assertTrue(walker.startedMoving);
		pause();
		float x = walker.position.x;
		run(1);
		assertEquals(x, walker.position.x, 0); // the game stands still under the menu
		tap(Util.width / 2, Util.height / 2); // resume
		// Resuming returns to the same GameScene rather than building a new one.
		assertSame(game, scene());
		run(0.5);
		assertTrue(walker.position.x > x);

		pause();
		tap(Util.width * 0.85f, Util.height * 0.42f); // restart
		// Restart goes through loading again and gives a new scene at the same level.
		GameScene restarted = enterLevel();
		assertNotSame(game, restarted);
		assertEquals(2, restarted.getCurrentLevel());

		// Waits out level 2's countdown, as play does, before pausing again.
		run(4.5);
		pause();
		tap(Util.width * 0.15f, Util.height * 0.42f); // exit
		runUntil(LevelSelectionScene.class, 2);
	}

	@Test
	public void exitInCarnageModeGoesToTheMenu() throws Exception {
		toMenu();
		Game.onStartCarnageMode();
		enterLevel();
		pause();
		tap(Util.width * 0.15f, Util.height * 0.42f);
		runUntil(MenuScene.class, 2);
	}
}
