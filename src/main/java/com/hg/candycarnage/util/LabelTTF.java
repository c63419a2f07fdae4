/*
 * Label that keeps its outline copy in outlineLabel_, so that text changes and visibility toggles
 * also reach the outline. initWithString wraps text at a width and trims the box to the text.
 * initWithRect shrinks the font size until the wrapped text fits a height, stopping below
 * FONT_SIZE_MINIMUM, and measures in pixels scaled by the content scale factor before converting
 * back to points. Named fonts go through CCFontCache, except when the default locale's language
 * displays as Turkish, where DEFAULT_BOLD is used. Outline copies render their string eight times
 * at offsets around a point, which thickens the glyphs.
 */
package com.hg.candycarnage.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCProtocols;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.platforms.android.CCFontCache;

import java.util.ArrayList;
import java.util.Locale;

public class LabelTTF extends CCLabelTTF {

	/**
	 * Stays null unless an outline colour was given; setEnableOutline dereferences it, so call it
	 * only on outlined labels.
	 */
	LabelTTF outlineLabel_;
	boolean isOutline_;

	/**
	 * Lower bound for the size loop in initWithRect.
	 */
	public static final int	FONT_SIZE_MINIMUM = 8;

	public static LabelTTF labelWithString(String string, float width, Paint.Align alignment, Typeface name, int size, CCTypes.ccColor3B outlineColor)
	{
		LabelTTF l = new LabelTTF();
		l.initWithString(string, width, alignment, name, size, outlineColor);
		return l;
	}

	public static LabelTTF labelWithString(String string, float width, Paint.Align alignment, String name, int size, CCTypes.ccColor3B outlineColor)
	{
		LabelTTF l = new LabelTTF();
		
		// Turkish locale falls back to the default bold typeface
		boolean workaroundNeeded = Locale.getDefault().getDisplayLanguage().equals("T\u00fcrk\u00e7e");
		if (workaroundNeeded) {
			// The typeface overload builds a new label that replaces l, so the named font is never
			// loaded on this path.
			l = labelWithString(string, width, alignment, Typeface.DEFAULT_BOLD, size, outlineColor);
		} else {
			l.initWithString(string, width, alignment, name, size, outlineColor);
		}
				
		return l;
	}
	
	public static LabelTTF labelWithString(String string, float width, Paint.Align alignment, String name, int size)
	{
		LabelTTF l = new LabelTTF();

		l.initWithString(string, width, alignment, name, size, null);

		return l;
	}


	/**
	 * Despite the name maxSize, this is the starting size, which initWithRect only ever lowers.
	 */
	public static LabelTTF labelRect(String string, float width, float height, Paint.Align alignment, Typeface name, int maxSize)
	{
		LabelTTF l = new LabelTTF();

		l.initWithRect(string, width, height, alignment, name, maxSize, null);

		return l;
	}

	public static LabelTTF labelRect(String string, float width, float height, Paint.Align alignment, String name, int maxSize)
	{
		LabelTTF l = new LabelTTF();

		l.initWithRect(string, width, height, alignment, CCFontCache.sharedFontCache().addFont(name), maxSize, null);

		return l;
	}

	public static LabelTTF labelRect(String string, float width, float height, Paint.Align alignment, String name, int maxSize, CCTypes.ccColor3B outlineColor)
	{
		LabelTTF l = new LabelTTF();

		l.initWithRect(string, width, height, alignment, CCFontCache.sharedFontCache().addFont(name), maxSize, outlineColor);

		return l;
	}

	public void initWithString(String string, float width, Paint.Align alignment, String name, int size, CCTypes.ccColor3B outlineColor)
	{
		Typeface typeface = CCFontCache.sharedFontCache().addFont(name);
		initWithString(string, width, alignment, typeface, size, outlineColor);
	}

