// Stand-in for the ad SDK: showing the interstitial dialog counts an impression and tells the listener.
package com.jalnotra.a;

import android.content.Context;
import android.content.DialogInterface;

public class c implements DialogInterface.OnShowListener {
	private final a view;

	public c(a view, Context context) {
		this.view = view;
	}

	public void onShow(DialogInterface dialog) {
		view.reportImpression();
		if (view.instlAdListener != null)
			view.instlAdListener.onDisplayed(view);
	}
}
