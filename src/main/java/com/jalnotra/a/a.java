/*
 * Interstitial ad view. The constructor fills a request bean with app, device, screen and network
 * values, then uses a one-thread scheduler to either send them as a query to the config URL or
 * pass on a response cached less than b_3 seconds ago. createBitmap resolves a local image path
 * through sp_bitmap_local, and a(adControl) builds the content in a_4 from that image or from
 * HTML. a_6 shows a_4 in a dialog, a_2 turns taps into a click report plus a download or browser
 * launch, and handlerMsgs maps message codes 0 and 1 to listener callbacks.
 */
package com.jalnotra.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalnotra.KyAdBaseView;
import com.jalnotra.interfaces.OnAdListener;
import com.kyview.AdviewWebView;
import com.kyview.DownloadService;

import java.io.File;
import java.net.URLEncoder;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class a extends KyAdBaseView implements OnAdListener {
	
	com.jalnotra.b.b applyAdBean = null;

	private String bitmapPath = null;								// 启动插屏BItMap的缓存路径
	private String key = null; 										// 广告位ID
	private int b_3 = 3; 											// 配置请求缓存的有效时间（秒）
	private int c_3 = 998; 											// 广告类型，是插屏类型
	ScheduledExecutorService scheduler; 							// scheduler将广告填充载体对象等信息发给广告
																	// 服务端并上传发送请求成功与否的信息
	private RelativeLayout a_4 = null; 								// 广告最外层容器
	private WebView imageWebView = null; 							// 展现图片类型时的webview
	Dialog a_5 = null; 												// 插屏展现最外层的dialog
	int d = -1;
	private boolean b_4 = true; 									// 是否可关闭

	public a(Context context, String key,
			int adType, int mode, boolean closeable) {
		super(context);
		adSize = 4;
		this.key = key;
		this.c_3 = adType;
		this.b_4 = closeable;
		calcAdSize();
		SharedPreferences sharedPreferences = getContext()
				.getSharedPreferences("sp_instl_info", 0);
		long cacheTime = sharedPreferences.getLong("sp_cacheTime", 0L);
		String cacheData = null;
		// The cache check works in whole seconds. With sp_cacheTime at 1000 and b_3 at 3, a call
		// at 1002 reuses sp_cacheData, while a call at 1003 stores 1003 and sends a fresh request.
		// A missing time reads as 0, so the first run always sends a request.
		if (System.currentTimeMillis() / 1000L - cacheTime < this.b_3)
			cacheData = sharedPreferences.getString("sp_cacheData", null);
		else
			com.jalnotra.c.c.b.a(sharedPreferences,
					"sp_cacheTime",
					Long.valueOf(System.currentTimeMillis() / 1000L));
		String adUrl = getConfigUrl(this.c_3);
		int adtype = this.c_3;
		boolean testMode = a.isTestMode;
		int[] screenSize = com.jalnotra.c.a.a(this.getContext(), false);
		long timestamp = System.currentTimeMillis() / 1000L;
		String[] deviceInfo = com.jalnotra.c.a.a_7(this.getContext());
		this.applyAdBean = new com.jalnotra.b.b();
		this.applyAdBean.setAppId(this.key);
		this.applyAdBean.s(Integer.valueOf(1));
		this.applyAdBean.t(Integer.valueOf(1));
		this.applyAdBean.v(Integer.valueOf(0));
		this.applyAdBean.r(Integer.valueOf(0));
		this.applyAdBean.q(Integer.valueOf(com.jalnotra.c.a.l));
		this.applyAdBean.setAppName(com.jalnotra.c.a.b(this.getContext()));
		this.applyAdBean.G(this.getContext().getPackageName());
		this.applyAdBean.H(com.jalnotra.c.a.a_5(this.getContext()));
		this.applyAdBean.F(com.jalnotra.c.a.c(this.getContext()));
		this.applyAdBean.D(String.valueOf(timestamp));
		// Ad types 997, 998 and 996 map to 0, 1 and 2; any other type leaves p unset.
		if (adtype == 997)
			 this.applyAdBean.p(Integer.valueOf(0));
		else if(adtype == 998)
			 this.applyAdBean.p(Integer.valueOf(1));
		else if(adtype == 996)
			 this.applyAdBean.p(Integer.valueOf(2));
		this.applyAdBean.B(com.jalnotra.c.a.z());
		this.applyAdBean.A(com.jalnotra.c.a.G());
		this.applyAdBean.i(Integer.valueOf(27));
		this.applyAdBean.z(com.jalnotra.c.a.getNetType(this.getContext()));
		this.applyAdBean.o(Integer.valueOf(com.jalnotra.c.a
				.a(this.getContext())));
		if (deviceInfo != null) {
			this.applyAdBean.x(URLEncoder.encode(deviceInfo[0]));
			this.applyAdBean.y(URLEncoder.encode(deviceInfo[1]));
		} else {
			this.applyAdBean.x("");
			this.applyAdBean.y("");
		}
		this.applyAdBean.u(Integer.valueOf(0));
		this.applyAdBean.g(Integer.valueOf(this.adWidth));
		this.applyAdBean.f(Integer.valueOf(this.adHeight));
		this.applyAdBean.setAdSize(String.valueOf(this.adWidth) + "x"
				+ this.adHeight);
		// The token is made from the bean as filled up to this point; fields set below are added
		// after it exists.
		this.applyAdBean.E(KyAdBaseView.makeBIDMd5Token(this.applyAdBean));
		this.applyAdBean.C(String.valueOf(screenSize[0]) + "x"
						   + screenSize[1]);
		this.applyAdBean.u(com.jalnotra.c.a.e(this.getContext()));
		this.applyAdBean.w(userAgent);
		this.applyAdBean.v(
				(com.jalnotra.c.a.d(this.getContext()) == null) ? ""
						: com.jalnotra.c.a.d(this.getContext()));
		this.applyAdBean.a(Double.valueOf(com.jalnotra.c.a
				.a((Activity) this.getContext())));
		SharedPreferences sharedPreferences2 = this
				.getContext().getSharedPreferences(
						"sp_dev_info", 0);
		this.applyAdBean.n(Integer.valueOf(sharedPreferences2
				.getInt("html5", 0)));
		// The pool has one worker thread, so tasks given to this scheduler run one at a time in
		// the order they were submitted.
		if ((scheduler == null) || (scheduler.isTerminated()))
			this.scheduler = Executors.newScheduledThreadPool(1);
		// A cache that is empty or only whitespace counts as missing; the task then gets the
		// assembled query and adUrl, and otherwise only the cached text.
		if ((cacheData == null)
				|| (cacheData.trim().length() == 0)) {
			com.jalnotra.b.b bean = this.applyAdBean;
			scheduler.execute(new KyAdBaseView.b("bi=" + bean.D() + "&an=" + bean.getAppName()
					+ "&aid=" + bean.getAppId() + "&sv=" + bean.o() + "&cv=" + bean.p()
					+ "&sy=" + bean.t() + "&st=" + bean.r() + "&as=" + bean.getAdSize()
					+ "&ac=" + bean.q() + "&tm=" + bean.s() + "&se=" + bean.C()
					+ "&ti=" + bean.getTime() + "&ud=" + bean.getUuid() + "&to=" + bean.B()
					+ "&ro=" + bean.n() + "&re=" + bean.A() + "&dt=" + bean.z()
					+ "&db=" + bean.y() + "&lat=" + bean.w() + "&lon=" + bean.x()
					+ "&nt=" + bean.getNetType() + "&src=" + bean.i() + "&du=" + bean.m()
					+ "&gd=" + bean.u() + "&ua=" + bean.v() + "&andid=" + bean.t_3()
					+ "&html5=" + bean.l() + "&deny=" + bean.a(), adUrl, 1));
		} else
			scheduler.execute(new KyAdBaseView.b(cacheData, 1));
		if (initCacheView())
			a(com.jalnotra.b.a.a(adsBean));
	}

	/**
	 * Returns without notifying the listener or reporting when com.jalnotra.c.a.c_4 is false.
	 * event may be null, which is what a_5 passes.
	 */
	private void a(MotionEvent event) {
		if (!com.jalnotra.c.a.c_4(getContext()))
			return;
		if (instlAdListener != null)
			instlAdListener.onAdClicked(this);
		reportClick(event, applyAdBean, adsBean,retAdBean, scheduler);
	}

	public final View a() {
		return this.a_4;
	}

	public final void a_5() {
		try {
			a((MotionEvent) null);
			clickEvent(this.getContext(), adsBean, adsBean.l());
		} catch (Exception e) {
		}
	}

	public final void a(View view) {
		this.a_4 = null;
	}

	public final void a(com.jalnotra.b.a adControl) {
		try {
			// The size defaults to 600 wide by 500 high. Type 4 with non-empty HTML takes g() as
			// width and f() as height. Any other type reads bounds from bitmapPath with
			// inJustDecodeBounds, which fills outWidth and outHeight without loading pixels.
			int bitmapHeight = 500;
			int bitmapWidth = 600;
			com.jalnotra.c.d webview = new com.jalnotra.c.d(getContext(),
					applyAdBean, adControl);
			if(adControl.j().intValue() == 4){
				if(adControl.b_4() != null && adControl.b_4().length() > 0){
					bitmapHeight = Integer.valueOf(adControl.f().intValue());
					bitmapWidth = Integer.valueOf(adControl.g().intValue());
				}
			}else{
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				bitmapOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(this.bitmapPath, bitmapOptions);
				bitmapHeight = Integer.valueOf(bitmapOptions.outHeight);
				bitmapWidth = Integer.valueOf(bitmapOptions.outWidth);
			}
			
			webview.a(webview.a(bitmapWidth, bitmapHeight), this.bitmapPath,
					this.b_4, true,adControl.j());
			this.a_4 = webview.a_7();
			com.jalnotra.c.c adWebView = webview.a_8();
			LinearLayout adLinearLayout = webview.a_6();
			ImageView adCloseImageView = webview.a_5();
			if (adLinearLayout != null)
				adLinearLayout.setOnTouchListener(new a_2(
						adControl));
			if (adCloseImageView != null)
				adCloseImageView.setOnClickListener(new d(this));
			
			switch(adControl.j()){
			default:
				if (bitmapPath == null)
					break;
				String imgHtml = new String(com.jalnotra.c.c.Z);
				imageWebView = webview.a();
				imgHtml = imgHtml.replace("image_path", bitmapPath.substring(bitmapPath.lastIndexOf("/") + 1, bitmapPath.length()))
						.replace("bitmap_width", new StringBuilder(String.valueOf(this.adWidth)).toString())
						.replace("bitmap_height", new StringBuilder(String.valueOf(this.adHeight)).toString());
				imageWebView.loadDataWithBaseURL("file://"+ bitmapPath.substring(0, bitmapPath.lastIndexOf("/") + 1), imgHtml, "text/html", "UTF-8","");
				imageWebView.setOnTouchListener(new a_2(
						adControl));
				break;
			case 2:
				break;
			case 4:
				if(adControl.b_4() == null || adControl.b_4().length() <= 0)
					break;
				adWebView.loadData(adControl.b_4(),
						"text/html; charset=UTF-8", null);
				adWebView.a(this.getContext(), adControl);
				adWebView.a(new e(this, getContext(), adControl,retAdBean,applyAdBean, scheduler));
				break;
			}
		} catch (Exception e) {
			// Any failure, including a null j(), is printed and ends the build, possibly after a_4
			// was already set.
			e.printStackTrace();
		}
	}

	public final boolean a_6() {
		boolean dialogIsOpen = false;
		Context context = getContext();
		try {
			// Acts as a toggle. With no dialog showing, it builds one that neither Back nor an
			// outside tap can cancel and returns true; with one showing, it cancels that dialog
			// and returns false.
			if (this.a_5 == null || !this.a_5.isShowing()) {
				this.a_5 = new AlertDialog.Builder(context).create();
				a_5.setCancelable(false);
				a_5.setCanceledOnTouchOutside(false);
				a_5.setOnCancelListener(new com.jalnotra.a.b(this, context));
				a_5.setOnShowListener(new c(this, context));
				a_5.show();
				// This runs after show() because AlertDialog installs its own layout when it is
				// first shown, which would replace any content set earlier.
				a_5.setContentView(this.a_4);
				dialogIsOpen = true;
			} else
				a_5.cancel();
		} catch (Exception e) {
			e.printStackTrace();
			a_5.cancel();
		}
		return dialogIsOpen;
	}

	@Override
	public boolean createBitmap(Object obj) {
		try {
			// Type 2 takes its image list from n() and every other type from k(). Only the first
			// comma-separated name is used, as the key in sp_bitmap_local, so "a.jpg,b.jpg" gives
			// the key "a.jpg". A stored path whose file still exists is reused; otherwise a path
			// is fetched for s() plus that name and then stored.
			switch (adsBean.j()) {
			case 2:
				// Every branch of type 2 returns true, even with no list or no path.
				if (adsBean.n() == null
						|| adsBean.n().trim().equals(""))
					return true;

				String[] showImagePath = null;
				showImagePath = adsBean.n().split(",");
				SharedPreferences sharedPreferences = getContext()
						.getSharedPreferences(
								"sp_bitmap_local", 0);
				this.bitmapPath = sharedPreferences.getString(
						showImagePath[0], null);
				if (this.bitmapPath != null
						&& this.bitmapPath.length() > 0
						&& new File(this.bitmapPath).exists())
					return true;
				this.bitmapPath = (String) com.jalnotra.c.a.a(
						getContext(), String.valueOf(adsBean.s())
								+ showImagePath[0], 1);
				if (this.bitmapPath == null)
					return true;
				SharedPreferences.Editor sharedPreferencesEdit = sharedPreferences
						.edit();
				sharedPreferencesEdit.putString(showImagePath[0], this.bitmapPath);
				sharedPreferencesEdit.commit();
				return true;
			default:
				// An empty list breaks out to the final check, which sees whatever bitmapPath
				// already held.
				if (adsBean.k() == null
						|| adsBean.k().trim().equals(""))
					break;
				String[] showImagePath1 = adsBean.k().split(",");
				SharedPreferences sharedPreferences2 = getContext()
						.getSharedPreferences(
								"sp_bitmap_local", 0);
				this.bitmapPath = sharedPreferences2.getString(
						showImagePath1[0], null);
				if (this.bitmapPath != null
						&& this.bitmapPath.length() > 0
						&& new File(this.bitmapPath).exists())
					return true;
				this.bitmapPath = (String) com.jalnotra.c.a.a(
						getContext(), String.valueOf(adsBean.s())
								+ showImagePath1[0], 1);
				if (this.bitmapPath == null)
					return false;
				SharedPreferences.Editor sharedPreferencesEdit2 = sharedPreferences2
						.edit();
				sharedPreferencesEdit2.putString(showImagePath1[0], this.bitmapPath);
				sharedPreferencesEdit2.commit();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is reached after the default branch or an exception, and any non-null path counts
		// as success.
		if (this.bitmapPath != null)
			return true;
		else
			return false;

	}

	@Override
	public void handlerMsgs(Message msg) {
		String str = "";
		// Code 0 calls onReceivedAd only for types 0, 2, 3, 4 and 5. Code 1 turns a null or empty
		// obj into UNKNOW_ERROR, and the finally block calls onConnectFailed even when the catch
		// returns. Any other code is ignored.
		switch (msg.what) {
		default:
			break;
		case 0:
			switch (this.adsBean.j().intValue()) {
			default:
				return;
			case 0:
			case 5:
			case 3:
			case 2:
			case 4:
				if (instlAdListener != null)
					this.instlAdListener.onReceivedAd(this);
				return;
			}
		case 1:
			try {
				if (msg.obj == null)
					msg.obj = "";
				str = String.valueOf(msg.obj);
				if (str.equals(""))
					str = "UNKNOW_ERROR";
			} catch (Exception exception) {
				return;
			} finally {
				if (instlAdListener != null)
					instlAdListener.onConnectFailed(this,str);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as not handled and never reaches super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onAdNotifyCustomCallback(ViewGroup adContainer, int index,
			int event) {
	}

	@Override
	public void onAdClicked(KyAdBaseView adView) {
	}

	@Override
	public void onAdClose(KyAdBaseView adView) {
		if (this.onAdInstlListener != null)
			this.onAdInstlListener = null;
	}

	@Override
	public void onAdClosedByUser(KyAdBaseView adView) {
	}

	@Override
	public void onConnectFailed(KyAdBaseView adView, String failMsg) {
	}

	@Override
	public void onDisplayed(KyAdBaseView adView) {
	}

	@Override
	public void onReceivedAd(KyAdBaseView adView) {
		try {
			// Rebuilds the content from adsBean along the same path the constructor takes.
			a(com.jalnotra.b.a.a(adsBean));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void reportImpression() {
		reportImpression(adsBean, retAdBean, applyAdBean, scheduler);
	}

	/**
	 * adsBean here is the bean passed in at creation, and it hides the outer field of the same
	 * name.
	 */
	public final class a_2 implements View.OnTouchListener {
		private a a_4 = a.this;
		private com.jalnotra.b.a adsBean = null;

		public a_2(com.jalnotra.b.a paramBean) {
			this.adsBean = paramBean;
		}

		@Override
		public final boolean onTouch(View view, MotionEvent event) {
			try {
				// Returning true for every other event, ACTION_DOWN included, keeps the gesture on
				// this listener so that ACTION_UP arrives. Views 20005, 20006 and 20001 report a
				// click and open the target.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					switch (view.getId()) {
					case 20005:
					case 20006:
					case 20001:
						a_4.a(event);
						// When h() is 2, DownloadService starts with the URL, package, icon and
						// name; otherwise AdviewWebView opens in a new task. Both cast the context
						// to Activity, and a failed cast is caught below.
						switch (adsBean.h()) {
						case 2:
							Intent startDownloadService = new Intent(
									(Activity) a_4.getContext(),
									DownloadService.class);
							startDownloadService.putExtra("adview_url",
									adsBean.l());
							startDownloadService.putExtra("package",
									adsBean.h_3());
							startDownloadService.putExtra("appicon",
									adsBean.g_3());
							startDownloadService.putExtra("appname",
									adsBean.f_3());
							((Activity) a_4.getContext())
									.startService(startDownloadService);
							break;
						default:
							Intent startWebviewService = new Intent(
									(Activity) a_4.getContext(),
									AdviewWebView.class);
							Bundle bundleAdviewUrl = new Bundle();
							bundleAdviewUrl.putString("adviewurl",
									this.adsBean.l());
							startWebviewService.putExtras(bundleAdviewUrl);
							startWebviewService
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							((Activity) a_4.getContext())
									.startActivity(startWebviewService);
							break;
						}
						if (a_4.a_5 != null
								&& a_4.a_5.isShowing())
							a_4.a_5.cancel();
						return false;
					case 20002:
						// close 点击时不发送统计
						if (a_4.a_5 != null
								&& a_4.a_5.isShowing())
							a_4.a_5.cancel();
						return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	}
}
