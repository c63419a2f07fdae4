package com.hg.candycarnage.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.hg.android.cocos2d.CCScene;
import com.hg.candycarnage.GameTest;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 1, the start: MainGroup starts the game, the splash loads and hands over to the menu, which
 * shows the disclaimer until a tap. Also the README's start command: prints each scene and saves
 * the window (with the banner) to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends GameTest {

	@Test
	public void splashThenDisclaimerThenMainMenu() throws Exception {
		List<String> scenes = new ArrayList<String>();
		// Polls 6 s in 0.05 s steps and records each scene change once, so the list reads as the
		// order of scenes.
		for (double t = 0; t < 6; t += 0.05) {
			CCScene s = scene();
			// The scene is null before the first one is set.
			String name = s == null ? "none" : s.getClass().getSimpleName();
			if (scenes.isEmpty() || !scenes.get(scenes.size() - 1).equals(name)) {
				scenes.add(name);
				System.out.println("scene: " + name);
			}
			run(0.05);
		}
		assertEquals(SplashScene.class.getSimpleName(), scenes.get(0));
		MenuScene menu = runUntil(MenuScene.class, 1);
		// After the splash, the menu is there but not yet displayed, because the disclaimer waits
		// for a tap.
		assertTrue(!menu.menuSceneIsDisplayed);

		// Any tap dismisses the disclaimer, and 5 s lets the menu finish appearing.
		tap(100, 100);
		run(5);
		assertTrue(menu.menuSceneIsReadyForTouches);
		assertNotNull(menu.playButton);

		View window = group.get().getWindow().getDecorView();
		// Native graphics mode, set on the class, lets the window draw real pixels into this
		// bitmap.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		// The relative path resolves against the working directory, so target must exist there.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
