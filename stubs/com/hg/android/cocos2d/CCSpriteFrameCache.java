// Stand-in for the game engine: named sprite frames read from plist sheets in the assets.
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;

import java.util.HashMap;

public class CCSpriteFrameCache {
	private static final CCSpriteFrameCache shared = new CCSpriteFrameCache();
	private final HashMap<String, CCSpriteFrame> frames = new HashMap<String, CCSpriteFrame>();

	public static CCSpriteFrameCache sharedSpriteFrameCache() {
		return shared;
	}

	/** Adds the frames of the sheet: frames/name/frame = "{{x,y},{w,h}}" in the PNG's pixels. */
	public void addSpriteFramesWithFile(String plist, String png) {
		NSDictionary d = NSDictionary.dictionaryWithAsset(ResHandler.getContext(), plist);
		if (d == null || !(d.objectForKey("frames") instanceof NSDictionary)) {
			android.util.Log.w("CCSpriteFrameCache", "cannot read " + plist);
			return;
		}
		CCTexture2D tex = CCTexture2D.textureWithFile(png);
		NSDictionary list = (NSDictionary) d.objectForKey("frames");
		HashMap<String, CCSpriteFrame> added = new HashMap<String, CCSpriteFrame>();
		// Only each frame's rectangle is read; rotation and trim offsets, which cocos2d applies,
		// are ignored.
		for (String name : list.getKeys()) {
			String[] n = ((String) ((NSDictionary) list.objectForKey(name)).objectForKey("frame"))
					.replaceAll("[{}\\s]", "").split(",");
			CGRect r = new CGRect(Float.parseFloat(n[0]), Float.parseFloat(n[1]), Float.parseFloat(n[2]), Float.parseFloat(n[3]));
			added.put(name, new CCSpriteFrame(tex, r));
		}
		synchronized (frames) {
			frames.putAll(added);
		}
	}

	/** The frame of that name, or null. */
	public CCSpriteFrame spriteFrameByName(String name) {
		synchronized (frames) {
			return frames.get(name);
		}
	}
}
