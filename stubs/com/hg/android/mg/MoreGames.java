// Stand-in for the more-games library: the intro switch and a plain rate-me prompt.
package com.hg.android.mg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.hg.android.Configuration;

public class MoreGames {
	private static final String TAG = "MoreGames";

	public static void init(Context context) {
		Log.i(TAG, "init, intro " + hasMoreGamesIntro());
	}

	public static boolean hasMoreGamesIntro() {
		return Configuration.getFeature("moregames.intro") != null;
	}

	public static class Notifications {
		private static final String PREFS = "mg_notifications";
		private static final String KEY_SHOWN = "rateme_shown";

		/** Shows the rate-me prompt unless it was shown before; true when shown now. */
		public static boolean requestNotification(Activity activity) {
			SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			if (prefs.getBoolean(KEY_SHOWN, false)) {
				return false;
			}
			prefs.edit().putBoolean(KEY_SHOWN, true).commit();
			show(activity);
			return true;
		}

		/** Shows the prompt even when it was shown before. */
		public static void requestForcedNotification(Activity activity, Class<?> notification) {
			activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_SHOWN, true).commit();
			show(activity);
		}

		private static void show(final Activity activity) {
			// a child of an ActivityGroup has no window of its own: show on its parent
			final Activity host = activity.getParent() != null ? activity.getParent() : activity;
			host.runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(host)
							.setTitle("Rate this game")
							.setMessage("Do you like it? Please rate it.")
							.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									try {
										host.startActivity(new Intent(Intent.ACTION_VIEW,
												Uri.parse("market://details?id=" + host.getPackageName())));
									} catch (Exception e) {
										Log.w(TAG, "no store app", e);
									}
								}
							})
							.setNegativeButton("Later", null)
							.show();
				}
			});
		}
	}
}