	public void initWithRect(String string, float width, float height, Paint.Align alignment, Typeface typeface, int size, CCTypes.ccColor3B outlineColor)
	{
		TextPaint p = new TextPaint();
		Layout.Alignment al;
		if (alignment == Paint.Align.LEFT) {
			al = Layout.Alignment.ALIGN_NORMAL;
		} else if (alignment == Paint.Align.RIGHT) {
			al = Layout.Alignment.ALIGN_OPPOSITE;
		} else {
			al = Layout.Alignment.ALIGN_CENTER;
		}

		// Outline copies get 4 pixels of extra height for the offset draws.
		int outlineSpace = isOutline_ ? 4 : 0;
		p.setAntiAlias(true);
		p.setTypeface(typeface);
		// Layout works in pixels, so sizes are multiplied by the content scale factor here and dim
		// is divided back to points below.
		p.setTextSize(size * CCMacros.CC_CONTENT_SCALE_FACTOR());
		// A width of zero or less means the label is as wide as the text on one line at the
		// largest size, with 2 pixels to spare.
		float correctedWidth = width <= 0 ? p.measureText(string) + 2f : width * CCMacros.CC_CONTENT_SCALE_FACTOR();

		// This starting value is overwritten on the first pass of the do-while loop.
		float currentHeightMax = height * 2;
		CGGeometry.CGSize dim;
		// shrink the font until the text fits the given height
		do {
			// With height 40, scale factor 1 and size 20, if the layout is 50 tall the size drops
			// to 19 and the text is laid out again. This repeats until the height fits or the size
			// falls below FONT_SIZE_MINIMUM.
			p.setTextSize(size * CCMacros.CC_CONTENT_SCALE_FACTOR());
			StaticLayout layout = new StaticLayout(string, p, (int) correctedWidth, al, 1f, 0f, true);
			dim = CGGeometry.CGSizeMake(layout.getWidth() / CCMacros.CC_CONTENT_SCALE_FACTOR(),(layout.getHeight() + outlineSpace) / CCMacros.CC_CONTENT_SCALE_FACTOR());
			currentHeightMax = dim.height;
			if (currentHeightMax > height) {
				size--;
			}
		} while (currentHeightMax > height && size >= FONT_SIZE_MINIMUM);
		
		// The size is passed in unscaled points; only the measurements used the scale factor.
		initWithString(string, dim, alignment, typeface, size);

		if (outlineColor != null) {
			outlineLabel_ = new LabelTTF();
			outlineLabel_.isOutline_ = true;
			outlineLabel_.initWithString(string, dim, alignment, typeface, size);
			outlineLabel_.setColor(outlineColor);
			// The 1-pixel outline shift is converted to points, so it stays one pixel at any scale
			// factor.
			outlineLabel_.setPosition(dim.width/2 + 1/CCMacros.CC_CONTENT_SCALE_FACTOR(), dim.height/2 - 1/CCMacros.CC_CONTENT_SCALE_FACTOR());
			addChild(outlineLabel_, -1);
		}
	}

	public void initWithString(String string, float width, Paint.Align alignment, Typeface name, int size, CCTypes.ccColor3B outlineColor)
	{
		TextPaint p = new TextPaint();
		p.setTextSize(size);
		p.setAntiAlias(true);
		p.setTypeface(name);
		Layout.Alignment al;
		if (alignment == Paint.Align.LEFT) {
			al = Layout.Alignment.ALIGN_NORMAL;
		} else if (alignment == Paint.Align.RIGHT) {
			al = Layout.Alignment.ALIGN_OPPOSITE;
		} else {
			al = Layout.Alignment.ALIGN_CENTER;
		}
		StaticLayout layout = new StaticLayout(string, new TextPaint(p), (int) width, al, 1f, 0f, true);
		// Width is the smaller of the single-line text width plus 4 (plus 4 more when outlined)
		// and the wrap width. With width 200 and text measuring 80 on a plain label, the width is
		// 84.
		CGGeometry.CGSize dim = CGGeometry.CGSizeMake(Math.min(p.measureText(string) + 4f + ((isOutline_) ? 4 : 0), layout.getWidth()), layout.getHeight() + ((isOutline_) ? 4 : 0));
		initWithString(string, dim, alignment, name, size);

		if (outlineColor != null) {
			outlineLabel_ = new LabelTTF();
			outlineLabel_.isOutline_ = true;
			outlineLabel_.initWithString(string, dim, alignment, name, size);
			outlineLabel_.setColor(outlineColor);
			// Unlike initWithRect, this places the outline 1 to the left and puts its centre half
			// a text height below the top, minus 1.
			outlineLabel_.setPosition(dim.width/2 - 1, dim.height - layout.getHeight()/2f - 1);
			addChild(outlineLabel_, -1);
		}
	}

