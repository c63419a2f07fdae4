package com.hg.candycarnage.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.hg.android.cocos2d.CCDirector;
import com.hg.candycarnage.Game;
import com.hg.candycarnage.Savegame;
import com.hg.candycarnage.util.Util;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Job 6: the level end's forward, repeat, exit and back key; the last level won ends the game. */
public class LevelEndTest extends PlayBase {

	@Test
	public void forwardRepeatAndExit() throws Exception {
		toMenu();
		play(0, 2);
		freeAll();
		endLevel();
		runUntil(LevelEndScene.class, 2);
		run(0.5);
		// Forward is at the top right, repeat at the top left, exit at the bottom left.
		tap(Util.width - 20, 20); // forward
		runUntil(LoadingScene.class, 2);
		assertEquals(3, Game.currentLevel);
		GameScene first = enterLevel();
		run(4.5);
		freeAll();
		endLevel();
		runUntil(LevelEndScene.class, 2);
		run(0.5);
		tap(20, 20); // repeat
		runUntil(LoadingScene.class, 2);
		assertEquals(3, Game.currentLevel);
		GameScene again = enterLevel();
		// Repeat builds a new GameScene for the same level.
		assertNotSame(first, again);
		assertEquals(3, again.getCurrentLevel());
		run(4.5);
		endLevel(); // lost this time: the stars won before are kept
		runUntil(LevelEndScene.class, 2);
		run(0.5);
		tap(20, Util.height - 20); // exit
		runUntil(LevelSelectionScene.class, 2);

		setStatic(Savegame.class, "savegame", null); // read back what was written to the file
		assertEquals(3, Savegame.getLevelStars(2));
		assertEquals(3, Savegame.getLevelStars(3));
		// Winning level 3 makes level 4 playable.
		assertEquals(4, Savegame.getPlayableLevels());
	}

	@Test
	public void backKeyLeavesAsTheExitButtonDoes() throws Exception {
		toMenu();
		play(0, 2);
		endLevel();
		runUntil(LevelEndScene.class, 2);
		run(0.5);
		key(KeyEvent.KEYCODE_BACK);
		runUntil(LevelSelectionScene.class, 2);
		// Only the selection is left on the director's stack, so leaving piles no scenes up.
		assertEquals(1, ReflectionHelpers.<List<?>>getField(CCDirector.sharedDirector(), "scenesStack_").size());
	}

	@Test
	public void winningLevel32ShowsGameFinishedScene() throws Exception {
		toMenu();
		play(0, 32);
		endLevel(); // lost: the normal level end
		runUntil(LevelEndScene.class, 2);
		run(0.5);
		tap(Util.width - 20, 20); // repeat on the lost screen
		GameScene game = enterLevel();
		run(4.5);
		freeAll();
		// Only a level won with stars leads to the game finished scene instead of the level end.
		assertTrue(game.getCurrentLevelStars() > 0);
		endLevel();
		runUntil(GameFinishedScene.class, 2);
	}
}
