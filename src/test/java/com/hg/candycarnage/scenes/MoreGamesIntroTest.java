/*
 * Checks that switching the moregames.intro feature on through the app's private
 * features.properties makes MainGroup show the more-games web activity first. It then checks that
 * the first button in that activity's view tree replaces the intro with MainActivity and leads on
 * to the splash scene. The rule writes the file before the test body runs, so the setting is in
 * place when the game reads its features.
 */
package com.hg.candycarnage.scenes;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.hg.android.mg.MoreGamesWebActivity;
import com.hg.candycarnage.MainActivity;
import com.hg.candycarnage.MainGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Job 2: with the more-games intro on, the game starts behind the intro's button. */
public class MoreGamesIntroTest extends PlaySteps {

	/** The private feature override, written before the game starts (MainGroup reads it first). */
	@Rule
	public final TestRule introOn = (base, description) -> new Statement() {
		@Override
		public void evaluate() throws Throwable {
			// The app's files folder holds the private override; Configuration reads it after the
			// asset file, so this on wins over the asset's value.
			File features = new File(RuntimeEnvironment.getApplication().getFilesDir(), "features.properties");
			Files.write(features.toPath(), "moregames.intro=on\n".getBytes("UTF-8"));
			base.evaluate();
		}
	};

	@Test
	public void introComesFirstAndItsButtonStartsTheGame() {
		MainGroup main = group.get();
		Activity intro = main.getCurrentActivity();
		// If the check fails, the message shows which activity came up instead.
		assertTrue(String.valueOf(intro), intro instanceof MoreGamesWebActivity);

		// Clicks the first Button found in a depth-first walk of the intro's window.
		views(intro.getWindow().getDecorView(), Button.class).get(0).performClick();
		assertTrue(main.getCurrentActivity() instanceof MainActivity);
		// The intro must be closed, not just left behind the game.
		assertTrue(intro.isDestroyed());
		runUntil(SplashScene.class, 0.5);
	}
}