	public void setOpacity(int anOpacity) {
		super.setOpacity(anOpacity);

		ArrayList<CCNode> childs = children();
		int n = childs.size();
		for (int i = 0; i < n; i++)
		{
			if (childs.get(i) instanceof CCProtocols.CCRGBAProtocol)
				((CCProtocols.CCRGBAProtocol) childs.get(i)).setOpacity(anOpacity);
		}
	}

	public void setEnableOutline(boolean enable)
	{
		outlineLabel_.setVisible(enable);
	}

	public void setString(String string)
	{
		if (!isOutline_) {
			// A plain label updates itself and then its outline copy, so the two always show the
			// same text.
			super.setString(string);

			if (outlineLabel_ != null) {
				outlineLabel_.setString(string);
			}
		} else {
			string_ = string;

			CCTexture2D tex = new CCTexture2D();
			setTexture(tex);
			Paint p = new Paint();
			p.setTextSize(fontSize_);
			p.setAntiAlias(true);
			p.setTypeface(fontName_);

			Layout.Alignment al;
			if (alignment_ == Paint.Align.LEFT) {
				al = Layout.Alignment.ALIGN_NORMAL;
			} else if (alignment_ == Paint.Align.RIGHT) {
				al = Layout.Alignment.ALIGN_OPPOSITE;
			} else {
				al = Layout.Alignment.ALIGN_CENTER;
			}
			// The wrap width is the single-line width when no dimensions were set; otherwise it is
			// the full set width.
			StaticLayout layout = new StaticLayout(string, new TextPaint(p), (int)((dimensions_.width == 0) ? p.measureText(string) : dimensions_.width), al, 1f, 0f, true);
			CGGeometry.CGSize dim = CGGeometry.CGSizeMake(Math.max(layout.getWidth()+4, dimensions_.width), layout.getHeight()+4);
			int width = (int)dim.width;
			if (width != 1 && ((width - 1) & width) != 0) {
				// round up to the next power of two
				int i;
				for (i = 1; i < width; i *= 2) {}
				width = i;
			}
			int height = (int)dim.height;
			int minH = (int)(p.descent() + Math.abs(p.ascent()));
			if (height < minH) height = minH;

			if (height != 1 && ((height - 1) & height) != 0) {
				int i;
				for (i = 1; i < height; i *= 2) {}
				height = i;
			}
			Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
			b.eraseColor(0);

			Rect r = new Rect();
			p.getTextBounds(string_, 0, string_.length(), r);

			Canvas c = new Canvas(b);
			// After the 2-pixel shift the draws land at (2,0), (3,0), (4,0), (2,1), (4,1), (2,2),
			// (3,2) and (4,2), the ring around (3,1).
			c.translate(2, 0);
			layout.draw(c);
			c.translate(1, 0);
			layout.draw(c);
			c.translate(1, 0);
			layout.draw(c);
			c.translate(-2, 1);
			layout.draw(c);
			c.translate(2, 0);
			layout.draw(c);
			c.translate(-2, 1);
			layout.draw(c);
			c.translate(1, 0);
			layout.draw(c);
			c.translate(1, 0);
			layout.draw(c);

			// The texture has power-of-two pixel size but dim as its content size, and that
			// content size sets the visible rect.
			tex.initWithData(b, CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_A8, width, height, dim);
			CGGeometry.CGSize size = tex.contentSize();
			setTextureRect(CGGeometry.CGRectMake(0, 0, size.width, size.height));
		}
	}
}
