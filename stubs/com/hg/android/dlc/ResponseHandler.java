// Stand-in for the in-app billing library: hands the store's answers to the registered observer.
package com.hg.android.dlc;

import android.content.Context;

public class ResponseHandler {
	private static PurchaseObserver sObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		if (sObserver == observer) {
			sObserver = null;
		}
	}

	private static synchronized PurchaseObserver observer() {
		return sObserver;
	}

	static void checkBillingSupportedResponse(final boolean supported) {
		final PurchaseObserver o = observer();
		if (o != null) {
			o.post(new Runnable() {
				public void run() {
					o.onBillingSupported(supported);
				}
			});
		}
	}

	static void responseCodeReceived(final BillingService.RequestPurchase request, final Consts.ResponseCode code) {
		final PurchaseObserver o = observer();
		if (o != null) {
			o.post(new Runnable() {
				public void run() {
					o.onRequestPurchaseResponse(request, code);
				}
			});
		}
	}

	static void responseCodeReceived(final BillingService.RestoreTransactions request, final Consts.ResponseCode code) {
		final PurchaseObserver o = observer();
		if (o != null) {
			o.post(new Runnable() {
				public void run() {
					o.onRestoreTransactionsResponse(request, code);
				}
			});
		}
	}

	/**
	 * Records a purchase state change in the database and tells the observer. For tests only:
	 * the stand-in store never calls it, so nothing is owned unless a test says so.
	 */
	public static void purchaseResponse(Context context, final Consts.PurchaseState state, final String productId,
			String orderId, final long purchaseTime, final String developerPayload) {
		// This stub writes the database on the calling thread before it tells the observer. The
		// Android billing sample does this work on a new thread of its own.
		PurchaseDatabase db = new PurchaseDatabase(context);
		final int quantity;
		try {
			quantity = db.updatePurchase(orderId, productId, state, purchaseTime, developerPayload);
		} finally {
			db.close();
		}
		final PurchaseObserver o = observer();
		if (o != null) {
			o.post(new Runnable() {
				public void run() {
					o.onPurchaseStateChange(state, productId, quantity, purchaseTime, developerPayload);
				}
			});
		}
	}
}
