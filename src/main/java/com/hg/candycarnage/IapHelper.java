/*
 * Tracks in-app purchases for the game activity. It sets up the billing service and a response
 * observer, keeps the set of owned product ids and the set of requests still waiting for an
 * answer, and passes completed purchases to the activity. onCreate schedules setup 50 ms later on
 * a timer thread, which opens the purchase database and then runs createPastDatabase on the UI
 * thread. That method creates the handler and observer, checks billing support and loads owned
 * items on another thread. purge uses the observer, database and service made during that setup,
 * so it expects setup to have run.
 */
package com.hg.candycarnage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.widget.Toast;

import com.hg.android.Configuration;
import com.hg.android.R;
import com.hg.android.dlc.BillingService;
import com.hg.android.dlc.Consts;
import com.hg.android.dlc.PurchaseDatabase;
import com.hg.android.dlc.PurchaseObserver;
import com.hg.android.dlc.ResponseHandler;

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

public class IapHelper {
	
	/**
	 * Configuration key; when its lookup returns null, purchases are disabled for this helper.
	 */
	public static final String FEATURE_INAPP_PURCHASE = "inapp.purchase";
	
	public static final String IAP_TAG = "IAP";
	
	private IapObserver mObserver;
	/**
	 * False when the activity disallows purchases or the feature key is absent; decided once in
	 * the constructor and read by createPastDatabase and purge.
	 */
	private boolean mIapAllowed = true;
	
	BillingService mBillingService;
	PurchaseDatabase mDatabase;
	Handler mHandler;
	/**
	 * Set only through the observer's onBillingSupported; gates requestPurchase and isItemQueued.
	 */
	boolean mBillingSupported = false;
	/**
	 * Product ids with a request sent and no final answer yet; added by requestPurchase and
	 * removed by a state change or a failing response, so a second request for the same id is
	 * refused meanwhile.
	 */
	HashSet<String> mSuccessQueue = new HashSet<String>();
	/**
	 * Filled from the database at startup and from PURCHASED state changes; this class only adds
	 * to it.
	 */
	HashSet<String> mOwnedItems = new HashSet<String>();
	
	MainActivity mActivity;
	
	public IapHelper(MainActivity activity) {
		mActivity = activity;
		mIapAllowed = mActivity.iapAllowed && Configuration.getFeature(FEATURE_INAPP_PURCHASE) != null;
	}
	
	public void onCreate() {
		
		TimerTask task = new TimerTask() {
			
			public void run() {
				try {
					// Opened on the timer thread, and only afterwards is the rest of setup posted
					// to the UI thread, so initializeOwnedItems can query it.
					mDatabase = new PurchaseDatabase(mActivity.getApplicationContext());
					
					mActivity.runOnUiThread( new Runnable() {
	
						public void run() {
	
							createPastDatabase();
	
						}
	
					});
				} catch (Exception e) {
				}
			}
		};
		
		new Timer().schedule(task, 50 /* ms*/);
	}
	
	void createPastDatabase() {
		mBillingService = new BillingService();
        mBillingService.setContext(mActivity.getApplicationContext());
        
        // Created on the UI thread, so runnables posted to it run there; initializeOwnedItems
        // merges its results through it.
        mHandler = new Handler();
        mObserver = new IapObserver(mActivity, mHandler);
        
        ResponseHandler.register(mObserver);
        try {
        	// If purchases are disallowed or the service reports no support here, the observer is
        	// told false at once; otherwise mBillingSupported keeps its value until
        	// onBillingSupported is called.
        	if(!mIapAllowed || !mBillingService.checkBillingSupported()) {
        		mObserver.onBillingSupported(false);
        	}
        }
        catch(NullPointerException e) {
        	mObserver.onBillingSupported(false);
        }
        // Runs whether or not billing is supported, so items already in the database are still
        // known.
        initializeOwnedItems();
	}
	
	private class IapObserver extends PurchaseObserver {
		
		private long mTimeOfLastResponseOk = 0;

