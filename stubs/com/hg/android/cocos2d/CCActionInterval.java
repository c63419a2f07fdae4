// Stand-in for the game engine: actions that run over a duration.
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

import java.util.ArrayList;

public class CCActionInterval extends CCAction.CCFiniteTimeAction {
	protected float elapsed_;
	protected boolean firstTick_ = true;

	public static <T extends CCActionInterval> T action(Class<T> cls) {
		T a = alloc(cls);
		a.init();
		return a;
	}

	public void init() {
	}

	public void initWithDuration(float d) {
		duration_ = d;
	}

	public float elapsed() {
		return elapsed_;
	}

	@Override
	public void startWithTarget(NSObject target) {
		super.startWithTarget(target);
		elapsed_ = 0;
		firstTick_ = true;
	}

	@Override
	public void step(float dt) {
		if (firstTick_) {
			firstTick_ = false;
			elapsed_ = 0;
		} else {
			elapsed_ += dt;
		}
		update(duration_ <= 0 ? 1 : Math.max(0, Math.min(1, elapsed_ / duration_)));
	}

	@Override
	public boolean isDone() {
		return elapsed_ >= duration_;
	}

	/**
	 * Every action here throws, including CCMoveBy, CCRotateBy, CCSequence and the fades, which in
	 * cocos2d return their reversed action; there only the base class has no reverse.
	 */
	public CCActionInterval reverse() {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " has no reverse");
	}

	/**
	 * A target without a public opacity() reads as 255 in this stub, where cocos2d's fades expect
	 * the target to implement CCRGBAProtocol.
	 */
	private static int opacityOf(Object o) {
		try {
			return ((Number) o.getClass().getMethod("opacity").invoke(o)).intValue();
		} catch (Exception e) {
			return 255;
		}
	}

	private static void setOpacityOf(Object o, float v) {
		int a = Math.max(0, Math.min(255, Math.round(v)));
		if (o instanceof CCProtocols.CCRGBAProtocol) {
			((CCProtocols.CCRGBAProtocol) o).setOpacity(a);
			return;
		}
		try {
			o.getClass().getMethod("setOpacity", int.class).invoke(o, a);
		} catch (Exception e) {
			throw new IllegalArgumentException("target has no opacity: " + o, e);
		}
	}

	/** Runs its actions one after another; instants fire when their turn comes. */
	public static class CCSequence extends CCActionInterval {
		protected CCAction.CCFiniteTimeAction[] actions_;
		protected float[] starts_;
		protected int index_;
		protected boolean started_;

		public static CCSequence actions(CCAction.CCFiniteTimeAction... actions) {
			CCSequence s = new CCSequence();
			s.initWithActions(actions);
			return s;
		}

		public void initWithActions(CCAction.CCFiniteTimeAction... actions) {
			actions_ = actions.clone();
			starts_ = new float[actions.length];
			float d = 0;
			for (int i = 0; i < actions.length; i++) {
				starts_[i] = d;
				d += actions[i].duration();
			}
			initWithDuration(d);
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			index_ = 0;
			started_ = false;
		}

		@Override
		public void update(float t) {
			float time = t * duration_;
			while (index_ < actions_.length) {
				CCAction.CCFiniteTimeAction a = actions_[index_];
				float start = starts_[index_], d = a.duration();
				if (!started_) {
					if (time < start && t < 1)
						return;
					a.startWithTarget(target_);
					started_ = true;
				}
				if (t >= 1 || time >= start + d) {
					a.update(1);
					a.stop();
					started_ = false;
					index_++;
				} else {
					a.update((time - start) / d);
					return;
				}
			}
		}

		@Override
		public void stop() {
			if (started_ && index_ < actions_.length)
				actions_[index_].stop();
			started_ = false;
		}
	}

	public static class CCDelayTime extends CCActionInterval {
		public static <T extends CCDelayTime> T actionWithDuration(Class<T> cls, float d) {
			T a = alloc(cls);
			a.initWithDuration(d);
			return a;
		}
	}

	public static class CCMoveTo extends CCActionInterval {
		protected float endX_, endY_, startX_, startY_, deltaX_, deltaY_;

		public static <T extends CCMoveTo> T actionWithDuration(Class<T> cls, float d, float x, float y) {
			T a = alloc(cls);
			a.initWithDuration(d, x, y);
			return a;
		}

		public void initWithDuration(float d, float x, float y) {
			initWithDuration(d);
			endX_ = x;
			endY_ = y;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			CCNode n = (CCNode) target;
			startX_ = n.position.x;
			startY_ = n.position.y;
			deltaX_ = endX_ - startX_;
			deltaY_ = endY_ - startY_;
		}

		@Override
		public void update(float t) {
			((CCNode) target_).setPosition(startX_ + deltaX_ * t, startY_ + deltaY_ * t);
		}
	}

	public static class CCMoveBy extends CCMoveTo {
		@Override
		public void initWithDuration(float d, float x, float y) {
			initWithDuration(d);
			deltaX_ = x;
			deltaY_ = y;
		}

		@Override
		public void startWithTarget(NSObject target) {
			float dx = deltaX_, dy = deltaY_;
			super.startWithTarget(target);
			deltaX_ = dx;
			deltaY_ = dy;
		}
	}

	public static class CCJumpBy extends CCActionInterval {
		protected float x_, y_, height_, startX_, startY_, deltaX_, deltaY_;
		protected int jumps_;

		public static <T extends CCJumpBy> T actionWithDuration(Class<T> cls, float d, float x, float y, float height, int jumps) {
			T a = alloc(cls);
			a.initWithDuration(d, x, y, height, jumps);
			return a;
		}

		public void initWithDuration(float d, float x, float y, float height, int jumps) {
			initWithDuration(d);
			x_ = x;
			y_ = y;
			height_ = height;
			jumps_ = jumps;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			CCNode n = (CCNode) target;
			startX_ = n.position.x;
			startY_ = n.position.y;
			deltaX_ = x_;
			deltaY_ = y_;
		}

		@Override
		public void update(float t) {
			float f = (t * jumps_) % 1f;
			if (t >= 1)
				f = 0;
			float y = height_ * 4 * f * (1 - f) + deltaY_ * t;
			((CCNode) target_).setPosition(startX_ + deltaX_ * t, startY_ + y);
		}
	}

	public static class CCJumpTo extends CCJumpBy {
		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			deltaX_ = x_ - startX_;
			deltaY_ = y_ - startY_;
		}
	}

	public static class CCRotateBy extends CCActionInterval {
		protected float angle_, start_;

		public static <T extends CCRotateBy> T actionWithDuration(Class<T> cls, float d, float angle) {
			T a = alloc(cls);
			a.initWithDuration(d, angle);
			return a;
		}

		public void initWithDuration(float d, float angle) {
			initWithDuration(d);
			angle_ = angle;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			start_ = ((CCNode) target).rotation();
		}

		@Override
		public void update(float t) {
			((CCNode) target_).setRotation(start_ + angle_ * t);
		}
	}

	/** Turns to an angle by the shorter way; made with CCRotateBy's factory. */
	public static class CCRotateTo extends CCRotateBy {
		protected float diff_;

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			start_ = start_ % 360;
			diff_ = angle_ - start_;
			if (diff_ > 180)
				diff_ -= 360;
			if (diff_ < -180)
				diff_ += 360;
		}

		@Override
		public void update(float t) {
			((CCNode) target_).setRotation(start_ + diff_ * t);
		}
	}

	public static class CCScaleTo extends CCActionInterval {
		protected float endScale_, startX_, startY_;

		public static <T extends CCScaleTo> T actionWithDuration(Class<T> cls, float d, float s) {
			T a = alloc(cls);
			a.initWithDuration(d, s);
			return a;
		}

		public void initWithDuration(float d, float s) {
			initWithDuration(d);
			endScale_ = s;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			startX_ = ((CCNode) target).scaleX();
			startY_ = ((CCNode) target).scaleY();
		}

		@Override
		public void update(float t) {
			CCNode n = (CCNode) target_;
			n.setScaleX(startX_ + (endScale_ - startX_) * t);
			n.setScaleY(startY_ + (endScale_ - startY_) * t);
		}
	}

	public static class CCFadeIn extends CCActionInterval {
		public static <T extends CCFadeIn> T actionWithDuration(Class<T> cls, float d) {
			T a = alloc(cls);
			a.initWithDuration(d);
			return a;
		}

		@Override
		public void update(float t) {
			setOpacityOf(target_, 255 * t);
		}
	}

	public static class CCFadeOut extends CCActionInterval {
		public static <T extends CCFadeOut> T actionWithDuration(Class<T> cls, float d) {
			T a = alloc(cls);
			a.initWithDuration(d);
			return a;
		}

		@Override
		public void update(float t) {
			setOpacityOf(target_, 255 * (1 - t));
		}
	}

	public static class CCFadeTo extends CCActionInterval {
		protected int to_, from_;

		public static <T extends CCFadeTo> T actionWithDuration(Class<T> cls, float d, int opacity) {
			T a = alloc(cls);
			a.initWithDuration(d, opacity);
			return a;
		}

		public void initWithDuration(float d, int opacity) {
			initWithDuration(d);
			to_ = opacity;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			from_ = opacityOf(target);
		}

		@Override
		public void update(float t) {
			setOpacityOf(target_, from_ + (to_ - from_) * t);
		}
	}

	/** Shows the animation's frames on a sprite, spread evenly over the duration. */
	public static class CCAnimate extends CCActionInterval {
		protected CCAnimation animation_;
		protected boolean restoreOriginalFrame_;
		protected CCSpriteFrame origFrame_;
		protected int lastIndex_ = -1;

		public static <T extends CCAnimate> T actionWithDuration(Class<T> cls, float d, CCAnimation animation, boolean restoreOriginalFrame) {
			T a = alloc(cls);
			a.initWithDuration(d, animation, restoreOriginalFrame);
			return a;
		}

		public void initWithDuration(float d, CCAnimation animation, boolean restoreOriginalFrame) {
			initWithDuration(d);
			animation_ = animation;
			restoreOriginalFrame_ = restoreOriginalFrame;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			origFrame_ = restoreOriginalFrame_ ? ((CCSprite) target).displayedFrame() : null;
			lastIndex_ = -1;
		}

		@Override
		public void update(float t) {
			ArrayList<CCSpriteFrame> frames = animation_.frames();
			int n = frames.size();
			if (n == 0)
				return;
			int i = Math.min(n - 1, (int) (t * n));
			// This stub skips setDisplayFrame while the index is unchanged, even if the sprite's
			// frame was changed elsewhere; cocos2d instead asks the sprite whether that frame is
			// displayed.
			if (i != lastIndex_) {
				lastIndex_ = i;
				((CCSprite) target_).setDisplayFrame(frames.get(i));
			}
		}

		@Override
		public void stop() {
			if (restoreOriginalFrame_ && origFrame_ != null && target_ != null)
				((CCSprite) target_).setDisplayFrame(origFrame_);
		}
	}
}
