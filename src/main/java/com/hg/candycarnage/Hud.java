package com.hg.candycarnage;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.candycarnage.scenes.GameScene;
import com.hg.candycarnage.scenes.PauseScene;
import com.hg.candycarnage.util.Util;

/**
 * The in-game overlay: pause button and points at the top left, freed princesses left of the ad
 * banner's place, and in carnage mode the lives below the pause button.
 */
public class Hud extends CCNode {

	private static final float MARGIN = 6;
	/** The char maps' glyphs are 24x32; the hud shows them smaller, as MenuScene does. */
	private static final float LABEL_SCALE = 0.55f;

	/** Seconds since play started; GameScene sets it to -4 (the countdown) on each enter. */
	public float timeSinceStart;

	private GameScene game;
	private CCSprite pauseButton;
	private CCSpriteFrame pauseFrame, pausePushedFrame;
	/** True while a touch that began on the pause button goes on. */
	private boolean pauseHeld;
	private CCLabelAtlas pointsLabel, princessesLabel, livesLabel;

	public void createHud(GameScene gameScene) {
		game = gameScene;
		float top = Util.height - MARGIN;

		pauseFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("button_pause.png");
		pausePushedFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("button_pause_pushed.png");
		pauseButton = CCSprite.spriteWithSpriteFrame(pauseFrame);
		pauseButton.setAnchorPoint(0, 1);
		pauseButton.setPosition(MARGIN, top);
		addChild(pauseButton);

		// The points start half a margin right of the pause button; with a 40-wide button they sit
		// at 6 + 40 + 3 = 49.
		float left = MARGIN + pauseButton.contentSize().width + MARGIN / 2;
		pointsLabel = label("hud_font_blue.png", 0, 1, left, top);

		// The icon fills the gap left of the banner; the count ends below it, right of the pause button.
		float place = Util.getPlaceForPrincessesLabel();
		CCSprite princess = CCSprite.spriteWithSpriteFrameName("hud_princess_1.png");
		princess.setAnchorPoint(0, 1);
		princess.setPosition(place, top);
		addChild(princess);
		// The count is anchored at its top right, so its right edge lines up with the icon's right
		// edge, 2 below it.
		princessesLabel = label("hud_font_pink.png", 1, 1, place + princess.contentSize().width, top - princess.contentSize().height - 2);

		if (Game.gameMode == 1) {
			CCSprite heart = CCSprite.spriteWithSpriteFrameName("hud_heart.png");
			heart.setAnchorPoint(0, 1);
			heart.setPosition(MARGIN, top - pauseButton.contentSize().height - MARGIN);
			addChild(heart);
			// Both anchors are at y 1, so the count's top is level with the heart's top.
			livesLabel = label("hud_font_pink.png", 0, 1, 2 * MARGIN + heart.contentSize().width, heart.position.y);
		}
		scheduleUpdate();
	}

	private CCLabelAtlas label(String charMap, float anchorX, float anchorY, float x, float y) {
		// The map starts at '.', so '/' and '0'..'9' follow it in character order, which covers
		// the "3/5" of the princess count.
		CCLabelAtlas l = CCLabelAtlas.labelWithString(CCLabelAtlas.class, "0", charMap, 24, 32, '.');
		l.setAnchorPoint(anchorX, anchorY);
		l.setScale(LABEL_SCALE);
		l.setPosition(x, y);
		addChild(l);
		return l;
	}

	/**
	 * Carnage mode chains levels without resetting the total, so there the count is of the
	 * princesses shown so far.
	 */
	public void updateHud() {
		pointsLabel.setString(Integer.toString(game.getLevelPoints()));
		// With 3 freed of 5 shown so far, the label reads "3/5".
		int total = Game.gameMode == 1 ? game.getNumberOfPrincessesShown() : game.getNumberOfPrincesses();
		princessesLabel.setString(game.getNumberOfPrincessesFreed() + "/" + total);
		// livesLabel exists only in carnage mode.
		if (livesLabel != null) {
			livesLabel.setString(Integer.toString(game.getCarnagemodeLives()));
		}
	}

	@Override
	public void update(float dt) {
		super.update(dt);
		timeSinceStart += dt;
	}

	/**
	 * A touch that begins on the pause button is held by the hud until it ends; a release over
	 * the button pauses the game. Inactive during the countdown.
	 * @param type 0 began, 1 moved, 2 ended, 3 cancelled.
	 * @return true if the hud consumed the touch.
	 */
	public boolean handleTouchEvents(UITouch touch, int type) {
		// timeSinceStart counts up from -4, so the first 4 seconds of a level return false here.
		if (timeSinceStart < 0) {
			return false;
		}
		boolean over = Util.isPointInRect(pauseButton, CCDirector.sharedDirector().convertToGL(touch.locationInView()));
		if (type == GameScene.TOUCH_EVENT_BEGAN) {
			// Only BEGAN decides whether the hud holds the touch; a touch that slides onto the
			// button later stays with the game.
			pauseHeld = over;
		}
		if (!pauseHeld) {
			return false;
		}
		boolean released = type == GameScene.TOUCH_EVENT_ENDED || type == GameScene.TOUCH_EVENT_CANCELLED;
		// The pushed frame shows only while the held finger is over the button.
		pauseButton.setDisplayFrame(over && !released ? pausePushedFrame : pauseFrame);
		if (released) {
			pauseHeld = false;
			// A cancelled touch, or one released off the button, does not pause.
			if (over && type == GameScene.TOUCH_EVENT_ENDED) {
				game.hasToUpdate = false;
				CCDirector.sharedDirector().pause();
				PauseScene.showPauseScene();
			}
		}
		// Every event of a held touch is consumed, even off the button, so the game never sees it.
		return true;
	}
}
