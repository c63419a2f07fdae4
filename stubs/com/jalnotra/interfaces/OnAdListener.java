// Stand-in for the ad SDK: callbacks of an ad view.
package com.jalnotra.interfaces;

import android.view.ViewGroup;

import com.jalnotra.KyAdBaseView;

public interface OnAdListener {
	void onAdNotifyCustomCallback(ViewGroup adContainer, int index, int event);

	void onAdClicked(KyAdBaseView adView);

	void onAdClose(KyAdBaseView adView);

	void onAdClosedByUser(KyAdBaseView adView);

	void onConnectFailed(KyAdBaseView adView, String message);

	void onDisplayed(KyAdBaseView adView);

	void onReceivedAd(KyAdBaseView adView);
}
