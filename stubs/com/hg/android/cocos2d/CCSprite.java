// Stand-in for the game engine: a node that draws a rectangle of a texture.
package com.hg.android.cocos2d;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.cocos2d.CCTypes.ccColor3B;

public class CCSprite extends CCNode implements CCProtocols.CCRGBAProtocol {
	protected CCTexture2D texture_;
	protected final CGRect rect_ = new CGRect();
	protected CCSpriteFrame frame_;
	protected int opacity_ = 255;
	protected int colorR_ = 255, colorG_ = 255, colorB_ = 255;
	protected boolean flipX_, flipY_;
	private LightingColorFilter tint_;
	private Paint paint_;
	private final Rect src_ = new Rect();
	private final RectF dst_ = new RectF();

	public CCSprite() {
		setAnchorPoint(0.5f, 0.5f);
	}

	public static CCSprite spriteWithSpriteFrameName(String name) {
		CCSprite s = new CCSprite();
		s.initWithSpriteFrameName(name);
		return s;
	}

	public static CCSprite spriteWithSpriteFrame(CCSpriteFrame frame) {
		CCSprite s = new CCSprite();
		s.initWithSpriteFrame(frame);
		return s;
	}

	/** A sprite showing a whole PNG from the assets. */
	public static CCSprite spriteWithFile(String file) {
		// A file that cannot be loaded gives an empty sprite with zero content size here, unlike
		// cocos2d, which returns null.
		CCSprite s = new CCSprite();
		CCTexture2D tex = CCTexture2D.textureWithFile(file);
		if (tex != null)
			s.initWithSpriteFrame(new CCSpriteFrame(tex, new CGRect(0, 0, tex.contentSize().width, tex.contentSize().height)));
		return s;
	}

	public void initWithSpriteFrameName(String name) {
		initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name));
	}

	/** Shows the frame; also works on a live sprite (position, colour and children stay). */
	public void initWithSpriteFrame(CCSpriteFrame frame) {
		setDisplayFrame(frame);
	}

	public void setDisplayFrame(CCSpriteFrame frame) {
		frame_ = frame;
		texture_ = frame == null ? null : frame.texture();
		if (frame == null)
			setTextureRect(new CGRect());
		else
			setTextureRect(frame.rect());
	}

	public CCSpriteFrame displayedFrame() {
		return frame_;
	}

	public void setTexture(CCTexture2D texture) {
		texture_ = texture;
	}

	public CCTexture2D texture() {
		return texture_;
	}

	/** The texture's rectangle to show (pixels, top-left origin); it sets the content size. */
	public void setTextureRect(CGRect rect) {
		rect_.set(rect);
		setContentSize(rect.size.width, rect.size.height);
	}

	public int opacity() {
		return opacity_;
	}

	/** Applies to this sprite only, not to its children. */
	public void setOpacity(int opacity) {
		opacity_ = opacity;
	}

	public void setColor(ccColor3B color) {
		setColor(color.r, color.g, color.b);
	}

	public void setColor(int r, int g, int b) {
		colorR_ = r;
		colorG_ = g;
		colorB_ = b;
		tint_ = r == 255 && g == 255 && b == 255 ? null : new LightingColorFilter(Color.rgb(r, g, b), 0);
	}

	public void setFlipX(boolean flip) {
		flipX_ = flip;
	}

	public void setFlipY(boolean flip) {
		flipY_ = flip;
	}

	@Override
	public void draw(Canvas canvas) {
		if (texture_ == null || texture_.bitmap() == null || opacity_ <= 0)
			return;
		float w = contentSize_.width, h = contentSize_.height;
		if (w <= 0 || h <= 0)
			return;
		if (paint_ == null)
			paint_ = new Paint(Paint.FILTER_BITMAP_FLAG);
		if (texture_.pixelFormat() == CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_A8) {
			// an alpha-only bitmap is drawn in the paint's colour
			paint_.setColorFilter(null);
			paint_.setColor(Color.argb(opacity_, colorR_, colorG_, colorB_));
		} else {
			paint_.setColor(Color.argb(opacity_, 255, 255, 255));
			paint_.setColorFilter(tint_);
		}
		src_.set(Math.round(rect_.origin.x), Math.round(rect_.origin.y),
				Math.round(rect_.origin.x + rect_.size.width), Math.round(rect_.origin.y + rect_.size.height));
		dst_.set(0, 0, w, h);
		canvas.save();
		// local space is y up: flip back so the image stands upright (unless flipped)
		canvas.translate(flipX_ ? w : 0, flipY_ ? 0 : h);
		canvas.scale(flipX_ ? -1 : 1, flipY_ ? 1 : -1);
		canvas.drawBitmap(texture_.bitmap(), src_, dst_, paint_);
		canvas.restore();
	}
}
