// Stand-in for the game engine: scene transitions (plain fade and cross-fade).
package com.hg.android.cocos2d;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Counts update ticks up to duration_, keeps touches off from onEnter to onExit, then asks the
 * director to finish; the subclasses only change how the two scenes are drawn.
 */
public class CCTransition extends CCScene {
	protected CCScene inScene_, outScene_;
	protected float duration_, elapsed_;
	protected boolean cleanupOutScene_, finished_;

	public static <T extends CCTransition> T transitionWithDuration(Class<T> cls, float duration, CCScene scene) {
		T t = alloc(cls);
		t.initWithDuration(duration, scene);
		return t;
	}

	public void initWithDuration(float duration, CCScene scene) {
		duration_ = duration;
		inScene_ = scene;
	}

	/** Set by the director when the transition starts: the scene being left and whether it gets cleanup. */
	void setOutScene(CCScene out, boolean cleanup) {
		outScene_ = out;
		cleanupOutScene_ = cleanup;
	}

	/** 0..1 through the transition. */
	protected float progress() {
		return duration_ <= 0 ? 1 : Math.min(1, elapsed_ / duration_);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		CCTouchDispatcher.sharedDispatcher().setDispatchEvents(false);
		inScene_.onEnter();
		scheduleUpdate();
	}

	@Override
	public void onEnterTransitionDidFinish() {
	}

	@Override
	public void update(float dt) {
		elapsed_ += dt;
		if (elapsed_ >= duration_ && !finished_) {
			finished_ = true;
			unscheduleUpdate();
			CCDirector.sharedDirector().transitionFinished(this);
		}
	}

	@Override
	public void onExit() {
		super.onExit();
		CCTouchDispatcher.sharedDispatcher().setDispatchEvents(true);
		if (outScene_ != null && outScene_.isRunning())
			outScene_.onExit();
		if (finished_)
			inScene_.onEnterTransitionDidFinish();
		else
			inScene_.onExit();
	}

	@Override
	public void cleanup() {
		super.cleanup();
		if (cleanupOutScene_ && outScene_ != null)
			outScene_.cleanup();
		if (!finished_)
			inScene_.cleanup();
	}

	@Override
	public void visit() {
		// The base transition draws only the incoming scene, whereas cocos2d-iphone's
		// CCTransitionScene draws both scenes, in an order set by which one is on top.
		inScene_.visit();
	}

	/** Fades the old scene out to a colour, then the new scene in from it. */
	public static class CCTransitionFade extends CCTransition {
		protected int color_ = Color.BLACK;
		private final Paint paint_ = new Paint();

		public static <T extends CCTransitionFade> T transitionWithDuration(Class<T> cls, float duration, CCScene scene, CCTypes.ccColor3B color) {
			T t = transitionWithDuration(cls, duration, scene);
			t.color_ = Color.rgb(color.r, color.g, color.b);
			return t;
		}

		@Override
		public void visit() {
			Canvas canvas = CCDirector.sharedDirector().currentCanvas();
			if (canvas == null)
				return;
			float p = progress();
			if (p < 0.5f) {
				if (outScene_ != null)
					outScene_.visit();
			} else {
				inScene_.visit();
			}
			paint_.setColor(color_);
			paint_.setAlpha(Math.round(255 * (1 - Math.abs(2 * p - 1))));
			canvas.drawRect(0, 0, contentSize_.width, contentSize_.height, paint_);
		}
	}

	/** Draws the new scene over the old one with growing opacity. */
	public static class CCTransitionCrossFade extends CCTransition {
		@Override
		public void visit() {
			Canvas canvas = CCDirector.sharedDirector().currentCanvas();
			if (canvas == null)
				return;
			if (outScene_ != null)
				outScene_.visit();
			canvas.saveLayerAlpha(0, 0, contentSize_.width, contentSize_.height, Math.round(255 * progress()));
			inScene_.visit();
			canvas.restore();
		}
	}
}
