package com.hg.candycarnage;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.candycarnage.level.Level;
import com.hg.candycarnage.scenes.GameScene;
import com.hg.candycarnage.scenes.LoadingScene;

/**
 * Game mode and level state, and the level starts. Every start goes through the LoadingScene,
 * which builds the GameScene for currentLevel.
 */
public class Game {

	/** 0 = candy mode (chosen levels, stars), 1 = carnage mode (chained levels, lives). */
	public static int gameMode = 0;
	/** The level being played, 1..32. */
	public static int currentLevel = 1;
	/** Raised by the scenes when an ad may be shown. */
	public static boolean showAd = false;
	/** Level starts since the remove-ads popup was last offered; LoadingScene resets it. */
	public static int levelStartsAfterShowPopup = 0;

	public static final ccColor3B FONT_COLOR_BLUE = new ccColor3B(0, 104, 211);

	public static void onStartCandyMode() {
		gameMode = 0;
	}

	public static void onStartCarnageMode() {
		gameMode = 1;
		// Carnage mode always begins at level 1; lives, points and streak then carry over through
		// startNextLevel.
		startLevel(1);
	}

	/**
	 * The LoadingScene fades in its own spinner and starts building the level in init, so it
	 * replaces the running scene without a transition.
	 */
	public static void startLevel(int level) {
		currentLevel = level;
		// Restarts count too, so five starts of any levels in a row reach the popup.
		levelStartsAfterShowPopup++;
		// Cleared before the new scene is built, so the next GameScene starts without the
		// game-over label.
		GameScene.gameOverLabelIsShown = false;
		CCDirector.sharedDirector().replaceScene(LoadingScene.node(LoadingScene.class));
	}

	public static void restartLevel() {
		startLevel(currentLevel);
	}

	/**
	 * Carnage mode stays in the running GameScene, so lives, points and streak carry over: Level
	 * builds the next level's waves frame by frame and then starts them.
	 */
	public static void startNextLevel() {
		if (gameMode == 1) {
			// No LoadingScene runs here, so levelStartsAfterShowPopup does not rise; currentLevel
			// is raised before buildWaves reads it.
			currentLevel++;
			Level.getInstance().buildWaves(currentLevel);
		} else {
			startLevel(currentLevel + 1);
		}
	}
}
