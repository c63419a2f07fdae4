// Stand-in for the game engine: macros.
package com.hg.android.cocos2d;

public class CCMacros {
	public static float CC_CONTENT_SCALE_FACTOR() {
		// Always 1 here, unlike cocos2d, where it follows the director's content scale factor.
		return 1;
	}
}
