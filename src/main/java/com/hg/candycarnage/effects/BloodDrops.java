/*
 * A short-lived blood sprite. It shows one of six random splatter frames at 1.5x scale, then fades
 * out while rotating. The caller's callback runs once the rotation ends. The static counter rises
 * on construction and falls on finalization.
 */
package com.hg.candycarnage.effects;

import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCRotateBy;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCSprite;
import com.hg.candycarnage.util.Util;

/**
 * This class is used for modeling single blood drops.
 */
public class BloodDrops extends CCSprite {

    public static int instances = 0;

    @Override
    protected void finalize() throws Throwable {
        instances--;
        super.finalize();
    }

    public BloodDrops() {
        super.init();
        instances++;
        initWithSpriteFrameName("splatter_blood_" + Util.rand.nextInt(6) + ".png");
        setScale(1.5f);
    }

    public void startActions(CCCallFunc callFunc) {
        // Rotation and fade share DISAPPEAR_TIME, so the callback fires just as the drop has fully
        // faded.
        CCRotateBy rotate = CCRotateBy.actionWithDuration(CCRotateBy.class, BloodEffect.DISAPPEAR_TIME, Util.rand.nextInt(360));
        runAction(CCFadeOut.actionWithDuration(CCFadeOut.class, BloodEffect.DISAPPEAR_TIME));
        CCSequence seq = CCSequence.actions(rotate, callFunc);
        runAction(seq);
    }

    public void reset() {
        removeFromParentAndCleanup(true);
    }
}
