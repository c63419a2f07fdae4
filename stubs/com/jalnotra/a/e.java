// Stand-in for the ad SDK: a link followed inside an html ad is a click on the ad.
package com.jalnotra.a;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.ScheduledExecutorService;

public class e extends WebViewClient {
	private final a view;
	private final Context context;
	private final com.jalnotra.b.a ad;
	private final Object retBean;
	private final com.jalnotra.b.b request;
	private final ScheduledExecutorService scheduler;

	public e(a view, Context context, com.jalnotra.b.a ad, Object retBean, com.jalnotra.b.b request,
			ScheduledExecutorService scheduler) {
		this.view = view;
		this.context = context;
		this.ad = ad;
		this.retBean = retBean;
		this.request = request;
		this.scheduler = scheduler;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		if (view.instlAdListener != null)
			view.instlAdListener.onAdClicked(view);
		view.reportClick(null, request, ad, retBean, scheduler);
		view.clickEvent(context, ad, url);
		return true;
	}
}