		public IapObserver(Activity activity, Handler handler) {
			super(activity, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			mBillingSupported = supported;
			if(mBillingSupported) {
				// The restore is asked for only with support, and restoreDatabase skips it once
				// the stored flag is set.
				restoreDatabase();
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime,
		        String developerPayload) {
			//remove productId from pending requests
			mSuccessQueue.remove(itemId);
			
			//tracking
			MainActivity.instance.tracker.trackEvent(IAP_TAG,
					"onPurchaseStateChange: "+itemId,
					purchaseState.toString(),
					0);
			
			//check the purchase state
			switch(purchaseState) {
			case PURCHASED: {
				// Ownership is recorded before the activity is told, so isItemPurchased already
				// returns true while it handles the item.
				mOwnedItems.add(itemId);
				Toast.makeText(mActivity, mActivity.getResources().getString(R.string.T_INAPP_THANKS), Toast.LENGTH_LONG).show();
				handleBuySuccess(itemId);
				break;
			}
			case CANCELED: {
				// Canceled and refunded items leave the owned set unchanged.
				triggerBuyUpdate(itemId);
				break;
			}
			case REFUNDED: {
				triggerBuyUpdate(itemId);
				break;
			}
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
			//tracking
			MainActivity.instance.tracker.trackEvent(IAP_TAG,
					"onRequestPurchaseResponse: "+request.mProductId,
					responseCode.toString(),
					0);
			
			//check response
			switch (responseCode) {
			// Each failure code clears the pending request so the same id can be requested again;
			// RESULT_OK leaves it queued until the purchase state change arrives.
			case RESULT_DEVELOPER_ERROR: {
				mSuccessQueue.remove(request.mProductId);
				break;
			}
			case RESULT_ERROR: {
				mSuccessQueue.remove(request.mProductId);
				break;
			}
			case RESULT_ITEM_UNAVAILABLE: {
				mSuccessQueue.remove(request.mProductId);
				break;
			}
			case RESULT_BILLING_UNAVAILABLE: {
				mSuccessQueue.remove(request.mProductId);
				break;
			}
			case RESULT_SERVICE_UNAVAILABLE: {
				mSuccessQueue.remove(request.mProductId);
				break;
			}
			case RESULT_USER_CANCELED: {
				mSuccessQueue.remove(request.mProductId);
				break;
			}
			case RESULT_OK: {
				mTimeOfLastResponseOk = System.currentTimeMillis();
				break;
			}
			default:
				break;
			}
		}
		
		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			switch (responseCode) {
			case RESULT_OK:
				SharedPreferences prefs = mActivity.getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				// Stored only on RESULT_OK, so a failed restore is tried again the next time
				// support is reported.
				edit.putBoolean("db_initialized", true);
				edit.commit();
				break;
			}
		}
		
	}
	
	public void triggerBuyUpdate(final String itemId) {
	}
	
	private void handleBuySuccess(final String itemId) {
		MainActivity.instance.handlePurchasedItems(itemId);
	}
	
	public void onStart() {
	}
	
	public void onStop() {
	}
	
	public void purge() {
		if(mIapAllowed) {
			ResponseHandler.unregister(mObserver);
			mDatabase.close();
			mBillingService.unbind();
		}
	}
	
	public boolean isItemPurchased(String item) {
		return mOwnedItems.contains(item);
	}
	
	public boolean isItemQueued(String item) {
		// False whenever billing is unsupported, even if ids remain queued.
		return mBillingSupported ? mSuccessQueue.contains(item) : false;
		
	}
	
	public boolean requestPurchase(String item, String dev_payload) {
		if(!mBillingSupported) {
			
			// The toast is posted to the UI thread because the caller may be on another thread.
			mActivity.runOnUiThread(new Runnable() {

				public void run() {

					Toast.makeText(mActivity, "Not Supported!", Toast.LENGTH_SHORT).show();

				}

			});
			return false;
		}
		else {
			if(!mSuccessQueue.contains(item)) {
				mSuccessQueue.add(item);
			}
			else {
				return false;
			}
			return mBillingService.requestPurchase(item, dev_payload);
		}
		
	}
	
	void restoreDatabase() {
		// Written by the observer after a successful restore; the false default means the first
		// run with support restores.
		boolean initialized = mActivity.getPreferences(Context.MODE_PRIVATE).getBoolean("db_initialized", false);
		if (!initialized) {
			mBillingService.restoreTransactions();
		}
	}
	
	void initializeOwnedItems() {
		Thread initthread = new Thread() {

			public void run() {
				Cursor cursor = mDatabase.queryAllPurchasedItems();
				if(cursor != null) {
					final HashSet<String> ownedItems = new HashSet<String>();
					
					try {
						// Throws if _id is missing; the finally still closes the cursor.
						int productIdCol = cursor.getColumnIndexOrThrow("_id");
						while (cursor.moveToNext()) {
							String productId = cursor.getString(productIdCol);
							ownedItems.add(productId);
						}
					}
					finally {
						cursor.close();
					}
					mHandler.post(new Runnable() {
						

						public void run() {
							// Added rather than replaced, so ids already set by a PURCHASED
							// callback are kept.
							mOwnedItems.addAll(ownedItems);
						}
						
					});
					
				}
			}
		};
		initthread.start();
	}
	
	public boolean isBillingSupported() {
		return mBillingSupported;
	}
}
