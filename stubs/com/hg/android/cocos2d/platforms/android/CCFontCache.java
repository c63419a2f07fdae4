// Stand-in for the game engine: typefaces loaded from the assets, cached by path.
package com.hg.android.cocos2d.platforms.android;

import android.graphics.Typeface;

import com.hg.android.CoreGraphics.ResHandler;

import java.util.HashMap;

public class CCFontCache {
	private static final CCFontCache shared = new CCFontCache();
	private final HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

	public static CCFontCache sharedFontCache() {
		return shared;
	}

	/** The typeface in the asset at that path; Typeface.DEFAULT when it cannot be loaded. */
	public synchronized Typeface addFont(String assetPath) {
		Typeface t = fonts.get(assetPath);
		if (t == null) {
			try {
				t = Typeface.createFromAsset(ResHandler.getContext().getAssets(), assetPath);
			} catch (RuntimeException e) {
				t = Typeface.DEFAULT;
			}
			fonts.put(assetPath, t);
		}
		return t;
	}
}
