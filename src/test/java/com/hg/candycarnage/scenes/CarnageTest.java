package com.hg.candycarnage.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hg.candycarnage.Game;
import com.hg.candycarnage.Savegame;
import com.hg.candycarnage.objects.Princess;

import org.junit.Test;

/** Job 7, carnage mode: lives, chained levels, game over and its highscore; the extra life. */
public class CarnageTest extends PlayBase {

	@Test
	public void princessesInTheGrinderCostLivesUntilGameOver() throws Exception {
		toMenu();
		Game.onStartCarnageMode(); // as the menu's carnage button
		GameScene game = enterLevel();
		run(21);
		assertEquals(GameScene.CARNAGE_MODE_LIVES, game.getCarnagemodeLives()); // the intro's princesses cost none
		for (int i = 0; i < 200 && game.getNumberOfPrincessesFreed() < 2; i++) { // 1 + 2 points
			if (tapPrincesses() == 0) {
				run(0.1);
			}
		}
		int lives = game.getCarnagemodeLives();
		// Lives may drop by at most one per step of 0.25 s; the loop gives up after 100 s.
		for (int i = 0; i < 400 && !(scene() instanceof LevelEndScene); i++) {
			run(0.25);
			assertTrue(lives - game.getCarnagemodeLives() <= 1);
			lives = game.getCarnagemodeLives();
		}
		runUntil(LevelEndScene.class, 1);
		// The level ends only once the lives reach zero.
		assertEquals(0, lives);
		assertTrue(Game.currentLevel > 1); // the next level followed in the same scene
		assertSame(game, GameScene.getInstance());
		// The two freed princesses give 1 + 2 = 3 points, which become the carnage highscore.
		assertEquals(3, game.getLevelPoints());
		assertEquals(3, Savegame.getCarnageModeHighscore());
	}

	@Test
	public void extraLifeEvery30InARowAndGrinderEndIsGameOver() throws Exception {
		toMenu();
		GameScene game = play(1, 2);
		Princess p = objects(Princess.class).get(0);
		// 29 freed in a row; the grinder then steps left so the 30th can show it gives a life and
		// no step back.
		for (int i = 1; i < 30; i++) {
			game.onPrincessFreed(p);
		}
		game.onMeatGrinderMoveToTheLeft();
		float offset = game.mapOffsetX;
		assertEquals(10, game.getCarnagemodeLives());
		game.onPrincessFreed(p); // the 30th: a life instead of the grinder step back
		assertEquals(11, game.getCarnagemodeLives());
		assertFalse(game.moveMeatGrinderToTheRight);
		assertEquals(offset, game.mapOffsetX, 0);
		// Streak points 1 + 2 + ... + 30 = 465.
		assertEquals(30 * 31 / 2, game.getLevelPoints());

		// A death costs a life and breaks the streak, so the next princess freed scores 1.
		game.onPrincessDied();
		assertEquals(10, game.getCarnagemodeLives());
		game.onPrincessFreed(p); // the run starts again
		assertEquals(30 * 31 / 2 + 1, game.getLevelPoints());

		// Together with the earlier step, five steps left reach the end, which in carnage mode is
		// game over.
		for (int i = 0; i < 4; i++) {
			game.onMeatGrinderMoveToTheLeft();
		}
		runUntil(LevelEndScene.class, 15);
		assertTrue(GameScene.isGameOver);
		assertEquals(30 * 31 / 2 + 1, Savegame.getCarnageModeHighscore());
	}
}
