package com.hg.candycarnage.scenes;

import static org.junit.Assert.fail;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.hg.android.cocos2d.CCMenu;
import com.hg.android.cocos2d.CCNode;
import com.hg.candycarnage.util.Util;


import java.util.ArrayList;
import java.util.List;

/** Steps of the menu tests: to the level selection, taps on nodes, swipes, views, relaunches. */
abstract class PlaySteps extends PlayBase {

	/** Main menu, play, the candy mode's button: the level selection. */
	static LevelSelectionScene levelSelection() {
		LevelSelectionScene.noLevelWasStarted = true;
		MenuScene menu = toMenu();
		tapOn(menu.playButton);
		// 1.5 s for the mode boxes to appear before the candy button is tapped.
		run(1.5);
		tapOn(menu.gameModeBoxButtonCandy);
		return runUntil(LevelSelectionScene.class, 2);
	}

	/** A finger drawn to the left over 40 % of the screen; then the pages settle. */
	static void swipeLeft() {
		// Starts at 70 % of the width. Four moves of 10 % each, 0.02 s apart, reach 30 %, where
		// the finger lifts.
		float x = Util.width * 0.7f, y = Util.height / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 4; i++) {
			run(0.02);
			touch(MotionEvent.ACTION_MOVE, x - i * Util.width * 0.1f, y);
		}
		touch(MotionEvent.ACTION_UP, x - Util.width * 0.4f, y);
		run(0.5);
	}

	/** Runs until the level is built (a worker thread, real time) and the play button is there. */
	static CCNode awaitPlayButton(LoadingScene loading) throws InterruptedException {
		// 500 rounds of 0.1 s game time plus 20 ms sleep allow up to 50 s of game time and 10 s of
		// real time.
		for (int i = 0; i < 500; i++) {
			CCMenu menu = child(loading, CCMenu.class);
			if (menu != null)
				return menu.children().get(0);
			run(0.1);
			Thread.sleep(20);
		}
		// fail throws, so the return is never reached.
		fail("level not loaded");
		return null;
	}

	static <T> T child(CCNode parent, Class<T> cls) {
		for (CCNode c : parent.children())
			if (cls.isInstance(c))
				return cls.cast(c);
		return null;
	}

	/**
	 * Searches depth first, the view itself before its children in index order. get(0) is the
	 * first match in that order.
	 */
	static <T extends View> List<T> views(View v, Class<T> cls) {
		List<T> found = new ArrayList<T>();
		if (cls.isInstance(v))
			found.add(cls.cast(v));
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			found.addAll(views(((ViewGroup) v).getChildAt(i), cls));
		return found;
	}
}
