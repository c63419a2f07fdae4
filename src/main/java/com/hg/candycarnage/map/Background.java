/*
 * Empty cocos2d node whose init only runs the base CCNode initialization.
 */
package com.hg.candycarnage.map;

import com.hg.android.cocos2d.CCNode;

public class Background extends CCNode {


	public static final int Z_VALUE_SKY = 0;
	
	
	@Override
	public void init() {
		super.init();
	}
}
