// Stand-in for the game engine: a texture is an Android Bitmap with its content size.
package com.hg.android.cocos2d;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;

import java.io.InputStream;
import java.util.HashMap;

public class CCTexture2D {
	public enum Texture2DPixelFormat {
		kTexture2DPixelFormat_RGBA8888,
		/** alpha only: drawn in the sprite's colour */
		kTexture2DPixelFormat_A8,
	}

	private static final HashMap<String, CCTexture2D> cache = new HashMap<String, CCTexture2D>();

	private Bitmap bitmap_;
	private Texture2DPixelFormat format_ = Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888;
	private final CGSize size_ = new CGSize();

	public CCTexture2D() {
	}

	public void initWithData(Bitmap data, Texture2DPixelFormat format, int width, int height, CGSize contentSize) {
		// Width and height are ignored and the bitmap keeps its own size, while cocos2d takes them
		// as pixel size.
		bitmap_ = data;
		format_ = format;
		size_.set(contentSize);
	}

	/** The PNG at that asset path, loaded once; null when it cannot be read. Thread-safe. */
	public static CCTexture2D textureWithFile(String path) {
		synchronized (cache) {
			if (cache.containsKey(path))
				return cache.get(path);
			CCTexture2D tex = null;
			try (InputStream in = ResHandler.getContext().getAssets().open(path)) {
				Bitmap b = BitmapFactory.decodeStream(in);
				if (b != null) {
					tex = new CCTexture2D();
					tex.initWithData(b, Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888, b.getWidth(), b.getHeight(),
							new CGSize(b.getWidth(), b.getHeight()));
				}
			} catch (Exception e) {
				android.util.Log.w("CCTexture2D", "cannot load " + path);
			}
			cache.put(path, tex);
			return tex;
		}
	}

	public Bitmap bitmap() {
		return bitmap_;
	}

	public Texture2DPixelFormat pixelFormat() {
		return format_;
	}

	public CGSize contentSize() {
		return size_;
	}
}
