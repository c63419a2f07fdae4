// Stand-in for the ad SDK's device helpers: answers from the device itself, no network, no location.
package com.jalnotra.c;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Locale;

public class a {
	/** Ads asked for per request. */
	public static int l = 1;

	/** Screen width and height in pixels (landscape order when asked). */
	public static int[] a(Context context, boolean landscape) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int w = dm.widthPixels, h = dm.heightPixels;
		if (landscape && w < h)
			return new int[] { h, w };
		return new int[] { w, h };
	}

	/** Latitude and longitude: none. */
	public static String[] a_7(Context context) {
		return null;
	}

	/** The app's label. */
	public static String b(Context context) {
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	/** The device's language. */
	public static String a_5(Context context) {
		return Locale.getDefault().getLanguage();
	}

	/** The device's country. */
	public static String c(Context context) {
		return Locale.getDefault().getCountry();
	}

	public static String getNetType(Context context) {
		return "unknown";
	}

	public static String z() {
		return Build.MODEL;
	}

	public static String G() {
		return Build.VERSION.RELEASE;
	}

	/** Network operator: none known. */
	public static String d(Context context) {
		return null;
	}

	public static int a(Context context) {
		return Build.VERSION.SDK_INT;
	}

	/** Screen density dpi. */
	public static int e(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	public static double a(Activity activity) {
		return activity.getResources().getDisplayMetrics().density;
	}

	/** Whether a click may be reported. */
	public static boolean c_4(Context context) {
		return true;
	}

	/** Path of an ad image already in the cache folder, or null (nothing is downloaded). */
	public static Object a(Context context, String name, int kind) {
		File f = new File(context.getCacheDir(), name);
		return f.exists() ? f.getAbsolutePath() : null;
	}
}
