// Stand-in for the ad SDK's base view: no ad server and no network. A request is answered on the
// main looper with "no ad" (handlerMsgs, what=1); clicks open the landing page screen.
package com.jalnotra;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.jalnotra.interfaces.OnAdListener;
import com.kyview.AdviewWebView;

import java.security.MessageDigest;
import java.util.concurrent.ScheduledExecutorService;

public abstract class KyAdBaseView extends RelativeLayout {
	private static final String TAG = "KyAdBaseView";

	public static boolean isTestMode = false;

	/** 4 = interstitial, else banner. */
	public int adSize;
	public int adWidth;
	public int adHeight;
	public String userAgent;
	public com.jalnotra.b.a adsBean;
	public Object retAdBean;
	public OnAdListener instlAdListener;
	public OnAdListener onAdInstlListener;

	private final Handler handler;

	public KyAdBaseView(Context context) {
		super(context);
		userAgent = System.getProperty("http.agent", "");
		handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				handlerMsgs(msg);
				return true;
			}
		});
	}

	public abstract boolean createBitmap(Object obj);

	/** what=0: ad received (adsBean set); what=1: failed, obj = text. */
	public abstract void handlerMsgs(Message msg);

	/** Sends a request for an ad; the stand-in has no server, so the answer is always "no ad". */
	public class b implements Runnable {
		private final String request;

		public b(String query, String url, int kind) {
			request = url + "?" + query;
		}

		public b(String cachedData, int kind) {
			request = cachedData;
		}

		public void run() {
			Log.i(TAG, "ad request not sent (no ad server): " + request.length() + " chars");
			handler.obtainMessage(1, "NO_AD").sendToTarget();
		}
	}

	/** Fits the ad (600 x 500 px interstitial, else a 320 x 50 dp banner) into the screen. */
	public void calcAdSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float w = adSize == 4 ? 600 : 320 * dm.density;
		float h = adSize == 4 ? 500 : 50 * dm.density;
		float fit = Math.min(1f, Math.min(dm.widthPixels * 0.9f / w, dm.heightPixels * 0.9f / h));
		adWidth = Math.round(w * fit);
		adHeight = Math.round(h * fit);
	}

	/** The ad server's address; empty: there is none. */
	public String getConfigUrl(int adType) {
		return "";
	}

	public static String makeBIDMd5Token(com.jalnotra.b.b bean) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5")
					.digest((String.valueOf(bean.getAppId()) + bean.D()).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte x : md5)
				sb.append(String.format("%02x", x & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** No ad is cached. */
	public boolean initCacheView() {
		return false;
	}

	public void reportClick(MotionEvent event, com.jalnotra.b.b applyBean, com.jalnotra.b.a bean, Object retBean,
			ScheduledExecutorService scheduler) {
		Log.i(TAG, "click not reported (no ad server)");
	}

	public void reportImpression(com.jalnotra.b.a bean, Object retBean, com.jalnotra.b.b applyBean,
			ScheduledExecutorService scheduler) {
		Log.i(TAG, "impression not reported (no ad server)");
	}

	/** Opens the ad's landing page screen. */
	public void clickEvent(Context context, com.jalnotra.b.a bean, String url) {
		if (url == null || url.length() == 0)
			return;
		Intent intent = new Intent(context, AdviewWebView.class);
		intent.putExtra("adviewurl", url);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
