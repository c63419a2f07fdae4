/*
 * Handles the more-games screen's button by setting game orientation and switching the group to
 * the game activity; other callbacks do nothing.
 */
package com.hg.candycarnage;

import android.webkit.WebView;

import com.hg.android.mg.MoreGamesActivityListener;
import com.hg.android.mg.MoreGamesWebActivity;

public class MoreGamesListener implements MoreGamesActivityListener {

	@Override
	public boolean onCreate(WebView webview) {
		//nothing to do
		return false;
	}

	@Override
	public void dispose() {
		//nothing to do
	}

	@Override
	public boolean onWebviewButton(MoreGamesWebActivity activity) {
		MainGroup.getInstance().setRequestedOrientation(MainGroup.gameOrientation);
		MainGroup.switchActivity(MainGroup.gameActivityClass);
		
		return true;
	}

}
