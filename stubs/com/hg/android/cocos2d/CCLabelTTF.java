// Stand-in for the game engine: a sprite showing text rendered into an alpha-only texture.
package com.hg.android.cocos2d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.platforms.android.CCFontCache;

public class CCLabelTTF extends CCSprite {
	protected String string_;
	protected float fontSize_;
	protected Typeface fontName_;
	/** width 0 = one unbounded line */
	protected CGSize dimensions_ = new CGSize();
	protected Paint.Align alignment_ = Paint.Align.CENTER;

	public CCLabelTTF() {
	}

	/** A one-line label in the font of the asset fontFile. */
	public static CCLabelTTF labelWithString(String text, String fontFile, int size) {
		CCLabelTTF l = new CCLabelTTF();
		l.initWithString(text, CCFontCache.sharedFontCache().addFont(fontFile), size);
		return l;
	}

	public void initWithString(String text, CGSize dimensions, Paint.Align alignment, Typeface font, int size) {
		dimensions_ = new CGSize(dimensions.width, dimensions.height);
		alignment_ = alignment;
		fontName_ = font;
		fontSize_ = size;
		setString(text);
	}

	public void initWithString(String text, Typeface font, int size) {
		initWithString(text, new CGSize(), Paint.Align.CENTER, font, size);
	}

	/** Renders the text (wrapped to dimensions_.width when it is set) and shows it. */
	public void setString(String text) {
		string_ = text == null ? "" : text;
		TextPaint p = new TextPaint();
		p.setAntiAlias(true);
		p.setTextSize(fontSize_);
		p.setTypeface(fontName_);
		Layout.Alignment al = alignment_ == Paint.Align.LEFT ? Layout.Alignment.ALIGN_NORMAL
				: alignment_ == Paint.Align.RIGHT ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER;
		int width = (int) Math.ceil(dimensions_.width > 0 ? dimensions_.width : Layout.getDesiredWidth(string_, p));
		width = Math.max(width, 1);
		StaticLayout layout = new StaticLayout(string_, p, width, al, 1f, 0f, true);
		int height = Math.max((int) Math.ceil(dimensions_.height > 0 ? dimensions_.height : layout.getHeight()), 1);
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
		layout.draw(new Canvas(b));
		CCTexture2D tex = new CCTexture2D();
		tex.initWithData(b, CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_A8, width, height, new CGSize(width, height));
		setTexture(tex);
		setTextureRect(CGGeometry.CGRectMake(0, 0, width, height));
	}
}
