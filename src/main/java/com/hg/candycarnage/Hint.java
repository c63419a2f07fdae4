package com.hg.candycarnage;

import com.hg.android.cocos2d.CCSprite;

/**
 * The hint pictures of the loading and help screens (frames hint_1.png .. hint_6.png, all the
 * same size).
 */
public class Hint {

	public static int differentHints = 6;

	/** @return a new sprite of hint i, 0..differentHints-1. */
	public static CCSprite getHint(int i) {
		// Frame names count from 1, so hint 0 is hint_1.png.
		return CCSprite.spriteWithSpriteFrameName("hint_" + (i + 1) + ".png");
	}
}
