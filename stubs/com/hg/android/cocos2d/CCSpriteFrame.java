// Stand-in for the game engine: a rectangle of a texture (pixels, top-left origin).
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry.CGRect;

/**
 * Holds only texture and rectangle; cocos2d frames also carry offset, original size and rotation.
 */
public class CCSpriteFrame {
	private final CCTexture2D texture_;
	private final CGRect rect_ = new CGRect();

	public CCSpriteFrame(CCTexture2D texture, CGRect rect) {
		texture_ = texture;
		rect_.set(rect);
	}

	public CCTexture2D texture() {
		return texture_;
	}

	public CGRect rect() {
		return rect_;
	}
}
