// Stand-in for the game engine: a text line drawn from the cells of a character map PNG.
package com.hg.android.cocos2d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class CCLabelAtlas extends CCNode implements CCProtocols.CCRGBAProtocol {
	protected String string_ = "";
	protected CCTexture2D texture_;
	protected int itemWidth_, itemHeight_;
	protected char mapStartChar_;
	protected int opacity_ = 255;
	private final Paint paint_ = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect src_ = new Rect();
	private final RectF dst_ = new RectF();

	public CCLabelAtlas() {
	}

	/** Cells of w x h pixels, left to right, top row first, the first one showing startChar. */
	public static <T extends CCLabelAtlas> T labelWithString(Class<T> cls, String string, String charMapFile, int w, int h, char startChar) {
		T l = alloc(cls);
		l.initWithString(string, charMapFile, w, h, startChar);
		return l;
	}

	public void initWithString(String string, String charMapFile, int w, int h, char startChar) {
		texture_ = CCTexture2D.textureWithFile(charMapFile);
		itemWidth_ = w;
		itemHeight_ = h;
		mapStartChar_ = startChar;
		setString(string);
	}

	public void setString(String string) {
		string_ = string == null ? "" : string;
		setContentSize(string_.length() * itemWidth_, itemHeight_);
	}

	public int opacity() {
		return opacity_;
	}

	public void setOpacity(int opacity) {
		opacity_ = opacity;
	}

	@Override
	public void draw(Canvas canvas) {
		Bitmap b = texture_ == null ? null : texture_.bitmap();
		if (b == null || opacity_ <= 0 || itemWidth_ <= 0)
			return;
		int columns = b.getWidth() / itemWidth_;
		if (columns <= 0)
			return;
		paint_.setColor(Color.argb(opacity_, 255, 255, 255));
		canvas.save();
		// local space is y up: flip back so the glyphs stand upright
		canvas.translate(0, itemHeight_);
		canvas.scale(1, -1);
		for (int i = 0; i < string_.length(); i++) {
			int cell = string_.charAt(i) - mapStartChar_;
			int x = (cell % columns) * itemWidth_, y = (cell / columns) * itemHeight_;
			if (cell < 0 || y + itemHeight_ > b.getHeight())
				continue;
			src_.set(x, y, x + itemWidth_, y + itemHeight_);
			dst_.set(i * itemWidth_, 0, (i + 1) * itemWidth_, itemHeight_);
			canvas.drawBitmap(b, src_, dst_, paint_);
		}
		canvas.restore();
	}
}
