// Stand-in for the game engine: a list of sprite frames played by CCAnimate.
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

import java.util.ArrayList;

public class CCAnimation extends NSObject {
	protected ArrayList<CCSpriteFrame> frames_ = new ArrayList<CCSpriteFrame>();
	protected float delay_;

	public static <T extends CCAnimation> T animationWithFrames(Class<T> cls, ArrayList<CCSpriteFrame> frames) {
		return animationWithFrames(cls, frames, 0);
	}

	public static <T extends CCAnimation> T animationWithFrames(Class<T> cls, ArrayList<CCSpriteFrame> frames, float delay) {
		T a = alloc(cls);
		a.initWithFrames(frames, delay);
		return a;
	}

	public void initWithFrames(ArrayList<CCSpriteFrame> frames, float delay) {
		frames_ = new ArrayList<CCSpriteFrame>(frames);
		delay_ = delay;
	}

	public ArrayList<CCSpriteFrame> frames() {
		return frames_;
	}

	public float delay() {
		return delay_;
	}
}
