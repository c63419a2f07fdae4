// Stand-in for the more-games library: the game's hooks into the more-games screen.
package com.hg.android.mg;

import android.webkit.WebView;

public interface MoreGamesActivityListener {
	/** Returns true when the listener filled the page itself. */
	boolean onCreate(WebView webview);

	void dispose();

	boolean onWebviewButton(MoreGamesWebActivity activity);
}
