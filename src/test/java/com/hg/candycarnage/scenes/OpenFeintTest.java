/*
 * Drives OpenFeint sign-in, the dashboard and score submission through the static state of the
 * OpenFeint, Dashboard and Leaderboard classes, which the tests reset through setStatic and then
 * read back. In one test the menu's OpenFeint button is tapped twice: the first tap signs in and
 * the second opens the dashboard. In the other test a carnage level is played to its end by
 * spending all its lives. The end scene's OpenFeint button must then add one score to each
 * leaderboard and open the carnage board.
 */
package com.hg.candycarnage.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.candycarnage.Game;
import com.hg.candycarnage.MainActivity;
import com.hg.candycarnage.Savegame;
import com.hg.candycarnage.objects.Princess;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.ui.Dashboard;

import org.junit.Test;

import java.util.List;

/** Job 14: sign-in and dashboard from the menu, scores sent from the carnage level end. */
public class OpenFeintTest extends PlayBase {

	@Test
	public void menuButtonLogsInThenOpensTheDashboard() throws Exception {
		// Starts signed out with no dashboard recorded, so the first tap can be seen as the
		// sign-in.
		setStatic(OpenFeint.class, "loggedIn", false);
		setStatic(Dashboard.class, "lastOpened", null);
		MenuScene menu = toMenu();
		assertFalse(OpenFeint.isUserLoggedIn());
		tap(menu.openFeintButton.position.x, menu.openFeintButton.position.y);
		assertTrue(OpenFeint.isUserLoggedIn());
		// Cleared again so the next check sees only what the second tap opened.
		setStatic(Dashboard.class, "lastOpened", null);
		tap(menu.openFeintButton.position.x, menu.openFeintButton.position.y);
		assertEquals("dashboard", Dashboard.lastOpened());
		assertTrue(OpenFeint.isUserLoggedIn());
	}

	@Test
	public void carnageLevelEndSubmitsTheScores() throws Exception {
		toMenu();
		Game.onStartCarnageMode();
		GameScene game = enterLevel();
		run(21); // the intro
		// Two princesses are touched; the carnage score asserted below is 1 + 2.
		objects(Princess.class).get(0).onTouch();
		objects(Princess.class).get(1).onTouch();
		// Losing every carnage life is what ends the level here.
		for (int i = 0; i < GameScene.CARNAGE_MODE_LIVES; i++) {
			game.onPrincessDied();
		}
		LevelEndScene end = runUntil(LevelEndScene.class, 5);
		run(0.5);
		String candy = MainActivity.instance.leaderboardIdCandy, carnage = MainActivity.instance.leaderboardIdCarnage;
		// Counting before the tap lets the test demand exactly one new entry per board, whatever
		// earlier runs submitted.
		int candyBefore = Leaderboard.scores(candy).size(), carnageBefore = Leaderboard.scores(carnage).size();
		tap(end.openFeintButton.position.x, end.openFeintButton.position.y);
		List<Long> candyScores = Leaderboard.scores(candy), carnageScores = Leaderboard.scores(carnage);
		assertEquals(candyBefore + 1, candyScores.size());
		// The candy board receives the saved highscore, not a score of this run.
		assertEquals(Savegame.getHighscore(), (long) candyScores.get(candyBefore));
		assertEquals(carnageBefore + 1, carnageScores.size());
		assertEquals(1 + 2, (long) carnageScores.get(carnageBefore));
		assertEquals("leaderboard:" + carnage, Dashboard.lastOpened());
	}
}
