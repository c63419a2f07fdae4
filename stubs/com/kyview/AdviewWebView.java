// Stand-in for the ad SDK's landing page screen: names the page (extra "adviewurl"), loads nothing.
package com.kyview;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AdviewWebView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Ad page (not loaded): " + getIntent().getStringExtra("adviewurl"));
		setContentView(text);
	}
}
