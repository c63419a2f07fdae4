/*
 * Static helpers for a cocos2d scene: screen size and scale factors read once from the director,
 * world-space bounds of nodes for overlap and point tests, and vibration that is gated by a
 * setting. The static fields are filled the first time the class is used, so the director's window
 * size and MainActivity.instance must already be available by then.
 */
package com.hg.candycarnage.util;

import android.app.Service;
import android.os.Vibrator;

import com.google.ads.AdSize;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.candycarnage.MainActivity;

import java.util.Random;

import static com.hg.android.CoreGraphics.CGGeometry.CGRectContainsPoint;

public class Util extends Object{
	public static float width = CCDirector.sharedDirector().winSize().width;
	public static float height = CCDirector.sharedDirector().winSize().height;
	/**
	 * These are ratios of the real window to a reference size of 569.4 by 320, so a window 1138.8
	 * wide gives a scaleRateX of 2.0.
	 */
	public static float scaleRateX = width / 569.4f;
	public static float scaleRateY = height / 320.0f;
	public static Random rand = new Random();
	
	private static Vibrator vibrator = (Vibrator)MainActivity.instance.getSystemService(Service.VIBRATOR_SERVICE);
	
	private static CGRect utilRect = new CGRect();
	
	private static CGRect rect1 = new CGRect();
	private static CGRect rect2 = new CGRect();
	
	public static boolean checkCollision(CCNode o1, CCNode o2){
		// The copies are needed because getCGRectFromCCSprite returns the shared utilRect, so the
		// second call would overwrite the first rectangle.
		rect1.set(getCGRectFromCCSprite(o1));
		rect2.set(getCGRectFromCCSprite(o2));
		return CGGeometry.CGRectIntersectsRect(rect1, rect2);
	}
	
	public static float getPlaceForPrincessesLabel(){
		return width - AdSize.BANNER.getWidth() - 42;
	}
	
	public static boolean isPointInRect(CCNode sprite, CGPoint where) {
		utilRect.set(getCGRectFromCCSprite(sprite));
		return CGRectContainsPoint(utilRect, where);
	}

	public static CGRect getCGRectFromCCSprite(CCNode sprite){
		CGPoint point = sprite.convertToWorldSpace(CGGeometry.CGPointZero);
		utilRect.set(point.x, point.y, sprite.contentSize().width * sprite.scale(), sprite.contentSize().height * sprite.scale());
		return (utilRect);
	}
	
	public static void vibrate(long time){
		if(MainActivity.vibra){
			vibrator.vibrate(time);
		}
	}
 }
