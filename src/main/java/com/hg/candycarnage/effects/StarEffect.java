/*
 * Spawns stars along a finger wipe, acting only on event code 1. Stars appear when the touch has
 * moved more than 10 points on either axis since the last code-1 event and the meat grinder is not
 * touched. In that case showStars scatters two or three stars around the point. The last wipe
 * position is stored on every code-1 event, whether or not stars were shown.
 */
package com.hg.candycarnage.effects;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCSprite;
import com.hg.candycarnage.scenes.GameScene;
import com.hg.candycarnage.util.Util;

public class StarEffect {

    public static final int MIN_STARS_ON_TRIGGER = 2;
    public static final int MAX_STARS_ON_TRIGGER = 3;
    public static final int SPAWN_AREA_SIZE = 20;
    public static final float DISAPPEAR_TIME = 0.2f;
    public static final int MIN_TOUCH_DISTANCE_TO_TRIGGER_EFFECT = 10;
    public static final int DIFFERENCE_Y = 25;
    
    private static float lastWipeX, lastWipeY;
    private static int iter = 0;
    
    public static void handleWipeEffect(CGPoint point, int eventCode) {
        switch (eventCode) {
        
            case 1:
                // lastWipeX and lastWipeY start at 0, so the first code-1 event away from the
                // origin triggers stars.
                float diffX = Math.abs(lastWipeX - point.x);
                float diffY = Math.abs(lastWipeY - point.y);
                if ((diffX > MIN_TOUCH_DISTANCE_TO_TRIGGER_EFFECT || diffY > MIN_TOUCH_DISTANCE_TO_TRIGGER_EFFECT)
                        && !GameScene.touchedMeatgrinder) {
                    showStars(point.x, point.y);
                }
                lastWipeX = point.x;
                lastWipeY = point.y;
                break;
        }
    }
    
    private static void showStars(float x, float y) {
        // From MIN to MAX stars, both included.
        int starsPerTrigger = Util.rand.nextInt(MAX_STARS_ON_TRIGGER - MIN_STARS_ON_TRIGGER + 1) + MIN_STARS_ON_TRIGGER;
        for (int i = 0; i < starsPerTrigger; i++) {
            Star star = new Star();
            setRandomPosition(star, x, y);
            
            // CCCallFunc is used for removing the sprite when scaling is finished
            CCCallFunc callFunc = CCCallFunc.actionWithTarget(CCCallFunc.class, star, "reset");
            star.startActions(callFunc);
            // iter keeps rising, so each new star draws above all earlier ones.
            GameScene.getInstance().addChild(star, ++iter + GameScene.Z_VALUE_WIPEEFFECT);
        }
    }

    private static void setRandomPosition(CCSprite sprite, float x, float y) {
        // Halving the area centers the scatter: offsets run from -10 to +9 on each axis.
        float randX = x - StarEffect.SPAWN_AREA_SIZE / 2 + Util.rand.nextInt(StarEffect.SPAWN_AREA_SIZE);
        float randY = y - StarEffect.SPAWN_AREA_SIZE / 2 + Util.rand.nextInt(StarEffect.SPAWN_AREA_SIZE);
        sprite.setPosition(randX, randY);
    }

}
