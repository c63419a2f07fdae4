// Stand-in for the game engine: hands touches to targeted delegates by priority (lower first).
package com.hg.android.cocos2d;

import android.os.SystemClock;

import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.support.UITouch;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Routes each touch phase through a priority-ordered snapshot of targeted delegates; only
 * delegates that claimed a touch in ccTouchBegan get its later phases.
 */
public class CCTouchDispatcher {
	private static CCTouchDispatcher shared_;

	private static class Handler {
		final CCTargetedTouchDelegate delegate;
		final int priority;
		final boolean swallows;
		final HashSet<UITouch> claimed = new HashSet<UITouch>();

		Handler(CCTargetedTouchDelegate delegate, int priority, boolean swallows) {
			this.delegate = delegate;
			this.priority = priority;
			this.swallows = swallows;
		}
	}

	private static final int BEGAN = 0, MOVED = 1, ENDED = 2, CANCELLED = 3;

	private final ArrayList<Handler> handlers_ = new ArrayList<Handler>();
	private boolean multipleTouch_ = true, dispatchEvents_ = true;
	private long lastTouch_ = Long.MIN_VALUE;

	public static synchronized CCTouchDispatcher sharedDispatcher() {
		if (shared_ == null)
			shared_ = new CCTouchDispatcher();
		return shared_;
	}

	/** Adds a delegate after those of lower or equal priority; a delegate already added is kept as it is. */
	public synchronized void addTargetedDelegate(CCTargetedTouchDelegate delegate, int priority, boolean swallowsTouches) {
		// A delegate added twice is silently kept with its first priority and swallow flag,
		// whereas cocos2d-iphone asserts on a duplicate.
		if (find(delegate) != null)
			return;
		int i = 0;
		while (i < handlers_.size() && handlers_.get(i).priority <= priority)
			i++;
		handlers_.add(i, new Handler(delegate, priority, swallowsTouches));
	}

	public synchronized void removeDelegate(Object delegate) {
		Handler h = find(delegate);
		if (h != null)
			handlers_.remove(h);
	}

	public synchronized void removeAllDelegates() {
		handlers_.clear();
		dispatchEvents_ = true;
	}

	private Handler find(Object delegate) {
		for (Handler h : handlers_)
			if (h.delegate == delegate)
				return h;
		return null;
	}

	public void setMultipleTouchEnable(boolean enable) {
		multipleTouch_ = enable;
	}

	public boolean isMultipleTouchEnabled() {
		return multipleTouch_;
	}

	/** Off while a transition runs. */
	public void setDispatchEvents(boolean dispatch) {
		dispatchEvents_ = dispatch;
	}

	/** Milliseconds since the last touch event (very large before the first one). */
	public long getLastTouchAge() {
		long now = SystemClock.uptimeMillis();
		return lastTouch_ == Long.MIN_VALUE ? Long.MAX_VALUE : now - lastTouch_;
	}

	public void touchBegan(UITouch touch) {
		dispatch(touch, BEGAN);
	}

	public void touchMoved(UITouch touch) {
		dispatch(touch, MOVED);
	}

	public void touchEnded(UITouch touch) {
		dispatch(touch, ENDED);
	}

	public void touchCancelled(UITouch touch) {
		dispatch(touch, CANCELLED);
	}

	/** The delegate takes the touch for itself: the others that claimed it get ccTouchCancelled. */
	public void stealTouch(CCTargetedTouchDelegate owner, UITouch touch) {
		Handler[] list;
		synchronized (this) {
			list = handlers_.toArray(new Handler[0]);
		}
		for (Handler h : list)
			if (h.delegate != owner && h.claimed.remove(touch))
				h.delegate.ccTouchCancelled(touch);
	}

	private void dispatch(UITouch touch, int type) {
		lastTouch_ = SystemClock.uptimeMillis();
		Handler[] list;
		synchronized (this) {
			list = handlers_.toArray(new Handler[0]);
		}
		if (!dispatchEvents_) {
			for (Handler h : list)
				h.claimed.remove(touch);
			return;
		}
		for (Handler h : list) {
			synchronized (this) {
				// Because the list was copied, a delegate removed during dispatch is skipped at
				// once while one added waits for the next event; cocos2d-iphone queues both
				// changes until dispatch ends.
				if (!handlers_.contains(h))
					continue;
			}
			if (type == BEGAN) {
				if (h.delegate.ccTouchBegan(touch)) {
					h.claimed.add(touch);
					if (h.swallows)
						break;
				}
			} else if (h.claimed.contains(touch)) {
				if (type == MOVED) {
					h.delegate.ccTouchMoved(touch);
				} else {
					h.claimed.remove(touch);
					if (type == ENDED)
						h.delegate.ccTouchEnded(touch);
					else
						h.delegate.ccTouchCancelled(touch);
				}
				if (h.swallows)
					break;
			}
		}
	}
}
