// Stand-in for the game engine: instant actions (done after one step).
package com.hg.android.cocos2d;

import java.lang.reflect.Method;

public class CCActionInstant extends CCAction.CCFiniteTimeAction {
	public static <T extends CCActionInstant> T action(Class<T> cls) {
		T a = alloc(cls);
		a.init();
		return a;
	}

	public void init() {
		duration_ = 0;
	}

	@Override
	public boolean isDone() {
		return true;
	}

	@Override
	public void step(float dt) {
		update(1);
	}

	/** Calls a public no-argument method, found by name, on a target. */
	public static class CCCallFunc extends CCActionInstant {
		protected Object callTarget_;
		protected String selector_;
		private Method method_;

		public static <T extends CCCallFunc> T actionWithTarget(Class<T> cls, Object target, String selector) {
			T a = alloc(cls);
			a.initWithTarget(target, selector);
			return a;
		}

		public void initWithTarget(Object target, String selector) {
			init();
			callTarget_ = target;
			selector_ = selector;
			method_ = CCScheduler.findMethod(target.getClass(), selector);
		}

		/**
		 * This stub calls at the action's first step, while cocos2d's CCCallFunc calls in
		 * startWithTarget, when the action is added.
		 */
		@Override
		public void update(float t) {
			CCScheduler.invoke(method_, callTarget_);
		}
	}

	public static class CCHide extends CCActionInstant {
		@Override
		public void update(float t) {
			((CCNode) target_).setVisible(false);
		}
	}

	public static class CCShow extends CCActionInstant {
		@Override
		public void update(float t) {
			((CCNode) target_).setVisible(true);
		}
	}
}
