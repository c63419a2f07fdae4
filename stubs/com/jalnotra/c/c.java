// Stand-in for the ad SDK's ad web view: shows what it is given, loads nothing from the network.
package com.jalnotra.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class c extends WebView {
	/** Page for an image ad; the words image_path, bitmap_width, bitmap_height are replaced. */
	public static String Z = "<html><body style=\"margin:0\"><img src=\"image_path\" width=\"bitmap_width\" "
			+ "height=\"bitmap_height\"/></body></html>";

	public c(Context context) {
		super(context);
		setBackgroundColor(Color.DKGRAY);
	}

	public void a(Context context, com.jalnotra.b.a bean) {
		setTag(bean);
	}

	public void a(WebViewClient client) {
		setWebViewClient(client);
	}

	public static class b {
		/** Stores one value in the preferences. */
		public static boolean a(SharedPreferences prefs, String key, Object value) {
			SharedPreferences.Editor edit = prefs.edit();
			if (value instanceof Long)
				edit.putLong(key, (Long) value);
			else if (value instanceof Integer)
				edit.putInt(key, (Integer) value);
			else if (value instanceof Boolean)
				edit.putBoolean(key, (Boolean) value);
			else
				edit.putString(key, value == null ? null : value.toString());
			return edit.commit();
		}
	}
}
