/*
 * Shows a background and a centered logo, and uses the per-frame update to load all game assets
 * and then to time the splash. On the first update it loads every sprite-frame atlas into the
 * shared cache and loads all levels, with hasLoaded limiting this to one pass. Once more than two
 * seconds have passed since init, it cross-fades to the menu scene.
 */
package com.hg.candycarnage.scenes;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTransition;
import com.hg.candycarnage.level.Level;

public class SplashScene extends CCScene {

	/**
	 * Milliseconds, compared against differences of System.currentTimeMillis values.
	 */
	private static final long MIN_TIME_SHOW_SCENE = 2000;

	CCSprite handyGamesLogo = CCSprite.spriteWithFile("loader.png");
	CCSprite  background = CCSprite.spriteWithFile("splash_screen_background.png");

	/**
	 * Set in init; the two-second minimum is measured from this moment, not from the end of
	 * loading.
	 */
	long sceneStartTime;

	boolean hasLoaded = false;

	@Override
	public void init() {
		super.init();
		sceneStartTime = System.currentTimeMillis();

		background.setAnchorPoint(0,0);
		// With the anchor at the lower-left corner, the scale of 10 grows the image up and to the
		// right from the scene origin.
		background.setScale(10);
		addChild(background);
		handyGamesLogo.setAnchorPoint(0.5f, 0.5f);
		handyGamesLogo.setPosition(CCDirector.sharedDirector().winSize().width/2, CCDirector.sharedDirector().winSize().height/2);
		addChild(handyGamesLogo);
		// Without this, update would never run, so nothing would load and the scene would never
		// leave.
		scheduleUpdate();
	}

	@Override
	public void update(float dt) {
		super.update(dt);
		if (!hasLoaded) {
			// The loading runs synchronously inside one update call, so that frame takes as long
			// as all atlases and levels need to read.
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("tiles.plist", "tiles.png");
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("objects.plist", "objects.png");
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("characters.plist", "characters.png");
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("splatter.plist", "splatter.png");
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("hud.plist", "hud.png");
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("background.plist", "background_1.png");
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("sfx.plist", "sfx.png");
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("screens.plist", "screens.png");
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("menu.plist", "menu.png");
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("buttons.plist", "buttons.png");
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("endscene.plist", "endscene.png");
			Level.getInstance().loadAllLevels();
			hasLoaded = true;
		}
		

		// Example: if loading takes 2500 ms, the first update already exceeds 2000 and the scene
		// leaves at once; if it takes 500 ms, later frames keep checking until more than 2000 ms
		// have passed.
		if(System.currentTimeMillis() - sceneStartTime > MIN_TIME_SHOW_SCENE) {
			// Unscheduling before the transition stops later frames from calling nextScene again.
			unscheduleUpdate();
			nextScene();
		}
	}

	private void nextScene() {
		CCDirector.sharedDirector().replaceScene( CCTransition.CCTransitionCrossFade.transitionWithDuration(CCTransition.CCTransitionCrossFade.class, 0.1f, MenuScene.node(MenuScene.class)));
	}
}
