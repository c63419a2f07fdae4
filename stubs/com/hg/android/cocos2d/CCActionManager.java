// Stand-in for the game engine: runs actions on their targets (nodes or any NSObject) each frame.
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

import java.util.ArrayList;

public class CCActionManager {
	private static CCActionManager shared_;

	private static class Entry {
		final CCAction action;
		final NSObject target;
		boolean paused, removed;

		Entry(CCAction action, NSObject target, boolean paused) {
			this.action = action;
			this.target = target;
			this.paused = paused;
		}
	}

	private final ArrayList<Entry> entries_ = new ArrayList<Entry>();

	public static synchronized CCActionManager sharedManager() {
		if (shared_ == null)
			shared_ = new CCActionManager();
		return shared_;
	}

	/** Starts the action on the target at once; it is stepped every frame while not paused. */
	public void addAction(CCAction action, NSObject target, boolean paused) {
		action.startWithTarget(target);
		synchronized (this) {
			entries_.add(new Entry(action, target, paused));
		}
	}

	public synchronized void removeAction(CCAction action) {
		for (int i = entries_.size() - 1; i >= 0; i--)
			if (entries_.get(i).action == action)
				entries_.remove(i).removed = true;
	}

	public synchronized void removeAllActionsFromTarget(NSObject target) {
		for (int i = entries_.size() - 1; i >= 0; i--)
			if (entries_.get(i).target == target)
				entries_.remove(i).removed = true;
	}

	public synchronized void removeAllActions() {
		for (Entry e : entries_)
			e.removed = true;
		entries_.clear();
	}

	public synchronized int numberOfRunningActionsInTarget(NSObject target) {
		int n = 0;
		for (Entry e : entries_)
			if (e.target == target)
				n++;
		return n;
	}

	public synchronized void pauseTarget(NSObject target) {
		for (Entry e : entries_)
			if (e.target == target)
				e.paused = true;
	}

	public synchronized void resumeTarget(NSObject target) {
		for (Entry e : entries_)
			if (e.target == target)
				e.paused = false;
	}

	/** One frame: steps every running action and removes the finished ones (after stop()). */
	public void update(float dt) {
		Entry[] list;
		synchronized (this) {
			list = entries_.toArray(new Entry[0]);
		}
		for (Entry e : list) {
			if (e.removed || e.paused)
				continue;
			e.action.step(dt);
			if (!e.removed && e.action.isDone()) {
				synchronized (this) {
					e.removed = true;
					entries_.remove(e);
				}
				e.action.stop();
			}
		}
	}
}
