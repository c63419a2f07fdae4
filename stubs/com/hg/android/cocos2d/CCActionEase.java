// Stand-in for the game engine: actions that reshape the timing of an inner action.
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

public class CCActionEase extends CCActionInterval {
	protected CCActionInterval other_;

	public static <T extends CCActionEase> T actionWithAction(Class<T> cls, CCActionInterval action) {
		T a = alloc(cls);
		a.initWithAction(action);
		return a;
	}

	public void initWithAction(CCActionInterval action) {
		initWithDuration(action.duration());
		other_ = action;
	}

	@Override
	public void startWithTarget(NSObject target) {
		super.startWithTarget(target);
		other_.startWithTarget(target);
	}

	@Override
	public void stop() {
		other_.stop();
	}

	@Override
	public void update(float t) {
		other_.update(t);
	}

	/** Overshoots and settles like a spring (period 0.3). */
	public static class CCEaseElasticOut extends CCActionEase {
		protected float period_ = 0.3f;

		@Override
		public void update(float t) {
			float n = t;
			if (t > 0 && t < 1) {
				float s = period_ / 4;
				n = (float) (Math.pow(2, -10 * t) * Math.sin((t - s) * Math.PI * 2 / period_) + 1);
			}
			other_.update(n);
		}
	}
}
