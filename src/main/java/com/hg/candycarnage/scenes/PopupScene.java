/*
 * Shows a modal remove-ads offer with buy and cancel buttons over a dimmed, screen-stretched
 * background. The buttons are plain sprites rather than menu items, so the scene registers itself
 * as a targeted touch delegate in onEnter, removes itself in onExit, and does its own hit testing:
 * every touch event resets both buttons, highlights the one under the finger and acts on release.
 * Cancel pops the popup; buy pops it and requests the remove_ads purchase. The back key instead
 * starts the current GameScene level.
 */
package com.hg.candycarnage.scenes;

import android.graphics.Paint;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.candycarnage.Game;
import com.hg.candycarnage.MainActivity;
import com.hg.candycarnage.util.LabelTTF;
import com.hg.candycarnage.util.Util;

public class PopupScene extends CCScene implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {
	public static int instances = 0;

	@Override
	protected void finalize() throws Throwable {
		instances--;
		super.finalize();
	}

	/**
	 * The background sits below the dimmer at 10, so it appears darkened, while buttons and labels
	 * at 20 stay bright.
	 */
	int Z_VALUE_BACKGROUND = 0;
	int Z_VALUE_DIMMER = 10;
	int Z_VALUE_TOP = 20; // Z value for the top most items

	private CCSprite background;
	CCLabelTTF popupLabel2;
	CCLabelTTF popupLabel1;
	/**
	 * Scale factors relative to a 560 by 320 reference; on a 1120 by 640 screen both are 2.0,
	 * stretching the background to fill it.
	 */
	float scaleRateX = Util.width / 560f;
	float scaleRateY = Util.height / 320f;

	CCSpriteFrame buttonBuyDefault;
	CCSpriteFrame buttonBuyPushed;
	CCSpriteFrame buttonCancelDefault;
	CCSpriteFrame buttonCancelPushed;

	CCSprite buttonBuy;
	CCSprite buttonCancel;

	CCLayer.CCLayerColor layer;

	private void initSprites() {

		buttonBuyDefault = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("button_buy.png");
		buttonBuyPushed = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("button_buy_pushed.png");

		buttonCancelDefault = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("button_cancel.png");
		buttonCancelPushed = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("button_cancel_pushed.png");

		layer = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class, new CCTypes.ccColor4B(0, 0, 0, 200));
		addChild(layer, Z_VALUE_DIMMER);

		background = CCSprite.spriteWithSpriteFrameName("levelselection_background.png");
		background.setPosition(Util.width / 2, Util.height / 2);
		background.setScale(scaleRateX);
		// setScale sets both axes to the X factor, then setScaleY overrides Y alone, giving a
		// non-uniform stretch.
		background.setScaleY(scaleRateY);

		addChild(background, Z_VALUE_BACKGROUND);

		buttonBuy = CCSprite.spriteWithSpriteFrameName("button_buy.png");
		buttonBuy.setScale(0.9f);
		// Anchored at its lower-left corner and placed at the origin, the buy button sits in the
		// bottom-left corner; cancel mirrors this at the bottom-right.
		buttonBuy.setAnchorPoint(0, 0);
		buttonBuy.setPosition(0, 0);

		addChild(buttonBuy, Z_VALUE_TOP);

		buttonCancel = CCSprite.spriteWithSpriteFrameName("button_cancel.png");
		buttonCancel.setAnchorPoint(1, 0);
		buttonCancel.setPosition(Util.width, 0);
		buttonCancel.setScale(0.9f);

		addChild(buttonCancel, Z_VALUE_TOP);

	}

	@Override
	public void ccKeyUp(android.view.KeyEvent e, int keyCode) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back does not pop the popup; it goes straight to starting the current level, queued
			// through runOnGlThread.
			MainActivity.instance.runOnGlThread(new Runnable() {
				@Override
				public void run() {
					Game.startLevel(GameScene.getInstance().getCurrentLevel());
				}

			});
		}
	}

	public void showRemoveAds() {

		popupLabel1 = CCLabelTTF.labelWithString(ResHandler.getString(R.string.T_INNAPP_REMOVE_ADS), "Fonts/Chewy.ttf", 32);
		popupLabel1.setPosition(Util.width / 2, Util.height * 0.72f);
		addChild(popupLabel1, Z_VALUE_TOP);

		popupLabel2 = LabelTTF.labelWithString(ResHandler.getString(R.string.T_INAPP_BUY_SHORT), Util.width * 0.8f, Paint.Align.CENTER, "Fonts/Chewy.ttf", 28);
		popupLabel2.setPosition(Util.width / 2, Util.height * 0.62f);
		// A top-center anchor makes the text, wrapped to 80% of the width, grow downward from 0.62
		// of the height, below the title at 0.72.
		popupLabel2.setAnchorPoint(0.5f, 1.0f);
		addChild(popupLabel2, Z_VALUE_TOP);

	}

	@Override
	public void init() {
		super.init();

		instances++;

		initSprites();

		showRemoveAds();
		Game.showAd = true;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// Priority 1 with swallowing set to true means touches claimed here are not passed on to
		// other handlers.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 1, true);
	}

	// handles touch events (0 = began, 1 = moved, 2 = ended, 3 = cancelled)
	private void handleTouchEvents(UITouch e, int touchEvent) {
		CGGeometry.CGPoint p = e.locationInView();
		p = CCDirector.sharedDirector().convertToGL(p);

		// Resetting both frames first means a finger that slides off a button un-highlights it on
		// the next moved event.
		buttonCancel.setDisplayFrame(buttonCancelDefault);
		buttonBuy.setDisplayFrame(buttonBuyDefault);

		// cancel button pressed - shows button focus
		if (Util.isPointInRect(buttonCancel, p)) {
			buttonCancel.setDisplayFrame(buttonCancelPushed);
		}
		// cancel button released - close the popup
		if (Util.isPointInRect(buttonCancel, p) && touchEvent == 2) {
			MainActivity.instance.tracker.trackEvent("popup: remove ads", "cancel", "clicked", 0);
			CCDirector.sharedDirector().popScene();
		}

		// buy button pressed - shows button focus
		if (Util.isPointInRect(buttonBuy, p)) {
			buttonBuy.setDisplayFrame(buttonBuyPushed);
		}
		// buy button released - close the popup and start the purchase
		if (Util.isPointInRect(buttonBuy, p) && touchEvent == 2) {
			CCDirector.sharedDirector().popScene();
			MainActivity.instance.tracker.trackEvent("popup: remove ads", "buy", "clicked", 0);
			MainActivity.instance.iapHelper.requestPurchase("remove_ads", "Candy Carnage");
		}
	}

	@Override
	public boolean ccTouchBegan(UITouch e) {
		handleTouchEvents(e, 0);
		// Returning true claims every touch, which is required for moved, ended and cancelled
		// events to reach this delegate.
		return true;
	}

	@Override
	public void ccTouchMoved(UITouch e) {
		handleTouchEvents(e, 1);
	}

	@Override
	public void ccTouchEnded(UITouch e) {
		handleTouchEvents(e, 2);
	}

	@Override
	public void ccTouchCancelled(UITouch e) {
		handleTouchEvents(e, 3);
	}

	@Override
	public void onExit() {
		super.onExit();
		// Unregisters the delegate added in onEnter so the dispatcher stops routing touches to a
		// popped popup.
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
	}
}
