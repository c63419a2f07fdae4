/*
 * Spawns a small burst of blood drops at a wipe point, but only while GameScene.touchedMeatgrinder
 * is set. Each drop removes itself through reset once its rotation ends. Drops are scattered near
 * the point and stacked above Z_VALUE_WIPEEFFECT in the game scene.
 */
package com.hg.candycarnage.effects;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCSprite;
import com.hg.candycarnage.scenes.GameScene;
import com.hg.candycarnage.util.Util;

public class BloodEffect {

    public static final int MIN_DROPS_ON_TRIGGER = 2;
    public static final int MAX_DROPS_ON_TRIGGER = 3;
    public static final float DISAPPEAR_TIME = 0.4f;
    public static final int SPAWN_AREA_SIZE = 20;
    
    private static int iter = 0;
    
    public static void handleWipeEffect(CGPoint point, int eventCode) {
        if (GameScene.touchedMeatgrinder) {
            showBlood(point.x, point.y);
        }
    }
    
    private static void showBlood(float x, float y) {
        // nextInt(3 - 2) is nextInt(1), which always returns 0, so each trigger yields exactly
        // MIN_DROPS_ON_TRIGGER, that is 2 drops.
        int amountblooddrops = Util.rand.nextInt(MAX_DROPS_ON_TRIGGER - MIN_DROPS_ON_TRIGGER) + MIN_DROPS_ON_TRIGGER;
        for (int i = 0 ; i < amountblooddrops ; i++) {
            BloodDrops bloodDrop = new BloodDrops();
            CCCallFunc callFunc = CCCallFunc.actionWithTarget(CCCallFunc.class, bloodDrop, "reset");
            bloodDrop.startActions(callFunc);
            setRandomPosition(bloodDrop, x, y);
            // The incrementing iter gives each new drop a higher z-order than every earlier one.
            GameScene.getInstance().addChild(bloodDrop, ++iter + GameScene.Z_VALUE_WIPEEFFECT);
        }
    }

    private static void setRandomPosition(CCSprite sprite, float x, float y) {
        // Offsets run from -20 to -1 on each axis, so drops land below and to the left of the
        // point.
        float randX = x - SPAWN_AREA_SIZE + Util.rand.nextInt(SPAWN_AREA_SIZE);
        float randY = y - SPAWN_AREA_SIZE + Util.rand.nextInt(SPAWN_AREA_SIZE);
        sprite.setPosition(randX, randY);
    }

}
