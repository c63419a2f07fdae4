package com.hg.candycarnage.scenes;

import static org.junit.Assert.assertNotNull;

import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.cocos2d.CCMenu;
import com.hg.android.cocos2d.CCNode;
import com.hg.candycarnage.Game;
import com.hg.candycarnage.GameTest;
import com.hg.candycarnage.level.Level;
import com.hg.candycarnage.objects.GameObject;
import com.hg.candycarnage.objects.Princess;
import com.hg.candycarnage.util.Util;
import com.hg.candycarnage.waves.Wave;


import java.util.ArrayList;
import java.util.List;

/** Helpers of the play tests: fresh state, the menu, level starts, the level's characters. */
public abstract class PlayBase extends GameTest {

	/** Waits for the LoadingScene to build the level, taps its play button; returns the running GameScene. */
	public static GameScene enterLevel() throws InterruptedException {
		LoadingScene loading = runUntil(LoadingScene.class, 2);
		CCNode play = null;
		// The level is built in real time, so each round also sleeps 20 ms. 300 rounds allow up to
		// 30 s of game time and 6 s of sleep.
		for (int i = 0; i < 300 && play == null; i++) {
			run(0.1);
			Thread.sleep(20);
			for (CCNode c : loading.children()) {
				if (c instanceof CCMenu) {
					// The loop ends once a menu appears, and its first child is taken as the play
					// button.
					play = c.children().get(0);
				}
			}
		}
		assertNotNull("level not loaded", play);
		tap(play.position.x, play.position.y);
		return runUntil(GameScene.class, 2);
	}

	/** Starts a level as the game does and runs its intro (level 1) or countdown. */
	public static GameScene play(int mode, int level) throws InterruptedException {
		Game.gameMode = mode;
		Game.startLevel(level);
		GameScene game = enterLevel();
		// Level 1 has a 21 s intro, while other levels only count down for 4.5 s.
		run(level == 1 ? 21 : 4.5);
		return game;
	}

	/**
	 * Collects from all of the level's waves in wave and object order, so get(0) is the first
	 * wave's first match.
	 */
	public static <T extends GameObject> List<T> objects(Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (Wave wave : Level.getInstance().levelWaves) {
			for (GameObject go : wave.waveObjects) {
				if (type.isInstance(go)) {
					list.add(type.cast(go));
				}
			}
		}
		return list;
	}

	/** Taps an object at the centre of its world rect if that is on screen. */
	public static boolean tapObject(GameObject go) {
		CGRect r = Util.getCGRectFromCCSprite(go);
		float x = r.origin.x + r.size.width / 2, y = r.origin.y + r.size.height / 2;
		// Centres within 5 px of a side edge count as off screen and are not tapped. y is not
		// checked.
		if (x < 5 || x > Util.width - 5) {
			return false;
		}
		tap(x, y);
		return true;
	}

	/** Taps every walking princess that can be hit; returns the number of taps. */
	public static int tapPrincesses() {
		int taps = 0;
		for (Princess p : objects(Princess.class)) {
			// Only walkers still active and touchable are tapped, so one princess is never counted
			// twice in a round.
			if (p.startedMoving && p.isActive && p.isTouchable && tapObject(p)) {
				taps++;
			}
		}
		return taps;
	}

	/** Frees every princess of the level through her own touch handling. */
	public static void freeAll() {
		for (Princess p : objects(Princess.class)) {
			p.onTouch();
		}
	}

	/** Gives the level's finished state, which the running GameScene turns into the level end. */
	public static void endLevel() {
		Level.getInstance().state = Level.FINISHED;
		// Gives the running GameScene a frame to see the finished state.
		run(0.1);
	}
}
