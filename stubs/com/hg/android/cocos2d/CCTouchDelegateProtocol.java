// Stand-in for the game engine: touch delegate interfaces.
package com.hg.android.cocos2d;

import com.hg.android.cocos2d.support.UITouch;

public class CCTouchDelegateProtocol {
	public interface CCTargetedTouchDelegate {
		boolean ccTouchBegan(UITouch touch);

		void ccTouchMoved(UITouch touch);

		void ccTouchEnded(UITouch touch);

		void ccTouchCancelled(UITouch touch);
	}
}
