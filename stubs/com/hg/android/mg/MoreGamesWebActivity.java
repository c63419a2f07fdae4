// Stand-in for the more-games library: a local page and a Play button, driven by the listener
// the configuration names (feature "moregames.listener").
package com.hg.android.mg;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.hg.android.Configuration;

/**
 * Shows a web view over a Play button; the listener class named by the moregames.listener feature
 * may fill the page, else a local placeholder page loads.
 */
public class MoreGamesWebActivity extends Activity {
	private static final String TAG = "MoreGames";
	private static final String DEFAULT_LISTENER = "com.hg.candycarnage.MoreGamesListener";
	private static final String PAGE = "<html><body style=\"background:#202040;color:#ffffff;text-align:center\">"
			+ "<h2>More games</h2><p>No games to show.</p></body></html>";

	private MoreGamesActivityListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		WebView webView = new WebView(this);
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		Button play = new Button(this);
		play.setText("Play");
		layout.addView(play, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);

		Object name = Configuration.getFeature("moregames.listener");
		try {
			listener = (MoreGamesActivityListener) Class.forName(name != null ? name.toString() : DEFAULT_LISTENER)
					.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			Log.e(TAG, "no listener " + name, e);
		}
		if (listener == null || !listener.onCreate(webView)) {
			webView.loadData(PAGE, "text/html", "UTF-8");
		}
		play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onWebviewButton(MoreGamesWebActivity.this);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (listener != null) {
			listener.dispose();
			listener = null;
		}
		super.onDestroy();
	}
}
