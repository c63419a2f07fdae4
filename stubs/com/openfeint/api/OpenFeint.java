// Stand-in for the OpenFeint sign-in: no server; signed out until login() is called.
package com.openfeint.api;

import android.util.Log;

public class OpenFeint {
	private static volatile boolean loggedIn;

	public static boolean isUserLoggedIn() {
		return loggedIn;
	}

	public static void login() {
		loggedIn = true;
		Log.i("OpenFeint", "login (stand-in user)");
	}
}
