/*
 * Checks in-app purchases through the running game: it taps the menu's buy button, feeds purchase
 * responses into the billing response handler, and reads the activity's ad flags, the menu's buy
 * button and the savegame's playable levels. Each test begins with freshStart, so no savegame is
 * left from earlier tests. The restart in the first test checks that owned items are applied again
 * after a relaunch.
 */
package com.hg.candycarnage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hg.android.dlc.Consts.PurchaseState;
import com.hg.android.dlc.ResponseHandler;
import com.hg.candycarnage.scenes.GameScene;
import com.hg.candycarnage.scenes.LoadingScene;
import com.hg.candycarnage.scenes.MenuScene;
import com.hg.candycarnage.scenes.PopupScene;
import com.hg.candycarnage.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

/**
 * Job 13, in-app purchases: the store answers a request unpaid, a purchase recorded for the test
 * unlocks its item, owned items count again after a restart, and the remove-ads popup.
 */
public class PurchaseTest extends AppTest {

	/**
	 * True if any log line under the Analytics tag contains the text; apart from the unchanged
	 * flags, the log is the only sign that the store answered.
	 */
	private static boolean logged(String text) {
		for (LogItem item : ShadowLog.getLogsForTag("Analytics")) {
			if (item.msg.contains(text)) return true;
		}
		return false;
	}

	@Test
	public void requestIsAnsweredUnpaidRecordedPurchasesUnlockAndStayOwned() throws Exception {
		freshStart();
		MenuScene menu = toMenu();
		final MainActivity game = MainActivity.instance;
		// Billing support is reported on the game's own threads, so a tap before this wait could
		// reach no store at all.
		waitFor("billing", () -> game.iapHelper.isBillingSupported());
		assertNotNull(menu.buyButton);

		tapOn(menu.buyButton);
		assertTrue(logged("IAP/onRequestPurchaseResponse: remove_ads/RESULT_USER_CANCELED"));
		assertFalse(game.iapHelper.isItemQueued("remove_ads"));
		assertFalse(game.iapHelper.isItemPurchased("remove_ads"));
		assertTrue(game.hasAd);
		assertTrue(menu.buyButton.visible());
		int playable = Savegame.getPlayableLevels();
		// Below 32, so the jump to 32 after the unlock can only come from the purchase.
		assertTrue(playable < 32);

		ResponseHandler.purchaseResponse(game, PurchaseState.PURCHASED, "remove_ads", "order-1", 1000, "test-payload");
		ResponseHandler.purchaseResponse(game, PurchaseState.PURCHASED, "unlock_all_levels", "order-2", 1000, "test-payload");
		// The remove_ads handling hides the buy button in a runnable on the GL thread, which only
		// runs while the game runs.
		run(0.2);
		assertFalse(game.hasAd);
		assertFalse(menu.buyButton.visible());
		// handlePurchasedItems saves playable level 31, which reads back as 32 playable levels.
		assertEquals(32, Savegame.getPlayableLevels());

		restart();
		// Owned items are restored after the relaunch on billing's threads, so the menu is only
		// checked once they are known.
		waitFor("owned items", () -> MainActivity.instance.iapHelper.isItemPurchased("remove_ads"));
		menu = toMenu();
		assertFalse(MainActivity.instance.hasAd);
		assertTrue(MainActivity.instance.purchasedRemoveAds);
		assertNull(menu.buyButton);
		assertEquals(32, Savegame.getPlayableLevels());
	}

	@Test
	public void removeAdsPopupComesOnTheFifthLevelStartWhileAdsAreOn() throws Exception {
		freshStart();
		toMenu();
		final MainActivity game = MainActivity.instance;
		waitFor("billing", () -> game.iapHelper.isBillingSupported());
		startLevel(2);
		// startLevel(2) is the first counted start; these four restarts make starts two to five,
		// and the popup follows the fifth.
		for (int start = 2; start <= 5; start++) {
			runUntil(GameScene.class, 1);
			restartLevel();
		}
		PopupScene popup = runUntil(PopupScene.class, 1);
		assertEquals(0, Game.levelStartsAfterShowPopup);
		// Cancel closes the popup and goes back to the loading scene; the next tap is the play
		// button, as in playWhenLoaded.
		tap(Util.width - 40, 20); // cancel
		runUntil(LoadingScene.class, 1);
		assertFalse(popup.isRunning());
		tap(Util.width - 22, 7);
		runUntil(GameScene.class, 1);

		// no popup once the ads are removed
		ResponseHandler.purchaseResponse(game, PurchaseState.PURCHASED, "remove_ads", "order-1", 1000, null);
		// Four starts counted, so this restart is the fifth, yet with remove_ads bought the
		// GameScene comes without a popup.
		Game.levelStartsAfterShowPopup = 4;
		restartLevel();
		runUntil(GameScene.class, 1);
	}
}
