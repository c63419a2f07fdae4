package com.hg.candycarnage.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCMenu;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.extensions.CCScrollLayer;
import com.hg.candycarnage.Hint;
import com.hg.candycarnage.MainActivity;
import com.hg.candycarnage.Savegame;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Jobs of the main menu: mode selection and back, help pages, Facebook/Twitter buttons. */
public class MenuJobsTest extends PlaySteps {

	/**
	 * The texts of the box's number labels in child order, read from the label's own field.
	 */
	private static List<String> labels(CCNode box) {
		List<String> texts = new ArrayList<String>();
		for (CCNode c : box.children())
			if (c instanceof CCLabelAtlas)
				texts.add(ReflectionHelpers.<String>getField(c, "string_"));
		return texts;
	}

	/** Job 3, and back: from the mode selection to the main menu, from the main menu out of the game. */
	@Test
	public void modeSelectionShowsTotalsAndBackLeavesStepByStep() {
		Savegame.saveLevelStars(1, 3, false);
		Savegame.saveLevelScore(1, 1500, false);
		Savegame.saveLevelStars(7, 2, false);
		Savegame.saveLevelScore(7, 720, false);
		Savegame.saveCarnageModeHighscore(4321, false);
		MenuScene menu = toMenu();
		tapOn(menu.playButton);
		run(1.5);
		assertTrue(menu.isShowingGameModeSelection);
		// Candy totals: 3 + 2 = 5 stars, and 1500 + 720 = 2220 points.
		assertEquals(List.of("5/96", "2220"), labels(menu.gameModeBoxCandy));
		assertEquals(List.of("4321"), labels(menu.gameModeBoxCarnage));

		// The first back closes only the mode selection and puts the play button back on the menu.
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(menu.isShowingGameModeSelection);
		assertFalse(MainActivity.instance.isFinishing());
		assertSame(menu, scene());
		assertSame(menu, menu.playButton.parent());

		// The second back, from the main menu, finishes the activity.
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(MainActivity.instance.isFinishing());
	}

	/** Job 9: the help button opens a page per hint, swiped through; its exit returns to the menu. */
	@Test
	public void helpPagesThroughEveryHintAndExitsToTheMenu() {
		MenuScene menu = toMenu();
		tapOn(menu.helpButton);
		HelpScene help = runUntil(HelpScene.class, 1);
		CCScrollLayer pages = child(help, CCScrollLayer.class);
		// One page per hint; pages count from 1.
		assertEquals(Hint.differentHints, pages.children().size());
		assertEquals(1, pages.currentScreen());
		// The last swipe goes past the last page and must leave it there.
		for (int page = 2; page <= Hint.differentHints + 1; page++) {
			swipeLeft();
			assertEquals(Math.min(page, Hint.differentHints), pages.currentScreen());
		}
		// The first item of the help menu is its exit.
		tapOn(child(help, CCMenu.class).children().get(0));
		assertSame(menu, runUntil(MenuScene.class, 1));
	}

	/**
	 * Job 15: the social button opens its page in a view intent; the next launch shows the other
	 * one (the choice is saved with the game), not a menu built again in the same launch.
	 */
	@Test
	public void socialButtonOpensItsPageAndTheOtherComesNextLaunch() throws Exception {
		MenuScene menu = toMenu();
		// The first launch shows the Facebook button and no Twitter button.
		assertNull(menu.twitterButton);
		tapOn(menu.playButton); // the menu built again in the same launch keeps its button
		run(1.5);
		key(KeyEvent.KEYCODE_BACK);
		run(0.5);
		assertNull(menu.twitterButton);
		tapOn(menu.facebookButton);
		Intent page = shadowOf(MainActivity.instance).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString(), page.getData().getHost().contains("facebook"));

		// The restart is the next launch, which reads the choice saved by the first one.
		restart();
		menu = toMenu();
		assertNull(menu.facebookButton);
		tapOn(menu.twitterButton);
		page = shadowOf(MainActivity.instance).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString(), page.getData().getHost().contains("twitter"));
	}

	/** With only Twitter configured it shows at every launch, and no alternation is saved. */
	@Test
	public void theOnlyConfiguredSocialButtonShowsAtEveryLaunch() throws Exception {
		File features = new File(RuntimeEnvironment.getApplication().getFilesDir(), "features.properties");
		// Written before the launches so that every restart reads Facebook as switched off.
		Files.write(features.toPath(), "facebook=off\n".getBytes("UTF-8"));
		for (int launch = 0; launch < 2; launch++) {
			restart();
			MenuScene menu = toMenu();
			assertNull(menu.facebookButton);
			assertNotNull(menu.twitterButton);
		}
		// Nothing saved the alternation, so the flag still reads like its default.
		assertTrue(Savegame.getBoolValueByKey("buttonFacebookWasShown", true));
	}
}
