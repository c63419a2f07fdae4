// Stand-in for the game engine: protocols.
package com.hg.android.cocos2d;

public class CCProtocols {
	/**
	 * Only setOpacity here; cocos2d's protocol also has colour and opacity getters.
	 */
	public interface CCRGBAProtocol {
		void setOpacity(int opacity);
	}
}
