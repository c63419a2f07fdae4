// Stand-in for the game engine: access to the app's context and resources.
package com.hg.android.CoreGraphics;

import android.content.Context;
import android.content.res.Resources;

public class ResHandler {
	private static volatile Context context;

	public static void setContext(Context c) {
		context = c;
	}

	public static Context getContext() {
		return context;
	}

	public static Resources getResources() {
		return context.getResources();
	}

	public static String getString(int resId) {
		return context.getString(resId);
	}

	/** The string resource with that name, or null when there is none. */
	public static String getString(String name) {
		int id = getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? null : context.getString(id);
	}
}
