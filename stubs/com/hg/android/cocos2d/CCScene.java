// Stand-in for the game engine: the root node of a screen.
package com.hg.android.cocos2d;

/**
 * Extends CCLayer here, so it can take touches; in cocos2d a scene is a plain CCNode.
 */
public class CCScene extends CCLayer {
	public CCScene() {
	}
}
