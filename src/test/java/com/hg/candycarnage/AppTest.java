package com.hg.candycarnage;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.cocos2d.CCMenu;
import com.hg.android.cocos2d.CCNode;
import com.hg.candycarnage.scenes.LoadingScene;
import com.hg.candycarnage.scenes.MenuScene;
import com.hg.candycarnage.scenes.PauseScene;
import com.hg.candycarnage.sound.AudioPlayer;
import com.hg.candycarnage.util.Util;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** GameTest with a restart, the way to the menu and to a level, and waits on the game's own threads. */
public abstract class AppTest extends GameTest {

	/**
	 * Host fixes for the sound players made from here on (restart). Robolectric lets the game's
	 * System.loadLibrary("hg_sound") pass silently, so the effects would go to the native player,
	 * whose native calls do nothing here; the host has no such library, and without it the game
	 * plays its effects on the SoundPool. Tracks last 10 minutes: Robolectric's MediaPlayer posts
	 * an event at every end of a looping track, and with 100 ms tracks these events at times
	 * multiply without end (a hang) when a level's worker thread stops the players
	 * (GameScene.createGameSceneForLevel, Sound.clearSounds) while the main looper runs them.
	 */
	@Before
	public void hostSound() {
		AudioPlayer.openSLES_Available = false;
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	/**
	 * Ends the app as the user does (MainGroup's process dies with it) and launches it again: the
	 * static state a new process would not have is reset, the app's files stay.
	 */
	protected void restart() throws Exception {
		restart(false);
	}

	/** A first launch: as restart, without the savegame left by earlier tests in this sandbox. */
	protected void freshStart() throws Exception {
		restart(true);
	}

	private void restart(boolean dropSavegame) throws Exception {
		group.pause().stop().destroy();
		if (dropSavegame) {
			RuntimeEnvironment.getApplication().deleteFile("savegame.plist");
		}
		Field f = Savegame.class.getDeclaredField("savegame");
		f.setAccessible(true);
		f.set(null, null);
		Game.gameMode = 0;
		Game.currentLevel = 1;
		Game.showAd = false;
		Game.levelStartsAfterShowPopup = 0;
		group = Robolectric.buildActivity(MainGroup.class).setup();
	}

	/** Splash, then the disclaimer dismissed by a tap, until the menu's buttons are in place. */
	protected static MenuScene toMenu() {
		runUntil(MenuScene.class, 8);
		tap(100, 100);
		run(5);
		return MenuScene.instance;
	}

	/** Runs the game while the game's worker threads go on in real time, until the condition holds. */
	protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			run(0.1);
			Thread.sleep(20);
		}
		assertTrue("waited for " + what, condition.getAsBoolean());
	}

	protected static void tapOn(CCNode node) {
		CGRect r = Util.getCGRectFromCCSprite(node);
		tap(r.origin.x + r.size.width / 2, r.origin.y + r.size.height / 2);
	}

	/** Starts a candy-mode level as the level selection does, then plays it once it is built. */
	protected static void startLevel(final int level) throws InterruptedException {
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
