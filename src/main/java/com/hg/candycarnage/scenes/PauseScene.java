/*
 * Overlays a pause menu on the running game: it is pushed onto the director's stack, draws the
 * GameScene beneath a translucent black layer, and offers resume, exit, repeat and, on Honeycomb
 * or later, an options button. Sound is paused while the scene is on stage and resumed when it
 * leaves. Resume pops back to the game; exit and repeat pop, clean up the GameScene and the Level
 * singleton, then route by Game.gameMode to the menu, level selection or a restart. The
 * visitGameScene flag decides whether the underlying game is still drawn.
 */
package com.hg.candycarnage.scenes;

import android.graphics.Paint;
import android.os.Build;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCMenu;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTypes;
import com.hg.candycarnage.Game;
import com.hg.candycarnage.MainActivity;
import com.hg.candycarnage.MainGroup;
import com.hg.candycarnage.level.Level;
import com.hg.candycarnage.sound.Sound;
import com.hg.candycarnage.util.LabelTTF;
import com.hg.candycarnage.util.Util;

public class PauseScene extends CCScene {

	public static int instances = 0;

	private static final int Z_VALUE_DIMMER = 0;
	private static final int Z_VALUE_MENU = 1;

	public static void showPauseScene() {
		CCDirector.sharedDirector().pushScene(node(PauseScene.class));
		Sound.startSound(Sound.button_click);
	}

	@Override
	protected void finalize() throws Throwable {
		instances--;
		super.finalize();
	}

	@Override
	public void visit() {

		// Drawing the GameScene first makes it appear behind this scene's dimmer at alpha 200; the
		// flag is cleared on exit so a cleaned-up game is not drawn.
		if (visitGameScene && GameScene.getInstance() != null) {
			GameScene.getInstance().visit();
		}
		super.visit();
	}

	@Override
	public void init() {
		super.init();
		instances++;
		MainActivity.instance.isInMenu = true;
		MainActivity.instance.showAd();
		visitGameScene = true;

		CCLayer.CCLayerColor layerDimmer = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class, new CCTypes.ccColor4B(0, 0, 0, 200));
		addChild(layerDimmer, Z_VALUE_DIMMER);

		// Mode 0 shows the level number and mode 1 the carnage logo; any other mode gets no
		// header.
		switch (Game.gameMode) {
		case 0:
			String levelLabelString = ResHandler.getString(R.string.T_TRANSITION_LEVEL) + " " + Integer.toString(GameScene.getInstance().getCurrentLevel());
			CCLabelTTF labelLevel = LabelTTF.labelWithString(levelLabelString, Util.width, Paint.Align.CENTER, "Fonts/Chewy.ttf", 60, Game.FONT_COLOR_BLUE);
			labelLevel.setPosition(Util.width / 2, Util.height * 0.85f);
			addChild(labelLevel, Z_VALUE_MENU);
			break;
		case 1:
			CCSprite carnageSign = CCSprite.spriteWithSpriteFrameName("gamemode_logo_carnage.png");
			carnageSign.setScale(1.4f);
			carnageSign.setAnchorPoint(0.5f, 1.0f);
			// Anchored at its top edge and placed at 1.15 of the height, so the scaled logo starts
			// above the screen and only its lower part shows.
			carnageSign.setPosition(Util.width / 2, Util.height * 1.15f);
			addChild(carnageSign, Z_VALUE_MENU);
			break;
		}

		CCSprite buttonPlayNormal = CCSprite.spriteWithSpriteFrameName("button_play.png");
		CCSprite buttonPlaySelected = CCSprite.spriteWithSpriteFrameName("button_play_pushed.png");
		CCMenuItem.CCMenuItemImage buttonPlay = CCMenuItem.CCMenuItemImage.itemFromNormalSprite(buttonPlayNormal, buttonPlaySelected, this, "onClickPlay");
		buttonPlay.setScale(1.2f);
		buttonPlay.setPosition(Util.width / 2, Util.height * 0.5f);

		CCSprite buttonExitNormal = CCSprite.spriteWithSpriteFrameName("button_exit.png");
		CCSprite buttonExitSelected = CCSprite.spriteWithSpriteFrameName("button_exit_pushed.png");
		CCMenuItem.CCMenuItemImage buttonExit = CCMenuItem.CCMenuItemImage.itemFromNormalSprite(buttonExitNormal, buttonExitSelected, this, "onClickExit");
		buttonExit.setScale(0.9f);
		buttonExit.setPosition(Util.width * 0.15f, Util.height * 0.42f);

