// Stand-in for the in-app billing library: owned items kept in SQLite, one row per product id.
package com.hg.android.dlc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PurchaseDatabase {
	private static final String DATABASE_NAME = "purchase.db";
	private static final String TABLE = "purchased";

	private final Helper mHelper;
	private final SQLiteDatabase mDb;

	public PurchaseDatabase(Context context) {
		mHelper = new Helper(context);
		mDb = mHelper.getWritableDatabase();
	}

	public void close() {
		mHelper.close();
	}

	/** One row per owned item; column "_id" is the product id. */
	public Cursor queryAllPurchasedItems() {
		return mDb.query(TABLE, new String[] { "_id", "order_id", "purchase_time", "developer_payload" },
				null, null, null, null, null);
	}

	/** Stores a state change and returns how many of the item are owned now (0 or 1). */
	synchronized int updatePurchase(String orderId, String productId, Consts.PurchaseState state,
			long purchaseTime, String developerPayload) {
		if (state == Consts.PurchaseState.PURCHASED) {
			ContentValues values = new ContentValues();
			values.put("_id", productId);
			values.put("order_id", orderId);
			values.put("purchase_time", purchaseTime);
			values.put("developer_payload", developerPayload);
			mDb.replace(TABLE, null, values);
			return 1;
		}
		mDb.delete(TABLE, "_id=?", new String[] { productId });
		return 0;
	}

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, DATABASE_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id TEXT PRIMARY KEY, order_id TEXT, "
					+ "purchase_time INTEGER, developer_payload TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
