// Stand-in for the ad SDK's layout builder: plain placeholder views under the ids the ad view
// checks (20001 frame, 20005 html view, 20006 image view: click; 20002 close).
package com.jalnotra.c;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class d {
	public static final int ID_FRAME = 20001;
	public static final int ID_CLOSE = 20002;
	public static final int ID_HTML = 20005;
	public static final int ID_IMAGE = 20006;

	private final Context context;
	private RelativeLayout root;
	private LinearLayout frame;
	private c htmlView;
	private WebView imageView;
	private ImageView close;

	public d(Context context, com.jalnotra.b.b request, com.jalnotra.b.a ad) {
		this.context = context;
	}

	/** The ad's size fitted into 90% of the screen (600 x 500 when unknown). */
	public int[] a(int width, int height) {
		if (width <= 0 || height <= 0) {
			width = 600;
			height = 500;
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float fit = Math.min(1f, Math.min(dm.widthPixels * 0.9f / width, dm.heightPixels * 0.9f / height));
		return new int[] { Math.round(width * fit), Math.round(height * fit) };
	}

	/** Builds the views: a frame holding the html view (kind 4) or the image view, and a close button. */
	public void a(int[] size, String path, boolean closeable, boolean clickable, Integer kind) {
		root = new RelativeLayout(context);
		frame = new LinearLayout(context);
		frame.setId(ID_FRAME);
		frame.setBackgroundColor(Color.GRAY);
		frame.setClickable(clickable);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size[0], size[1]);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		root.addView(frame, lp);
		LinearLayout.LayoutParams fill = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		if (kind != null && kind.intValue() == 4) {
			htmlView = new c(context);
			htmlView.setId(ID_HTML);
			frame.addView(htmlView, fill);
		} else if (path != null) {
			imageView = new WebView(context);
			imageView.setId(ID_IMAGE);
			frame.addView(imageView, fill);
		}
		if (closeable) {
			close = new ImageView(context) {
				private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

				@Override
				protected void onDraw(Canvas canvas) {
					// a white X on dark grey
					paint.setColor(Color.WHITE);
					paint.setStrokeWidth(getWidth() / 8f);
					float m = getWidth() / 4f;
					canvas.drawLine(m, m, getWidth() - m, getHeight() - m, paint);
					canvas.drawLine(getWidth() - m, m, m, getHeight() - m, paint);
				}
			};
			close.setId(ID_CLOSE);
			close.setBackgroundColor(Color.DKGRAY);
			close.setContentDescription("Close");
			int side = Math.round(32 * context.getResources().getDisplayMetrics().density);
			RelativeLayout.LayoutParams cp = new RelativeLayout.LayoutParams(side, side);
			cp.addRule(RelativeLayout.ALIGN_TOP, ID_FRAME);
			cp.addRule(RelativeLayout.ALIGN_RIGHT, ID_FRAME);
			root.addView(close, cp);
		}
		root.setGravity(Gravity.CENTER);
	}

	public RelativeLayout a_7() {
		return root;
	}

	public c a_8() {
		return htmlView;
	}

	public LinearLayout a_6() {
		return frame;
	}

	public ImageView a_5() {
		return close;
	}

	public WebView a() {
		return imageView;
	}
}
