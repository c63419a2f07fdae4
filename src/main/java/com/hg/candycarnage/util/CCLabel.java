/*
 * Label that sizes itself from an Android StaticLayout and can add a coloured copy of itself as a
 * child drawn behind it at z -1, to act as an outline. The copy is flagged isOutline before init,
 * which adds 4 pixels of margin to measured sizes. The flag also makes its setString render the
 * text eight times at 1-pixel offsets into an alpha-only, power-of-two bitmap, which thickens the
 * glyphs. setOpacity forwards the opacity to children so that the outline fades with the label.
 * matchString finds a font size that fits a box by stepping down one size at a time.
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
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCProtocols;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTypes;

import java.util.ArrayList;

public class CCLabel extends CCLabelTTF {

	/* outline */
	boolean isOutline;

	public void initWithString(String string, float width, Paint.Align alignment, Typeface name, int size)
	{
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setTextSize(size);
		p.setTypeface(name);
		// Text wraps at the given width, centred, with spacing multiplier 1 and no extra spacing.
		StaticLayout layout = new StaticLayout(string, new TextPaint(p), (int) width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
		// Width is the larger of the layout width plus outline margin and the requested width.
		// With width 100 on an outline copy, this gives 104 by layout height plus 4.
		CGGeometry.CGSize dim = CGGeometry.CGSizeMake(Math.max(layout.getWidth() + (isOutline ? 4 : 0), width), layout.getHeight() + (isOutline ? 4 : 0));
		initWithString(string, dim, alignment, name, size);
	}

	public static CCLabel labelWithString(String string, float width, Paint.Align alignment, Typeface name, int size)
	{
		CCLabel l = new CCLabel();

		l.initWithString(string, width, alignment, name, size);

		return l;
	}

	public static CCLabel labelWithString(String string, float width, Paint.Align alignment, Typeface name, int size, boolean outlined, CCTypes.ccColor3B outColor)
	{
		CCLabel l = new CCLabel();

		l.initWithString(string, width, alignment, name, size);

		if (outlined) {
			CCLabel outline = new CCLabel();
			outline.isOutline = true;
			outline.initWithString(string, width, alignment, name, size);
			outline.setColor(outColor);
			// The outline is centred on the main label's content and shifted 1 point right and 1
			// point down, so it shows as a drop-offset rim.
			outline.setPosition(l.contentSize().width/2 + 1, l.contentSize().height/2 - 1);
			// z -1 draws the outline behind the main text, which stays on top.
			l.addChild(outline, -1);
		}
		return l;
	}

	public static CCLabel labelWithString(String string, CGGeometry.CGSize contentSize, Paint.Align alignment, Typeface name, int size)
	{
		CCLabel l = new CCLabel();
		l.initWithString(string, contentSize, alignment, name, size);
		return l;
	}

	public static CCLabel labelWithString(String string, CGGeometry.CGSize contentSize, Paint.Align alignment, Typeface name, int size, boolean outlined, CCTypes.ccColor3B outColor)
	{
		CCLabel l = new CCLabel();
		l.initWithString(string, contentSize, alignment, name, size);

		if (outlined) {
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setTextSize(size);
			p.setTypeface(name);
			// This layout serves only to find the text height for placing the outline vertically.
			StaticLayout layout = new StaticLayout(string, new TextPaint(p), (int) contentSize.width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);

			CCLabel outline = new CCLabel();
			outline.isOutline = true;
			outline.initWithString(string, contentSize, alignment, name, size);
			outline.setColor(outColor);
			// The outline's centre is put half a text height below the top of contentSize, minus
			// 1, and half the width plus 1 across.
			outline.setPosition(contentSize.width/2f + 1, contentSize.height - layout.getHeight()/2f - 1);
			l.addChild(outline, -1);
		}
		return l;
	}


	public void setOpacity(int anOpacity) {
		super.setOpacity(anOpacity);

		// Opacity is forwarded only to children that take RGBA, which includes the outline copy.
		ArrayList<CCNode> childs = children();
		int n = childs.size();
		for (int i = 0; i < n; i++)
		{
			if (childs.get(i) instanceof CCProtocols.CCRGBAProtocol)
				((CCProtocols.CCRGBAProtocol) childs.get(i)).setOpacity(anOpacity);
		}
	}

	public static CCLabel labelWithString(String string, Typeface name, int size)
	{
		CCLabel l = new CCLabel();
		l.initWithString(string, name, size);
		return l;
	}

	public static CCLabel labelWithString(String string, Typeface name, int size, boolean outlined, CCTypes.ccColor3B outColor)
	{
		CCLabel l = new CCLabel();
		l.initWithString(string, name, size);

		if (outlined) {
			CCLabel outline = new CCLabel();
			outline.isOutline = true;
			outline.initWithString(string, name, size);
			outline.setColor(outColor);
			outline.setPosition(l.contentSize().width/2 + 1, l.contentSize().height/2 - 1);
			l.addChild(outline, -1);
		}
		return l;
	}

	public static CCLabel labelWithString(String string, Typeface name, int startSize, CGGeometry.CGSize dim)
	{
		// The label is created at the largest size from startSize down whose wrapped text fits
		// dim.
		int size = matchString(string, (int)dim.width, (int)dim.height, startSize, name);
		CCLabel l = new CCLabel();
		l.initWithString(string, name, size);
		return l;
	}

	/**
	 * Recursive: lays the text out at startSize with wrap width maxW and returns that size if it
	 * fits, otherwise retries one size smaller. Each step adds a recursion level, and nothing
	 * stops the descent at a minimum size.
	 */
	public static int matchString(String string, int maxW, int maxH, int startSize, Typeface fontname)
	{
		int endSize = startSize;
		TextPaint p = new TextPaint();
		p.setAntiAlias(true);
		p.setTextSize(endSize);
		p.setTypeface(fontname);
		StaticLayout layout = new StaticLayout(string, p, maxW, Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
		CGGeometry.CGSize dim = CGGeometry.CGSizeMake(layout.getWidth(), layout.getHeight());
		if (dim.width > maxW || dim.height > maxH) {
			endSize--;
			endSize = matchString(string, maxW, maxH, endSize, fontname);
		}
		return endSize;
	}

	@Override
	public void dealloc() {
		// Children are removed with cleanup first, so the outline copy is released along with the
		// label.
		removeAllChildrenWithCleanup(true);
		super.dealloc();
	}

	/* replace string func */
	public void setString(String string)
	{
		if (!isOutline) {
			super.setString(string);
		} else {
			string_ = string;

			CCTexture2D tex = new CCTexture2D();
			setTexture(tex);
			Paint p = new Paint();
			p.setTextSize(fontSize_);
			p.setAntiAlias(true);
			p.setTypeface(fontName_);
			// Wrap width is the single-line text width when no dimensions were set; otherwise it
			// is the set width minus the 4-pixel margin, which the next line adds back.
			StaticLayout layout = new StaticLayout(string, new TextPaint(p), (int)((dimensions_.width == 0) ? p.measureText(string) : dimensions_.width-4), Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
			CGGeometry.CGSize dim = CGGeometry.CGSizeMake(Math.max(layout.getWidth()+4, dimensions_.width), layout.getHeight()+4);
			int width = (int)dim.width;
			// A number AND itself minus one is zero only for powers of two; other widths round up,
			// so 104 becomes 128.
			if (width != 1 && ((width - 1) & width) != 0) {
				// round up to the next power of two
				int i;
				for (i = 1; i < width; i *= 2) {}
				width = i;
			}
			int height = (int)dim.height;
			// Height is raised to at least ascent plus descent, so one line of text always fits.
			int minH = (int)(p.descent() + Math.abs(p.ascent()));
			if (height < minH) height = minH;

			if (height != 1 && ((height - 1) & height) != 0) {
				int i;
				for (i = 1; i < height; i *= 2) {}
				height = i;
			}
			// The bitmap keeps only alpha coverage and is cleared to fully transparent before
			// drawing.
			Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
			b.eraseColor(0);

			Rect r = new Rect();
			p.getTextBounds(string_, 0, string_.length(), r);

			Canvas c = new Canvas(b);

			Layout.Alignment al;
			if (alignment_ == Paint.Align.LEFT) al = Layout.Alignment.ALIGN_NORMAL;
			else if (alignment_ == Paint.Align.RIGHT) al = Layout.Alignment.ALIGN_OPPOSITE;
			else al = Layout.Alignment.ALIGN_CENTER;

			// The layout is rebuilt with the label's own alignment at the width the first layout
			// settled on.
			layout = new StaticLayout(string_, new TextPaint(p), layout.getWidth(), al, 1.0f, 0.0f, true);
			// The eight draws land at offsets (0,0), (1,0), (2,0), (0,1), (2,1), (0,2), (1,2) and
			// (2,2), the ring around (1,1). This makes each glyph about 2 pixels wider and taller.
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

			// The texture holds the power-of-two bitmap but is given dim as its content size, and
			// the texture rect is then set from that content size.
			tex.initWithData(b, CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_A8, width, height, dim);
			CGGeometry.CGSize size = tex.contentSize();
			setTextureRect(CGGeometry.CGRectMake(0, 0, size.width, size.height));
		}
	}
}
