// Stand-in for the ad SDK: closing the interstitial dialog tells the ad view and its listener.
package com.jalnotra.a;

import android.content.Context;
import android.content.DialogInterface;

public class b implements DialogInterface.OnCancelListener {
	private final a view;

	public b(a view, Context context) {
		this.view = view;
	}

	public void onCancel(DialogInterface dialog) {
		view.onAdClose(view);
		if (view.instlAdListener != null)
			view.instlAdListener.onAdClose(view);
	}
}
