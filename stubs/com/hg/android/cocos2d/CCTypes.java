// Stand-in for the game engine: colour types.
package com.hg.android.cocos2d;

/**
 * Plain holders for RGB and RGBA colour components.
 */
public class CCTypes {
	public static class ccColor3B {
		public int r, g, b;

		public ccColor3B(int r, int g, int b) {
			this.r = r;
			this.g = g;
			this.b = b;
		}
	}

	public static class ccColor4B {
		public int r, g, b, a;

		public ccColor4B(int r, int g, int b, int a) {
			this.r = r;
			this.g = g;
			this.b = b;
			this.a = a;
		}
	}
}
