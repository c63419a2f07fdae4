/*
 * Bursts a princess into flying blood. splatterForPrincess places four randomly scaled splatter
 * sprites and one random head sprite at her position. Each sprite jumps, spins and fades over 1.5
 * seconds, and its scheduled remove call then detaches it. The method also tells the meat grinder
 * to add blood at the princess's height. The static counter rises in init and falls on
 * finalization.
 */
package com.hg.candycarnage.effects;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCJumpBy;
import com.hg.android.cocos2d.CCActionInterval.CCRotateBy;
import com.hg.android.cocos2d.CCSprite;
import com.hg.candycarnage.objects.Princess;
import com.hg.candycarnage.scenes.GameScene;
import com.hg.candycarnage.util.Util;

public class SplatterEffect extends CCSprite {

    private static final int BLOODDROPSAMOUNT_ON_PRINCESS = 4;
    
    public static int instances = 0;

    @Override
    protected void finalize() throws Throwable {
        instances--;
        super.finalize();
    }

    @Override
    public void init() {
        instances++;
        super.init();
    }

    public static void splatterForPrincess(Princess p) {

        for (int i = 0; i < BLOODDROPSAMOUNT_ON_PRINCESS; i++) {
            int splatterTexture = Util.rand.nextInt(6);
            SplatterEffect blood_drop = new SplatterEffect();
            blood_drop.initWithSpriteFrameName("splatter_blood_" + splatterTexture + ".png");
            // Scale falls in [0.7, 1.5); for example, nextFloat 0.5 gives 0.7 + 0.4 = 1.1.
            float scaleRand = 0.7f + (Util.rand.nextFloat() * 0.8f);
            blood_drop.setScale(scaleRand);
            GameScene.getInstance().addChild(blood_drop, GameScene.Z_VALUE_SPLATTEREFFECT);
            // Only x gets GameScene.mapCurrentOffsetX added; y is used as it stands.
            blood_drop.setPosition(p.position.x + GameScene.mapCurrentOffsetX, p.position.y);// starting position is over princess

            startBloodActions(blood_drop);
        }

        GameScene.getInstance().meatgrinder.addBloodToMeatGrinder(p.position.y);

        // === Then spawn princess's head ===
        SplatterEffect head = new SplatterEffect();
        int splatterTexture = Util.rand.nextInt(4);
        head.initWithSpriteFrameName("splatter_head_" + splatterTexture + ".png");
        head.setPosition(p.position.x + GameScene.mapCurrentOffsetX, p.position.y);// starting position is over princess

        float offset_x;
        float offset_y;
        // The head uses the same random jump as the drops: a coin flip picks the sign, then a
        // magnitude of up to 160 horizontally and 120 vertically.
        if (Util.rand.nextFloat() > 0.5) {
            offset_x = Util.rand.nextFloat() * 160;
        } else {
            offset_x = Util.rand.nextFloat() * -160;
        }
        if (Util.rand.nextFloat() > 0.5) {
            offset_y = Util.rand.nextFloat() * 120;
        } else {
            offset_y = Util.rand.nextFloat() * -120;
        }
        CCRotateBy bloodRotate = CCRotateBy.actionWithDuration(CCRotateBy.class, 1.5f, Util.rand.nextFloat() * 360 * 1.5f);
        // One jump of height 60 lasting 1.5 seconds, ending offset_x, offset_y from the start.
        CCJumpBy bloodJump = CCJumpBy.actionWithDuration(CCJumpBy.class, 1.5f, offset_x, offset_y, 60, 1);
        CCFadeOut bloodFadeOut = CCFadeOut.actionWithDuration(CCFadeOut.class, 1.5f);
        head.runAction(bloodJump);
        head.runAction(bloodRotate);
        head.runAction(bloodFadeOut);
        // remove fires after the same 1.5 seconds as the actions, so the sprite leaves the scene
        // just as it finishes fading.
        head.schedule("remove", 1.5f);
        GameScene.getInstance().addChild(head, GameScene.Z_VALUE_SPLATTEREFFECT);
    }

    public static void splatterForGrinder(CGPoint positionFrom) {
    }

    /**
     * Gives one drop a random arc of up to 160 sideways and 120 vertically, plus a spin of up to
     * 540 degrees and a fade, all over 1.5 seconds.
     */
    private static void startBloodActions(SplatterEffect blood_drop) {
        float offset_x;
        float offset_y;
        if (Util.rand.nextFloat() > 0.5) {
            offset_x = Util.rand.nextFloat() * 160;
        } else {
            offset_x = Util.rand.nextFloat() * -160;
        }
        if (Util.rand.nextFloat() > 0.5) {
            offset_y = Util.rand.nextFloat() * 120;
        } else {
            offset_y = Util.rand.nextFloat() * -120;
        }
        CCRotateBy bloodRotate = CCRotateBy.actionWithDuration(CCRotateBy.class, 1.5f, Util.rand.nextFloat() * 360 * 1.5f);
        CCJumpBy bloodJump = CCJumpBy.actionWithDuration(CCJumpBy.class, 1.5f, offset_x, offset_y, 60, 1);
        CCFadeOut bloodFadeOut = CCFadeOut.actionWithDuration(CCFadeOut.class, 1.5f);

        blood_drop.runAction(bloodJump);
        blood_drop.runAction(bloodRotate);
        blood_drop.runAction(bloodFadeOut);
        blood_drop.schedule("remove", 1.5f);
    }

    public void remove(float dt) {
        // Unscheduling first keeps the selector from firing again on a detached sprite.
        unschedule("remove");
        removeFromParentAndCleanup(true);
    }

}
