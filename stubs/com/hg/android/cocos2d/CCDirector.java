// Stand-in for the game engine: the director (main loop on the main looper, scene stack, drawing).
package com.hg.android.cocos2d;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;

import java.util.ArrayList;

public class CCDirector {
	private static final long FRAME_MS = 16;
	private static CCDirector shared_;

	private final CGSize winSize_ = new CGSize();
	private final ArrayList<CCScene> scenesStack_ = new ArrayList<CCScene>();
	private final ArrayList<Runnable> glQueue_ = new ArrayList<Runnable>();
	private CCScene runningScene_, nextScene_;
	private boolean sendCleanupToScene_;
	private boolean paused_, nextDeltaTimeZero_, looping_, firstTick_ = true;
	private long lastTime_;
	private Handler handler_;
	private CCGLSurfaceView view_;
	private Canvas currentCanvas_;

	private final Runnable tick_ = new Runnable() {
		@Override
		public void run() {
			if (!looping_)
				return;
			handler_.postDelayed(this, FRAME_MS);
			mainLoop();
		}
	};

	private CCDirector() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		setWinSize(dm);
	}

	public static synchronized CCDirector sharedDirector() {
		if (shared_ == null)
			shared_ = new CCDirector();
		return shared_;
	}

	private void setWinSize(DisplayMetrics dm) {
		winSize_.set(Math.max(dm.widthPixels, dm.heightPixels), Math.min(dm.widthPixels, dm.heightPixels));
	}

	// ---- host API

	/** Creates the view, takes the window size (landscape) from the display and starts the main loop. */
	public CCGLSurfaceView attachInView(Context ctx) {
		setWinSize(ctx.getResources().getDisplayMetrics());
		if (ResHandler.getContext() == null)
			ResHandler.setContext(ctx);
		view_ = new CCGLSurfaceView(ctx);
		startLoop();
		return view_;
	}

	public CCGLSurfaceView view() {
		return view_;
	}

	private void startLoop() {
		if (handler_ == null || handler_.getLooper() != Looper.getMainLooper())
			handler_ = new Handler(Looper.getMainLooper());
		handler_.removeCallbacks(tick_);
		looping_ = true;
		firstTick_ = true;
		handler_.post(tick_);
	}

	public void runWithScene(CCScene scene) {
		pushScene(scene);
		startLoop();
	}

	public void pause() {
		paused_ = true;
	}

	public void resume() {
		paused_ = false;
		nextDeltaTimeZero_ = true;
	}

	public boolean isPaused() {
		return paused_;
	}

	/** Stops the loop, exits and cleans the running scene, clears the stack and all registries. */
	public void end() {
		looping_ = false;
		if (handler_ != null)
			handler_.removeCallbacks(tick_);
		CCScene s = runningScene_;
		runningScene_ = null;
		synchronized (this) {
			nextScene_ = null;
			scenesStack_.clear();
		}
		if (s != null) {
			s.onExit();
			s.cleanup();
		}
		synchronized (glQueue_) {
			glQueue_.clear();
		}
		CCScheduler.sharedScheduler().unscheduleAllTargets();
		CCActionManager.sharedManager().removeAllActions();
		CCTouchDispatcher.sharedDispatcher().removeAllDelegates();
		view_ = null;
	}

	/** Queues work for the start of the next frame (any thread). */
	public void runOnGlThread(Runnable r) {
		// In this stub the queue is drained on the main thread by the Handler loop, not on a
		// separate GL thread.
		synchronized (glQueue_) {
			glQueue_.add(r);
		}
	}

	/** Hands a key-up to the running scene's ccKeyUp on the next frame; true if a scene runs. */
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		if (runningScene_ == null)
			return false;
		runOnGlThread(new Runnable() {
			@Override
			public void run() {
				CCScene s = runningScene_;
				if (s != null && !(s instanceof CCTransition))
					s.ccKeyUp(event, keyCode);
			}
		});
		return true;
	}

	public CCScene runningScene() {
		return runningScene_;
	}

	/** The canvas of the draw in progress (GL coordinates), or null outside a draw. */
	public Canvas currentCanvas() {
		return currentCanvas_;
	}

	// ---- game API

	public CGSize winSize() {
		return winSize_;
	}

	/** Converts a top-left-origin view point to GL coordinates (bottom-left origin). */
	public CGPoint convertToGL(CGPoint p) {
		return new CGPoint(p.x, winSize_.height - p.y);
	}

	public void nextDeltaTimeZero() {
		nextDeltaTimeZero_ = true;
	}

	public synchronized void replaceScene(CCScene scene) {
		if (scenesStack_.isEmpty())
			scenesStack_.add(scene);
		else
			scenesStack_.set(scenesStack_.size() - 1, scene);
		nextScene_ = scene;
		sendCleanupToScene_ = true;
	}

	public synchronized void pushScene(CCScene scene) {
		scenesStack_.add(scene);
		nextScene_ = scene;
		sendCleanupToScene_ = false;
	}

	public synchronized void popScene() {
		if (scenesStack_.isEmpty())
			return;
		scenesStack_.remove(scenesStack_.size() - 1);
		if (scenesStack_.isEmpty()) {
			end();
			return;
		}
		nextScene_ = scenesStack_.get(scenesStack_.size() - 1);
		sendCleanupToScene_ = true;
	}

	/** Called by a transition when its time is up: its incoming scene takes its place. */
	synchronized void transitionFinished(CCTransition t) {
		if (nextScene_ == null && !scenesStack_.isEmpty() && scenesStack_.get(scenesStack_.size() - 1) == t)
			replaceScene(t.inScene_);
	}

	// ---- main loop

	private void mainLoop() {
		Runnable[] queue;
		synchronized (glQueue_) {
			queue = glQueue_.toArray(new Runnable[0]);
			glQueue_.clear();
		}
		for (Runnable r : queue)
			r.run();

		long now = SystemClock.uptimeMillis();
		float dt = (firstTick_ || nextDeltaTimeZero_) ? 0 : Math.max(0, Math.min(0.1f, (now - lastTime_) / 1000f));
		firstTick_ = nextDeltaTimeZero_ = false;
		lastTime_ = now;

		if (nextScene_ != null)
			setNextScene();
		if (!paused_) {
			CCScheduler.sharedScheduler().tick(dt);
			CCActionManager.sharedManager().update(dt);
		}
		if (view_ != null)
			view_.invalidate();
	}

	private void setNextScene() {
		CCScene old = runningScene_, next;
		boolean cleanup;
		synchronized (this) {
			next = nextScene_;
			cleanup = sendCleanupToScene_;
			nextScene_ = null;
		}
		if (next == null || next == old)
			return;
		if (next instanceof CCTransition) {
			((CCTransition) next).setOutScene(old, cleanup);
		} else if (old != null) {
			old.onExit();
			if (cleanup)
				old.cleanup();
		}
		runningScene_ = next;
		// an incoming scene already entered by its transition is not entered twice
		if (!next.isRunning()) {
			next.onEnter();
			next.onEnterTransitionDidFinish();
		}
	}

	/** Draws the running scene into the canvas (flipped once so y points up). */
	public void drawScene(Canvas canvas) {
		// This stub paints the scene through an Android Canvas, whereas the engine renders with
		// OpenGL ES.
		canvas.drawColor(Color.BLACK);
		if (runningScene_ == null)
			return;
		currentCanvas_ = canvas;
		canvas.save();
		canvas.translate(0, winSize_.height);
		canvas.scale(1, -1);
		try {
			runningScene_.visit();
		} finally {
			canvas.restore();
			currentCanvas_ = null;
		}
	}
}
