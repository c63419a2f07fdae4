// Stand-in for the game engine: a full-window node that can take touches and keys.
package com.hg.android.cocos2d;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;

import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;

public class CCLayer extends CCNode {
	protected boolean isTouchEnabled_, isKeyEnabled_;

	public CCLayer() {
		setContentSize(CCDirector.sharedDirector().winSize());
	}

	public boolean isTouchEnabled() {
		return isTouchEnabled_;
	}

	/** While enabled and running, a layer that is a targeted delegate gets touches (see registerWithTouchDispatcher). */
	public void setIsTouchEnabled(boolean enabled) {
		if (enabled == isTouchEnabled_)
			return;
		isTouchEnabled_ = enabled;
		if (isRunning_) {
			if (enabled)
				registerWithTouchDispatcher();
			else
				CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		}
	}

	/**
	 * Only a layer that is a targeted delegate is registered here, unlike cocos2d, where a layer
	 * registers as a standard delegate at priority 0.
	 */
	protected void registerWithTouchDispatcher() {
		if (this instanceof CCTargetedTouchDelegate)
			CCTouchDispatcher.sharedDispatcher().addTargetedDelegate((CCTargetedTouchDelegate) this, 0, true);
	}

	public boolean isKeyEnabled() {
		return isKeyEnabled_;
	}

	/** Kept for the game; key-ups reach the running scene whether or not this is set. */
	public void setIsKeyEnabled(boolean enabled) {
		isKeyEnabled_ = enabled;
	}

	public void ccKeyUp(KeyEvent event, int keyCode) {
	}

	@Override
	public void onEnter() {
		if (isTouchEnabled_)
			registerWithTouchDispatcher();
		super.onEnter();
	}

	@Override
	public void onExit() {
		if (isTouchEnabled_)
			CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}

	/** A layer filled with one colour, at (0,0) over the whole window. */
	public static class CCLayerColor extends CCLayer implements CCProtocols.CCRGBAProtocol {
		protected int r_, g_, b_, opacity_ = 255;
		private final Paint paint_ = new Paint();

		public CCLayerColor() {
		}

		public static <T extends CCLayerColor> T layerWithColor(Class<T> cls, CCTypes.ccColor4B color) {
			T l = alloc(cls);
			l.initWithColor(color);
			return l;
		}

		public void initWithColor(CCTypes.ccColor4B color) {
			r_ = color.r;
			g_ = color.g;
			b_ = color.b;
			opacity_ = color.a;
			setContentSize(CCDirector.sharedDirector().winSize());
		}

		public int opacity() {
			return opacity_;
		}

		@Override
		public void setOpacity(int opacity) {
			opacity_ = opacity;
		}

		@Override
		public void draw(Canvas canvas) {
			paint_.setColor(Color.argb(opacity_, r_, g_, b_));
			canvas.drawRect(0, 0, contentSize_.width, contentSize_.height, paint_);
		}
	}
}
