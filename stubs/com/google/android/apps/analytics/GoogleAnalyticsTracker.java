// Stand-in for the analytics tracker: hits are logged and queued in memory; dispatch() drops them
// (no network). Thread-safe; calls outside a session are logged and ignored.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class GoogleAnalyticsTracker {
	private static final String TAG = "Analytics";
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	private String accountId;
	private final ArrayList<String> pending = new ArrayList<String>();

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public synchronized void startNewSession(String accountId, Context context) {
		this.accountId = accountId;
		Log.i(TAG, "startNewSession " + accountId);
	}

	public synchronized void trackPageView(String page) {
		hit("page " + page);
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		hit("event " + category + "/" + action + "/" + label + "/" + value);
	}

	public synchronized boolean dispatch() {
		Log.i(TAG, "dispatch " + pending.size() + " hits (not sent)");
		pending.clear();
		return accountId != null;
	}

	public synchronized void stopSession() {
		Log.i(TAG, "stopSession");
		accountId = null;
	}

	private void hit(String hit) {
		if (accountId == null) {
			Log.i(TAG, "no session, ignored: " + hit);
		} else {
			Log.i(TAG, hit);
			pending.add(hit);
		}
	}
}
