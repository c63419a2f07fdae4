package com.hg.candycarnage.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.candycarnage.Game;
import com.hg.candycarnage.Savegame;

import org.junit.Test;

/** Job 4 and the lock rules of the level selection (playable levels come from the savegame). */
public class LevelSelectionTest extends PlaySteps {

	/** Job 4: a locked level stays (the unlock offer opens); an unlocked one loads into the game. */
	@Test
	public void lockedLevelStaysUnlockedLevelLoadsIntoTheGame() throws Exception {
		Savegame.savePlayableLevel(1, true); // levels 1 and 2
		LevelSelectionScene selection = levelSelection();
		// Index 2 is level 3, which is still locked.
		tapOn(selection.levelButton[2]);
		assertSame(selection, scene());
		assertTrue(selection.hasBuyLevelsPopupOpen);
		key(KeyEvent.KEYCODE_BACK); // closes the offer only
		assertFalse(selection.hasBuyLevelsPopupOpen);
		assertSame(selection, scene());

		tapOn(selection.levelButton[1]);
		LoadingScene loading = runUntil(LoadingScene.class, 1);
		assertEquals(2, Game.currentLevel);
		// The loading screen shows the hint after the last saved one; with none saved, -1 + 1
		// gives hint_0.png.
		String hint = "hint_" + (Savegame.getIntValueByKey("lastLoadingHint", -1) + 1) + ".png";
		boolean hintShown = false;
		for (CCNode c : loading.children())
			hintShown |= c instanceof CCSprite && ((CCSprite) c).displayedFrame() == CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(hint);
		assertTrue(hint, hintShown);

		// Entering the level uses the single GameScene instance.
		assertSame(enterLevel(), GameScene.getInstance());
	}

	/**
	 * Without progress (a fresh savegame) only level 1 opens; once levels up to 10 are unlocked, level 10 on the second
	 * page opens and level 11 stays locked. Back from the loading screen returns to the selection.
	 */
	@Test
	public void withoutProgressOnlyLevelOneOpensAndUnlockedLevelsOpenOnLaterPages() throws Exception {
		LevelSelectionScene selection = levelSelection();
		// Index 1 is level 2, which is locked on a fresh savegame.
		tapOn(selection.levelButton[1]);
		assertTrue(selection.hasBuyLevelsPopupOpen);
		tapOn(selection.buttonCancel);
		assertFalse(selection.hasBuyLevelsPopupOpen);
		tapOn(selection.levelButton[0]);
		awaitPlayButton(runUntil(LoadingScene.class, 1));
		assertEquals(1, Game.currentLevel);

		Savegame.savePlayableLevel(9, true); // levels 1 to 10
		// Back from the loading screen builds the selection again, which reads the new unlock.
		key(KeyEvent.KEYCODE_BACK);
		selection = runUntil(LevelSelectionScene.class, 1);
		swipeLeft();
		// Pages count from 1; the second page holds levels 10 and 11 (indexes 9 and 10).
		assertEquals(2, selection.scrollLayer.currentScreen());
		tapOn(selection.levelButton[10]);
		assertTrue(selection.hasBuyLevelsPopupOpen);
		tapOn(selection.buttonCancel);
		tapOn(selection.levelButton[9]);
		awaitPlayButton(runUntil(LoadingScene.class, 1));
		assertEquals(10, Game.currentLevel);
	}
}
