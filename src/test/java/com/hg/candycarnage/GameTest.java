package com.hg.candycarnage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.candycarnage.scenes.GameScene;
import com.hg.candycarnage.scenes.MenuScene;
import com.hg.candycarnage.sound.AudioPlayer;
import com.hg.candycarnage.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Starts the game as the launcher does (MainGroup, which starts MainActivity) and drives it: the
 * director's loop runs on the paused main looper, touches go through the engine's view.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected ActivityController<MainGroup> group;

	@Before
	public void startGame() throws Exception {
		// The host has no native sound library, though Robolectric lets System.loadLibrary pass:
		// the effects go to the SoundPool, as the game does without the library.
		setStatic(AudioPlayer.class, "libraryChecked", true);
		AudioPlayer.openSLES_Available = false;
		// Looping music of a short track floods the main looper with the host's media events.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		launch();
	}

	/**
	 * Launches the game as a new process would: the game statics that outlive a test in the
	 * sandbox are reset, and the savegame is read from its file.
	 */
	private void launch() throws Exception {
		// Cleared so the next read loads the file instead of keeping the last test's values.
		setStatic(Savegame.class, "savegame", null);
		Game.gameMode = 0;
		Game.currentLevel = 1;
		Game.showAd = false;
		Game.levelStartsAfterShowPopup = 0;
		group = Robolectric.buildActivity(MainGroup.class).setup();
		// Reset after the activity is set up.
		GameScene.isGameOver = false;
	}

	/** Ends the app as the user does and launches it again; the app's files stay. */
	protected void restart() throws Exception {
		// Pausing first lets onPause write the savegame that the next launch reads.
		group.pause().stop().destroy();
		launch();
	}

	public static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	@After
	public void stopGame() {
		group.pause().stop().destroy();
	}

	/** Runs the game for the given time of the fake clock. */
	public static void run(double seconds) {
		// The main looper is paused; idleFor moves the fake clock and runs what falls due, e.g.
		// 0.05 is 50 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	public static CCScene scene() {
		return CCDirector.sharedDirector().runningScene();
	}

	/** Runs until a scene of the class runs, at most maxSeconds. */
	public static <T extends CCScene> T runUntil(Class<T> sceneClass, double maxSeconds) {
		// Steps of 0.1 s, so a maxSeconds of 1 is at most 10 steps.
		for (double t = 0; t < maxSeconds && !sceneClass.isInstance(scene()); t += 0.1) {
			run(0.1);
		}
		assertTrue("expected " + sceneClass.getSimpleName() + " but runs " + scene(), sceneClass.isInstance(scene()));
		return sceneClass.cast(scene());
	}

	/** A tap at (x, y) in the game's coordinates (origin bottom-left). */
	public static void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// The engine handles the down before the up arrives.
		run(0.05);
		touch(MotionEvent.ACTION_UP, x, y);
		run(0.05);
	}

	public static void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Game y counts from the bottom, view y from the top: in a 320-high window y 7 becomes
		// 313.
		float viewY = CCDirector.sharedDirector().winSize().height - y;
		MotionEvent e = MotionEvent.obtain(now, now, action, x, viewY, 0);
		CCDirector.sharedDirector().view().dispatchTouchEvent(e);
		e.recycle();
	}

	/** Splash, then the disclaimer dismissed by a tap, until the menu's buttons are in place. */
	public static MenuScene toMenu() {
		MenuScene menu = runUntil(MenuScene.class, 8);
		tap(100, 100);
		run(5);
		return menu;
	}

	/** A tap on the centre of a node where it is on the screen. */
	public static void tapOn(CCNode node) {
		CGRect r = Util.getCGRectFromCCSprite(node);
		tap(r.origin.x + r.size.width / 2, r.origin.y + r.size.height / 2);
	}

	/** A key press and release as the game activity receives it. */
	public static void key(int keyCode) {
		// Only a key-up is sent, since the activity handles keys in onKeyUp.
		MainActivity.instance.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		run(0.1);
	}
}
