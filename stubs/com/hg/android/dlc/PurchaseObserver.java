// Stand-in for the in-app billing library: the observer the store's answers reach, on its Handler.
package com.hg.android.dlc;

import android.app.Activity;
import android.os.Handler;

public abstract class PurchaseObserver {
	protected final Activity mActivity;
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);

	/** Runs a callback on the observer's Handler (at once when it has none). */
	void post(Runnable r) {
		if (mHandler != null) {
			mHandler.post(r);
		} else {
			r.run();
		}
	}
}
