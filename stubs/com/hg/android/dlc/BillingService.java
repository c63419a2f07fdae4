// Stand-in for the in-app billing service: a store that is there but never takes a payment.
package com.hg.android.dlc;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class BillingService extends Service {
	private static final String TAG = "BillingService";

	public static class RequestPurchase {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	public static class RestoreTransactions {
	}

	private Context mContext;

	public void setContext(Context context) {
		mContext = context;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** The stand-in store is always there. */
	public boolean checkBillingSupported() {
		ResponseHandler.checkBillingSupportedResponse(true);
		return true;
	}

	/** Nobody can pay here: the request is answered as cancelled and nothing is bought. */
	public boolean requestPurchase(String productId, String developerPayload) {
		Log.i(TAG, "requestPurchase " + productId + ": no payment in the stand-in store");
		ResponseHandler.responseCodeReceived(new RequestPurchase(productId, developerPayload),
				Consts.ResponseCode.RESULT_USER_CANCELED);
		return true;
	}

	/** The store holds no purchases, so nothing is replayed. */
	public boolean restoreTransactions() {
		ResponseHandler.responseCodeReceived(new RestoreTransactions(), Consts.ResponseCode.RESULT_OK);
		return true;
	}

	public void unbind() {
		mContext = null;
	}
}
