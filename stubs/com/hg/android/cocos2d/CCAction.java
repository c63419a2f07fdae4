// Stand-in for the game engine: base action types.
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

public class CCAction extends NSObject {
	protected NSObject target_;

	public void startWithTarget(NSObject target) {
		target_ = target;
	}

	public void stop() {
	}

	public boolean isDone() {
		return true;
	}

	/** Called once per frame by the action manager with the frame's delta time. */
	public void step(float dt) {
	}

	/** t runs from 0 to 1 over the action's duration. */
	public void update(float t) {
	}

	public NSObject target() {
		return target_;
	}

	public static class CCFiniteTimeAction extends CCAction {
		protected float duration_;

		public float duration() {
			return duration_;
		}
	}

	/** Restarts its inner action each time it ends; never done. */
	public static class CCRepeatForever extends CCAction {
		protected CCActionInterval other_;

		public static <T extends CCRepeatForever> T actionWithAction(Class<T> cls, CCActionInterval action) {
			T a = alloc(cls);
			a.initWithAction(action);
			return a;
		}

		public void initWithAction(CCActionInterval action) {
			other_ = action;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			other_.startWithTarget(target);
		}

		@Override
		public void step(float dt) {
			other_.step(dt);
			if (other_.isDone()) {
				float over = other_.elapsed_ - other_.duration_;
				other_.startWithTarget(target_);
				other_.step(0);
				if (over > 0)
					other_.step(over);
			}
		}

		@Override
		public void stop() {
			other_.stop();
		}

		@Override
		public boolean isDone() {
			return false;
		}
	}
}
