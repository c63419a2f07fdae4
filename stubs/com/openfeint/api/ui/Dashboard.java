// Stand-in for the OpenFeint dashboard: records which page was asked for instead of showing it.
package com.openfeint.api.ui;

import android.util.Log;

public class Dashboard {
	private static volatile String lastOpened;

	public static void open() {
		lastOpened = "dashboard";
		Log.i("OpenFeint", "open dashboard");
	}

	public static void openLeaderboard(String leaderboardId) {
		lastOpened = "leaderboard:" + leaderboardId;
		Log.i("OpenFeint", "open leaderboard " + leaderboardId);
	}

	/** "dashboard", "leaderboard:" + id, or null when nothing was opened. */
	public static String lastOpened() {
		return lastOpened;
	}
}
