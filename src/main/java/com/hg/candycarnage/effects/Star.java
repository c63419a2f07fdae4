/*
 * A swipe star sprite. Construction builds a six-frame blinking animation. startActions loops that
 * animation while shrinking the star to zero over StarEffect.DISAPPEAR_TIME. After that it runs
 * the caller's callback, normally one that calls reset to detach the star.
 */
package com.hg.candycarnage.effects;

import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.util.ArrayList;

/**
 * This class is used for modeling single stars.
 */
public class Star extends CCSprite {

    private CCAnimation animationBlinkingStar;

    private CCScaleTo actionScaleTo;

    public Star() {
        super.init();
        setScale(1.5f);
        createActions();
    }

    /**
     * creates the needed actions after creating an instance
     */
    private void createActions() {
        // === animation ===
        ArrayList<CCSpriteFrame> starFrames = new ArrayList<CCSpriteFrame>();

        // Loads frames 0 to 5 inclusive from the shared cache, so those six names must already be
        // registered there.
        for (int i = 0; i <= 5; i++) {
            CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("swipe_star_" + i + ".png");
            starFrames.add(frame);
        }

        animationBlinkingStar = CCAnimation.animationWithFrames(CCAnimation.class, starFrames, 0.2f);
    }

    public void startActions(CCCallFunc callFunc) {
        // The blink repeats forever and stops only when the cleanup in reset removes the sprite's
        // actions.
        runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, CCAnimate.actionWithDuration(CCAnimate.class, 1f, animationBlinkingStar, false)));

        actionScaleTo = CCScaleTo.actionWithDuration(CCScaleTo.class, StarEffect.DISAPPEAR_TIME, 0f);

        // The callback runs only after the scale reaches zero, so the star has vanished before it
        // is removed.
        CCSequence seq = CCSequence.actions(actionScaleTo, callFunc);
        runAction(seq);
    }

    /**
     * used to remove it from parent and clean up
     */
    public void reset() {
        removeFromParentAndCleanup(true);
    }
}
