/*
 * Drives the app through its scenes and checks where the banner sits, and checks a listener
 * callback from the ad library. banner finds the first AdView under the activity's decor view and
 * reports its frame's horizontal gravity, or -1 when it is not shown. The first test goes from
 * menu to mode selection, level selection, loading, game and pause, then delivers a PURCHASED
 * response for remove_ads and checks the banner stays off even after going back to the game.
 */
package com.hg.candycarnage.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.AdView;
import com.hg.android.dlc.Consts.PurchaseState;
import com.hg.android.dlc.ResponseHandler;
import com.hg.candycarnage.AppTest;
import com.hg.candycarnage.MainActivity;
import com.hg.candycarnage.util.Util;
import com.jalnotra.KyAdBaseView;
import com.jalnotra.interfaces.OnAdListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 16, ads: the banner in the game activity follows the scenes' showAd/removeAd calls and stays
 * off once remove_ads is owned; the interstitial reports that no ad came.
 */
public class AdsTest extends AppTest {

	/**
	 * Depth-first in child order; returns the first AdView found, or null when the tree holds
	 * none.
	 */
	private static AdView find(View v) {
		if (v instanceof AdView) return (AdView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AdView a = find(((ViewGroup) v).getChildAt(i));
				if (a != null) return a;
			}
		}
		return null;
	}

	/** The banner's horizontal place while shown, or -1 while it is off. */
	private static int banner() {
		AdView ad = find(MainActivity.instance.getWindow().getDecorView());
		// isShown is false when the view or any ancestor is not visible, which is read as the
		// banner being off.
		if (!ad.isShown()) return -1;
		View frame = (View) ad.getParent();
		// The gravity lives on the layout params of the banner's parent frame, masked to its
		// horizontal part, for example CENTER_HORIZONTAL or RIGHT.
		return ((FrameLayout.LayoutParams) frame.getLayoutParams()).gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
	}

	@Test
	public void bannerFollowsTheScenesAndStaysOffAfterRemoveAds() throws Exception {
		freshStart();
		MenuScene menu = toMenu();
		assertEquals(-1, banner());
		tapOn(menu.playButton);
		run(2);
		tapOn(menu.gameModeBoxButtonCandy);
		assertEquals(Gravity.CENTER_HORIZONTAL, banner());

		LevelSelectionScene levels = runUntil(LevelSelectionScene.class, 2);
		run(1);
		tapOn(levels.levelButton[0]);
		runUntil(LoadingScene.class, 1);
		assertEquals(Gravity.CENTER_HORIZONTAL, banner());
		playWhenLoaded();
		runUntil(GameScene.class, 2);
		assertEquals(Gravity.RIGHT, banner());

		key(KeyEvent.KEYCODE_BACK);
		runUntil(PauseScene.class, 1);
		assertEquals(Gravity.CENTER_HORIZONTAL, banner());

		// Simulates a completed purchase of remove_ads; the short run lets the app react before
		// the banner is read again.
		ResponseHandler.purchaseResponse(MainActivity.instance, PurchaseState.PURCHASED, "remove_ads", "order-1", 1000, null);
		run(0.2);
		assertEquals(-1, banner());
		// A tap in the screen centre leaves the pause back to the game scene, where the banner
		// must still be off.
		tap(Util.width / 2, Util.height / 2);
		runUntil(GameScene.class, 1);
		assertEquals(-1, banner());
	}

	@Test
	public void interstitialReportsNoAdToItsListener() throws Exception {
		final List<String> failures = new ArrayList<String>();
		final com.jalnotra.a.a ad = new com.jalnotra.a.a(MainActivity.instance, "test-key", 998, 0, true);
		ad.instlAdListener = new OnAdListener() {
			public void onAdNotifyCustomCallback(ViewGroup adContainer, int index, int event) {}
			public void onAdClicked(KyAdBaseView adView) {}
			public void onAdClose(KyAdBaseView adView) {}
			public void onAdClosedByUser(KyAdBaseView adView) {}
			public void onConnectFailed(KyAdBaseView adView, String message) {
				// The failure must be reported for the same object the listener was attached to.
				assertTrue(adView == ad);
				failures.add(message);
			}
			public void onDisplayed(KyAdBaseView adView) {}
			public void onReceivedAd(KyAdBaseView adView) {
				failures.add("received");
			}
		};
		// Waits for the first callback, then runs one more second so any later callback would also
		// be counted; exactly one entry that is not "received" means one connect failure.
		waitFor("the ad's answer", () -> !failures.isEmpty());
		run(1);
		assertEquals(1, failures.size());
		assertFalse(failures.get(0).equals("received"));
	}
}
