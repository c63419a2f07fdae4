/*
 * Shows a loading screen while a background thread builds the game scene for Game.currentLevel,
 * then swaps the spinning loading icon for a play button. init starts the thread and schedules
 * update, which polls the thread each frame and calls onLoadingDone once it has finished. Play
 * either pushes PopupScene, when ads and in-app purchases apply and enough level starts have
 * passed, or schedules startGame, which shows the prepared GameScene. The back key leaves to level
 * selection or the main menu, depending on Game.gameMode.
 */
package com.hg.candycarnage.scenes;

import android.view.KeyEvent;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCMenu;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.candycarnage.Game;
import com.hg.candycarnage.Hint;
import com.hg.candycarnage.MainActivity;
import com.hg.candycarnage.Savegame;
import com.hg.candycarnage.sound.Sound;
import com.hg.candycarnage.util.Util;

public class LoadingScene extends CCScene implements Runnable {

	/**
	 * Counts live instances: incremented in init and decremented in finalize when the garbage
	 * collector reclaims one.
	 */
	public static int instances = 0;
	private static final int Z_VALUE_BG = 0;
	private static final int Z_VALUE_HINT = Z_VALUE_BG + 1;
	private static final int Z_VALUE_MENU = Z_VALUE_HINT + 1;
	private CCSprite loadingAnim;

	@Override
	protected void finalize() throws Throwable {
		instances--;
		super.finalize();
	}

	@Override
	public void init() {
		instances++;
		super.init();

		if (Game.gameMode == 1) {

			MainActivity.instance.isInMenu = true;
			Game.showAd = true;
			MainActivity.instance.showAd();
		}

		MainActivity.instance.removeXButtonFromAd();

		MainActivity.instance.tracker.trackPageView("/loadingScene");

		CCSprite bg = CCSprite.spriteWithSpriteFrameName("levelselection_background.png");
		bg.setPosition(Util.width / 2, Util.height / 2);
		addChild(bg, Z_VALUE_BG);

		// show the next hint in rotation:
		int hintToShow = Savegame.getIntValueByKey("lastLoadingHint", 0) + 1;
		// The stored index defaults to 0, so the first hint ever shown is 1; with differentHints
		// of 5, a stored 4 becomes 5 and wraps to 0 here.
		if (hintToShow == Hint.differentHints) {
			hintToShow = 0;
		}
		Savegame.save("lastLoadingHint", hintToShow);
		CCSprite hint = Hint.getHint(hintToShow);
		hint.setPosition(Util.width / 2, Util.height * 0.6f);
		addChild(hint, Z_VALUE_HINT);

		loadingAnim = CCSprite.spriteWithSpriteFrameName("loading.png");
		loadingAnim.setPosition(Util.width - loadingAnim.contentSize().width / 2, loadingAnim.contentSize().height / 2);
		loadingAnim.setScale(0.8f);
		loadingAnim.setOpacity(0);
		CCActionInterval.CCFadeIn fadeIn = CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 2.0f);
		loadingAnim.runAction(fadeIn);
		// Each cycle turns the icon 45 degrees at once and then waits 0.13 s, so it ticks through
		// eight positions per turn in roughly 1.04 s, while the separate fade-in raises opacity
		// from 0 over 2 s.
		loadingAnim.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionInterval.CCSequence.actions(CCActionInterval.CCRotateBy.actionWithDuration(CCActionInterval.CCRotateBy.class, 0, 45), CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.13f))));
		addChild(loadingAnim, Z_VALUE_MENU);

		CCLabelAtlas.labelWithString(CCLabelAtlas.class, "0", "hud_font_blue.png", 24, 32, '.');
		CCLabelAtlas.labelWithString(CCLabelAtlas.class, "0", "hud_font_pink.png", 24, 32, '.');

		// The thread runs run() below, and update only checks whether it is alive, so completion
		// is noticed on the first frame after it ends.
		loadingThread = new Thread(this);

		loadingThread.start();
		scheduleUpdate();
	}

	@Override
	public void ccKeyUp(android.view.KeyEvent e, int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LevelSelectionScene.noLevelWasStarted = true;
			if (Game.gameMode == 0) {
				CCDirector.sharedDirector().replaceScene(LevelSelectionScene.node(LevelSelectionScene.class));
			} else {
				MenuScene newMenuScene = MenuScene.node(MenuScene.class);
				CCDirector.sharedDirector().replaceScene(newMenuScene);
				newMenuScene.skipIntro();
			}
		}
	}

	private void onLoadingDone() {
		LevelSelectionScene.noLevelWasStarted = true;
		CCSprite buttonPlayNormal = CCSprite.spriteWithSpriteFrameName("button_play.png");
		CCSprite buttonPlaySelected = CCSprite.spriteWithSpriteFrameName("button_play_pushed.png");
		CCMenuItem.CCMenuItemImage buttonPlay = CCMenuItem.CCMenuItemImage.itemFromNormalSprite(buttonPlayNormal, buttonPlaySelected, this, "onClickPlay");
		buttonPlay.setOpacity(0);
		// The play button takes the icon's spot and fades in over 0.8 s while the icon fades out
		// over 0.6 s.
		buttonPlay.setPosition(loadingAnim.position.x, loadingAnim.position.y);
		CCActionInterval.CCFadeOut fadeOut = CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.6f);
		loadingAnim.runAction(fadeOut);
		buttonPlay.runAction(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.8f));
		CCMenu menu = CCMenu.menuWithItems(CCMenu.class, buttonPlay);
		menu.setPosition(0, 0);
		addChild(menu, Z_VALUE_MENU);
	}

	public void onClickPlay() {
		Sound.startSound(Sound.button_click);

		// The popup appears only when the counter exceeds four, i.e. from the fifth counted level
		// start on, and the counter is reset so the next popup waits again.
		if (MainActivity.instance.hasAd && MainActivity.instance.iapAllowed && Game.levelStartsAfterShowPopup > 4) {
			Game.levelStartsAfterShowPopup = 0;
			CCDirector.sharedDirector().pushScene(PopupScene.node(PopupScene.class));
		} else {
			// Scheduled rather than called directly, so the scene switch happens on the next
			// scheduler tick; startGame unschedules itself so it runs only once.
			schedule("startGame");
		}
	}

	public void startGame(float dt) {

		GameScene.getInstance().showGameScene();
		MainActivity.instance.isInMenu = false;
		MainActivity.instance.showAd();

		unschedule("startGame");
	}

	/* Threading stuff */
	private Thread loadingThread;

	@Override
	public void update(float dt) {
		super.update(dt);
		// unscheduleUpdate stops further polling, so onLoadingDone adds its menu a single time.
		if (!loadingThread.isAlive()) {
			onLoadingDone();
			unscheduleUpdate();
		}
	}

	@Override
	public void run() {
		GameScene.createGameSceneForLevel(Game.currentLevel);
	}
}
