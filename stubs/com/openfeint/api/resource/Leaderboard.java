// Stand-in for OpenFeint leaderboards: submitted scores kept in memory per leaderboard id.
package com.openfeint.api.resource;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Leaderboard {
	private static final HashMap<String, List<Long>> scores = new HashMap<String, List<Long>>();

	public static synchronized void submitScore(String leaderboardId, long score) {
		List<Long> list = scores.get(leaderboardId);
		if (list == null) {
			list = new ArrayList<Long>();
			scores.put(leaderboardId, list);
		}
		list.add(score);
		Log.i("OpenFeint", "score " + score + " to leaderboard " + leaderboardId);
	}

	/** The scores submitted to a leaderboard, oldest first. */
	public static synchronized List<Long> scores(String leaderboardId) {
		List<Long> list = scores.get(leaderboardId);
		return list == null ? new ArrayList<Long>() : new ArrayList<Long>(list);
	}
}
