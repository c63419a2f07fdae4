// Stand-in for the game engine: the View the director draws into and takes touches from.
package com.hg.android.cocos2d;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.hg.android.cocos2d.support.UITouch;

/**
 * A plain View repainted through invalidate(), whereas the engine's view is an OpenGL surface.
 */
public class CCGLSurfaceView extends View {
	private final SparseArray<UITouch> touches_ = new SparseArray<UITouch>();

	public CCGLSurfaceView(Context context) {
		super(context);
		setFocusable(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CCDirector.sharedDirector().drawScene(canvas);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		CCTouchDispatcher d = CCTouchDispatcher.sharedDispatcher();
		int action = e.getActionMasked(), index = e.getActionIndex(), id = e.getPointerId(index);
		UITouch t;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			cancelAll(d); // touches left over from a lost gesture
			// fall through
		case MotionEvent.ACTION_POINTER_DOWN:
			if (touches_.size() > 0 && !d.isMultipleTouchEnabled())
				break;
			t = new UITouch(id, e.getX(index), e.getY(index));
			touches_.put(id, t);
			d.touchBegan(t);
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < e.getPointerCount(); i++) {
				t = touches_.get(e.getPointerId(i));
				if (t != null) {
					t.setLocation(e.getX(i), e.getY(i));
					d.touchMoved(t);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			t = touches_.get(id);
			if (t != null) {
				touches_.remove(id);
				t.setLocation(e.getX(index), e.getY(index));
				d.touchEnded(t);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelAll(d);
			break;
		default:
			break;
		}
		return true;
	}

	private void cancelAll(CCTouchDispatcher d) {
		for (int i = 0; i < touches_.size(); i++)
			d.touchCancelled(touches_.valueAt(i));
		touches_.clear();
	}
}
