// Stand-in for the ad SDK: the close button of the interstitial; the user closed it.
package com.jalnotra.a;

import android.view.View;

public class d implements View.OnClickListener {
	private final a view;

	public d(a view) {
		this.view = view;
	}

	public void onClick(View v) {
		if (view.instlAdListener != null)
			view.instlAdListener.onAdClosedByUser(view);
		if (view.a_5 != null && view.a_5.isShowing())
			view.a_5.cancel();
	}
}
