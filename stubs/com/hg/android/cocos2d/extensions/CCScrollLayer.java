// Stand-in for the game engine: horizontal pages that are dragged and snap to a page.
package com.hg.android.cocos2d.extensions;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;

public class CCScrollLayer extends CCLayer implements CCTargetedTouchDelegate {
	/** Distance in points a finger must move before it counts as a drag (and stops being a tap). */
	private static final float DRAG_DISTANCE = 10;

	protected int pages_, currentPage_;
	protected float pageWidth_, startX_, startPosX_;
	protected boolean dragging_, showPagesIndicator_ = true;
	private final Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CCScrollLayer() {
		isTouchEnabled_ = true;
	}

	/** Page i is placed at i * (window width - widthOffset); starts on the first page. */
	public void initWithLayers(CCLayer[] layers, int widthOffset) {
		removeAllChildrenWithCleanup(true);
		stopAllActions();
		pageWidth_ = CCDirector.sharedDirector().winSize().width - widthOffset;
		pages_ = layers.length;
		for (int i = 0; i < layers.length; i++) {
			layers[i].setPosition(i * pageWidth_, 0);
			addChild(layers[i]);
		}
		currentPage_ = 0;
		dragging_ = false;
		setPosition(0, 0);
	}

	public void setShowPagesIndicator(boolean show) {
		showPagesIndicator_ = show;
	}

	/** The current page, 1-based. */
	public int currentScreen() {
		return currentPage_ + 1;
	}

	public void moveToPage(int page) {
		currentPage_ = Math.max(0, Math.min(pages_ - 1, page));
		stopAllActions();
		runAction(CCMoveTo.actionWithDuration(CCMoveTo.class, 0.3f, -currentPage_ * pageWidth_, position.y));
	}

	/** Registered before the scenes (priority 0) and without swallowing, so taps still reach them. */
	@Override
	protected void registerWithTouchDispatcher() {
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, false);
	}

	private float touchX(UITouch touch) {
		return CCDirector.sharedDirector().convertToGL(touch.locationInView()).x;
	}

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		startX_ = touchX(touch);
		startPosX_ = position.x;
		dragging_ = false;
		return true;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		float dx = touchX(touch) - startX_;
		if (!dragging_ && Math.abs(dx) > DRAG_DISTANCE) {
			// a drag is not a tap: the others that took this touch get it cancelled
			dragging_ = true;
			stopAllActions();
			startPosX_ = position.x;
			startX_ = touchX(touch);
			dx = 0;
			CCTouchDispatcher.sharedDispatcher().stealTouch(this, touch);
		}
		if (dragging_)
			setPosition(startPosX_ + dx, position.y);
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		if (!dragging_)
			return;
		dragging_ = false;
		float offset = -position.x / pageWidth_;
		int page = currentPage_;
		if (offset > currentPage_ + 0.15f)
			page = currentPage_ + 1 + (int) (offset - currentPage_ - 0.15f);
		else if (offset < currentPage_ - 0.15f)
			page = currentPage_ - 1 - (int) (currentPage_ - 0.15f - offset);
		moveToPage(page);
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		if (dragging_) {
			dragging_ = false;
			moveToPage(currentPage_);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (!showPagesIndicator_ || pages_ < 2)
			return;
		float w = CCDirector.sharedDirector().winSize().width;
		for (int i = 0; i < pages_; i++) {
			paint_.setColor(i == currentPage_ ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(-position.x + w / 2 + (i - (pages_ - 1) / 2f) * 16, 12, 4, paint_);
		}
	}
}