		CCSprite buttonRepeatNormal = CCSprite.spriteWithSpriteFrameName("button_repeat.png");
		CCSprite buttonRepeatSelected = CCSprite.spriteWithSpriteFrameName("button_repeat_pushed.png");
		CCMenuItem.CCMenuItemImage buttonRepeat = CCMenuItem.CCMenuItemImage.itemFromNormalSprite(buttonRepeatNormal, buttonRepeatSelected, this, "onClickRepeat");
		buttonRepeat.setScale(0.9f);
		buttonRepeat.setPosition(Util.width * 0.85f, Util.height * 0.42f);

		CCMenu menu;
		// The options button exists only on API 11 and later, matching the action-bar branch in
		// onClickOptions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			CCSprite buttonOptionsNormal = CCSprite.spriteWithSpriteFrameName("button_options_unpushed.png");
			CCSprite buttonOptionsSelected = CCSprite.spriteWithSpriteFrameName("button_options.png");
			CCMenuItem.CCMenuItemImage buttonOptions = CCMenuItem.CCMenuItemImage.itemFromNormalSprite(buttonOptionsNormal, buttonOptionsSelected, this, "onClickOptions");
			buttonOptions.setScale(0.9f);
			buttonOptions.setAnchorPoint(1f, 1f);
			buttonOptions.setPosition(Util.width - 7, Util.height - 7);

			menu = CCMenu.menuWithItems(CCMenu.class, buttonExit, buttonPlay, buttonRepeat, buttonOptions);
		} else {
			menu = CCMenu.menuWithItems(CCMenu.class, buttonExit, buttonPlay, buttonRepeat);
		}
		// With the menu at the origin, each item's position is in scene coordinates.
		menu.setPosition(0, 0);

		addChild(menu, Z_VALUE_MENU);

		Sound.onSystemPause();
		Game.showAd = true;
	}

	public void onEnter() {
		super.onEnter();
		Sound.onSystemPause();
	}

	public void onExit() {
		super.onExit();
		Sound.onSystemResume();
	}

	public void onClickPlay() {
		CCDirector.sharedDirector().popScene();
		GameScene.getInstance().hasToUpdate = true;
		Sound.startSound(Sound.button_click);
		Sound.onSystemResume();
		MainActivity.instance.isInMenu = false;
		MainActivity.instance.showAd();
		// next frame starts with a zero delta time:
		CCDirector.sharedDirector().nextDeltaTimeZero();
		// Resuming after zeroing the next delta keeps the time spent paused from arriving as one
		// large frame step.
		CCDirector.sharedDirector().resume();
	}

	public void onClickExit() {
		CCDirector.sharedDirector().popScene();
		CCDirector.sharedDirector().resume();
		// The GameScene and the Level are torn down before the next scene is chosen, so neither
		// carries over into the menu or level selection.
		GameScene.getInstance().cleanup();
		Sound.stopAllSounds();
		Sound.startSound(Sound.button_click);
		// Stops visit() from drawing the cleaned-up GameScene.
		visitGameScene = false;
		Level.getInstance().clear();
		Sound.onSystemResume();

		switch (Game.gameMode) {
		case 1:
			MenuScene newMenuScene = MenuScene.node(MenuScene.class);
			CCDirector.sharedDirector().replaceScene(newMenuScene);
			newMenuScene.skipIntro();
			break;
		default:
			LevelSelectionScene.showLevelSelectionScene();
			break;
		}
	}

	@Override
	public void ccKeyUp(android.view.KeyEvent e, int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back resumes the game, the same as the play button.
			onClickPlay();
		}
	}

	public void onClickRepeat() {
		CCDirector.sharedDirector().popScene();
		CCDirector.sharedDirector().resume();
		GameScene.getInstance().cleanup();
		Sound.stopAllSounds();
		Sound.startSound(Sound.button_click);
		Level.getInstance().clear();
		Sound.onSystemResume();
		// Mode 1 restarts carnage mode; every other mode restarts the current level.
		switch (Game.gameMode) {
		case 1:
			Game.onStartCarnageMode();
			break;
		default:
			Game.restartLevel();
			break;
		}
	}

	public void onClickOptions() {
		// Posted to the Android UI thread because the action bar and options menu belong to the
		// activity's views, not to the GL scene.
		MainActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					MainGroup.getInstance().onRequestActionBar();
				} else {
					MainGroup.getInstance().openOptionsMenu();
				}
			}
		});
	}

	/**
	 * Set true in init and cleared by onClickExit.
	 */
	private boolean visitGameScene = true;
}
