// Stand-in for the game engine: one finger on the screen (view coordinates, top-left origin).
package com.hg.android.cocos2d.support;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

public class UITouch {
	private final int id_;
	private float x_, y_;

	public UITouch(int id, float x, float y) {
		id_ = id;
		x_ = x;
		y_ = y;
	}

	public int id() {
		return id_;
	}

	public void setLocation(float x, float y) {
		x_ = x;
		y_ = y;
	}

	/** A new point each call, top-left origin (convert with CCDirector.convertToGL). */
	public CGPoint locationInView() {
		return new CGPoint(x_, y_);
	}
}
