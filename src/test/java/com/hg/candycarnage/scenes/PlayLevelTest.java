/*
 * Plays candy level 1 by tapping every walking princess that can be hit, letting time pass only in
 * rounds where none was tapped, for at most 400 rounds. All four princesses must then be freed,
 * giving three stars, a score of 1 + 2 + 3 + 4 and level 2 playable.
 */
package com.hg.candycarnage.scenes;

import static org.junit.Assert.assertEquals;

import com.hg.candycarnage.Savegame;

import org.junit.Test;

/** Job 5: a candy level played by touches to its end, whose result is saved. */
public class PlayLevelTest extends PlayBase {

	@Test
	public void level1PlayedByTouchesIsSavedAndUnlocksLevel2() throws Exception {
		toMenu();
		GameScene game = play(0, 1);
		for (int i = 0; i < 400 && !(scene() instanceof LevelEndScene); i++) {
			if (tapPrincesses() == 0) {
				run(0.1);
			}
		}
		runUntil(LevelEndScene.class, 1);
		assertEquals(4, game.getNumberOfPrincesses());
		assertEquals(4, game.getNumberOfPrincessesFreed());
		assertEquals(3, Savegame.getLevelStars(1));
		assertEquals(1 + 2 + 3 + 4, Savegame.getLevelScore(1));
		assertEquals(2, Savegame.getPlayableLevels());
	}
}
