package com.hg.candycarnage;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.hg.android.cocos2d.CCMenu;
import com.hg.android.cocos2d.CCNode;
import com.hg.candycarnage.scenes.LoadingScene;
import com.hg.candycarnage.scenes.PauseScene;
import com.hg.candycarnage.util.Util;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** GameTest with a restart, the way to the menu and to a level, and waits on the game's own threads. */
public abstract class AppTest extends GameTest {

	/** A first launch: as restart, without the savegame left by earlier tests in this sandbox. */
	protected void freshStart() throws Exception {
		// Only the file is deleted; restart's launch then reads no savegame back.
		RuntimeEnvironment.getApplication().deleteFile("savegame.plist");
		restart();
	}

	/** Runs the game while the game's worker threads go on in real time, until the condition holds. */
	protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of 0.1 s on the fake clock plus 20 ms of real sleep, about 10 s real.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			run(0.1);
			// The real sleep lets the worker threads go on; the fake clock alone does not move
			// them.
			Thread.sleep(20);
		}
		assertTrue("waited for " + what, condition.getAsBoolean());
	}

	/** Starts a candy-mode level as the level selection does, then plays it once it is built. */
	protected static void startLevel(final int level) throws InterruptedException {
		// Scene changes run on the GL thread, as they do from the level selection.
		MainActivity.instance.runOnGlThread(new Runnable() {
			public void run() {
				Game.onStartCandyMode();
				Game.startLevel(level);
			}
		});
		playWhenLoaded();
	}

	/** Restarts the level in play through the pause menu (back key, repeat button). */
	protected static void restartLevel() throws InterruptedException {
		key(KeyEvent.KEYCODE_BACK);
		runUntil(PauseScene.class, 1);
		tap(Util.width * 0.85f, Util.height * 0.42f);
		playWhenLoaded();
	}

	/** Taps the loading scene's play button once the level is built. */
	protected static void playWhenLoaded() throws InterruptedException {
		final LoadingScene loading = runUntil(LoadingScene.class, 1);
		waitFor("the play button", () -> {
			for (CCNode n : loading.children()) {
				if (n instanceof CCMenu) return true;
			}
			return false;
		});
		run(1);
		tap(Util.width - 22, 7);
	}

	protected static Object field(Object o, String name) throws Exception {
		// getDeclaredField sees only the class's own fields, so the superclasses are searched one
		// by one.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
