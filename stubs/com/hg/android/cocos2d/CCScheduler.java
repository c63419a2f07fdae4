// Stand-in for the game engine: timers by method name and per-frame update calls.
package com.hg.android.cocos2d;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class CCScheduler {
	private static CCScheduler shared_;

	private static class Timer {
		final CCNode target;
		final String name; // null for the update(dt) call
		final Method method;
		float interval, elapsed;
		boolean paused, removed;

		Timer(CCNode target, String name, Method method, float interval, boolean paused) {
			this.target = target;
			this.name = name;
			this.method = method;
			this.interval = interval;
			this.paused = paused;
		}
	}

	private final ArrayList<Timer> timers_ = new ArrayList<Timer>();

	public static synchronized CCScheduler sharedScheduler() {
		if (shared_ == null)
			shared_ = new CCScheduler();
		return shared_;
	}

	private Timer find(CCNode target, String name) {
		for (Timer t : timers_)
			if (t.target == target && (name == null ? t.name == null : name.equals(t.name)))
				return t;
		return null;
	}

	/** Calls target.name(float dt) every interval seconds (0 = every frame). Rescheduling only updates the interval. */
	public synchronized void schedule(CCNode target, String name, float interval, boolean paused) {
		Timer t = find(target, name);
		if (t != null) {
			t.interval = interval;
			return;
		}
		timers_.add(new Timer(target, name, findMethod(target.getClass(), name, float.class), interval, paused));
	}

	/**
	 * No priority is taken here, unlike cocos2d's scheduleUpdateForTarget, which orders update
	 * calls by priority.
	 */
	public synchronized void scheduleUpdate(CCNode target, boolean paused) {
		if (find(target, null) == null)
			timers_.add(new Timer(target, null, null, 0, paused));
	}

	public synchronized void unschedule(CCNode target, String name) {
		Timer t = find(target, name);
		if (t != null) {
			t.removed = true;
			timers_.remove(t);
		}
	}

	public void unscheduleUpdate(CCNode target) {
		unschedule(target, null);
	}

	public synchronized void unscheduleAll(CCNode target) {
		for (int i = timers_.size() - 1; i >= 0; i--)
			if (timers_.get(i).target == target)
				timers_.remove(i).removed = true;
	}

	public synchronized void unscheduleAllTargets() {
		for (Timer t : timers_)
			t.removed = true;
		timers_.clear();
	}

	public synchronized void pauseTarget(CCNode target) {
		for (Timer t : timers_)
			if (t.target == target)
				t.paused = true;
	}

	public synchronized void resumeTarget(CCNode target) {
		for (Timer t : timers_)
			if (t.target == target)
				t.paused = false;
	}

	/** One frame: the update(dt) calls first, then the named timers that are due. */
	public void tick(float dt) {
		Timer[] list;
		synchronized (this) {
			list = timers_.toArray(new Timer[0]);
		}
		// Update calls run in the order they were scheduled and get dt unchanged. Cocos2d sorts
		// them by priority and first multiplies dt by its time scale.
		for (Timer t : list)
			if (t.name == null && !t.removed && !t.paused)
				t.target.update(dt);
		for (Timer t : list) {
			if (t.name == null || t.removed || t.paused)
				continue;
			t.elapsed += dt;
			if (t.elapsed >= t.interval) {
				float e = t.elapsed;
				t.elapsed = 0;
				invoke(t.method, t.target, e);
			}
		}
	}

	static Method findMethod(Class<?> cls, String name, Class<?>... params) {
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, params);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException("no method " + name + " in " + cls.getName());
	}

	static void invoke(Method m, Object target, Object... args) {
		try {
			m.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable c = e.getCause();
			if (c instanceof RuntimeException)
				throw (RuntimeException) c;
			if (c instanceof Error)
				throw (Error) c;
			throw new RuntimeException(c);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
