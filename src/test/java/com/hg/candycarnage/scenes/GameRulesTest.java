package com.hg.candycarnage.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.candycarnage.Savegame;
import com.hg.candycarnage.objects.Butcher;
import com.hg.candycarnage.objects.Princess;

import org.junit.Test;

import java.util.List;

/** The candy rules under the jobs: stars, streak points, the grinder's steps and its end. */
public class GameRulesTest extends PlayBase {

	@Test
	public void starsFollowTheLevelsThresholds() throws Exception {
		toMenu();
		GameScene game = play(0, 2); // 7 princesses, one star from 3, two from 5
		List<Princess> princesses = objects(Princess.class);
		assertEquals(7, princesses.size());
		// Indexed by the number freed: one star from 3, two from 5, three with all 7.
		int[] stars = { 0, 0, 0, 1, 1, 2, 2, 3 };
		for (int freed = 0; freed <= 7; freed++) {
			assertEquals("freed " + freed, stars[freed], game.getCurrentLevelStars());
			if (freed < 7) {
				princesses.get(freed).onTouch();
			}
		}
	}

	@Test
	public void streakPointsBreaksAndGrinderSteps() throws Exception {
		toMenu();
		GameScene game = play(0, 3); // 9 princesses, two stars from 6
		List<Princess> p = objects(Princess.class);
		game.onMeatGrinderMoveToTheLeft();
		assertTrue(game.mapOffsetX < 0);
		for (int i = 0; i < 4; i++) {
			p.get(i).onTouch();
		}
		// The streak scores 1, 2, 3 and 4.
		assertEquals(1 + 2 + 3 + 4, game.getLevelPoints());
		assertTrue(game.moveMeatGrinderToTheLeft);
		p.get(4).onTouch(); // the 5th in a row: the grinder steps back
		// 10 + 5 for the fifth in the row.
		assertEquals(15, game.getLevelPoints());
		assertTrue(game.moveMeatGrinderToTheRight);
		// The step back undoes the one step left, so the offset returns to 0.
		assertEquals(0, game.mapOffsetX, 0);

		// Tapping a butcher breaks the streak, so the next princess scores 1.
		objects(Butcher.class).get(0).onTouch();
		p.get(5).onTouch();
		assertEquals(15 + 1, game.getLevelPoints());
		// A princess dying breaks the streak too.
		p.get(6).died();
		p.get(7).onTouch();
		assertEquals(15 + 1 + 1, game.getLevelPoints());

		// Five steps left from the start reach the grinder's end.
		for (int i = 0; i < 5; i++) {
			game.onMeatGrinderMoveToTheLeft();
		}
		run(0.1);
		assertTrue(game.levelEnded);
		runUntil(LevelEndScene.class, 12);
		assertEquals(2, Savegame.getLevelStars(3)); // 7 of 9 freed
	}
}
