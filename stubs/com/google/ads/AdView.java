// Stand-in for the ad library's banner view: a grey "Ad" placeholder of the banner's size; no network.
package com.google.ads;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class AdView extends View {
	private final AdSize size;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		this.size = size;
		// Here the ad unit id only goes into the content description; the library's view uses it
		// to request ads.
		setContentDescription("Ad " + adUnitId);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize(Math.round(size.getWidth() * density), widthMeasureSpec),
				resolveSize(Math.round(size.getHeight() * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.GRAY);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(getHeight() * 0.5f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("Ad", getWidth() / 2f, getHeight() * 0.68f, paint);
	}
}
