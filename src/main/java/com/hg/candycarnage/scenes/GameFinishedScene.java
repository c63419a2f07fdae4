package com.hg.candycarnage.scenes;

import android.graphics.Paint.Align;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCFadeIn;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCLayer.CCLayerColor;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTransition.CCTransitionFade;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.CCTypes.ccColor4B;
import com.hg.candycarnage.Game;
import com.hg.candycarnage.MainActivity;
import com.hg.candycarnage.sound.Sound;
import com.hg.candycarnage.util.LabelTTF;
import com.hg.candycarnage.util.Util;

import java.util.ArrayList;

/**
 * Scene shown after the user completed all of the levels.
 * The happy part is shown first, then the sad part is run.
 *
 * High-level description:
 * - all sprites for happy and sad part are added in the init method (createHappyPart() and createSadPart())
 * - the sad part is started after the congratulation labels faded out (startSadPart())
 * - the sad girls are placed above the screen from the beginning
 * - update(..) checks the positions of children (all sprites) and a. moves the nodes according to the defined directions
 *   and b. calls showCongratsLabel() and onFinishedSadPart()
 *
 * @see LevelEndScene
 */
public class GameFinishedScene extends CCScene {
    /** Dynamically count the created instances. Can be used for debugging. */
    public static int instances = 0;

    /** Duration of the star animation attached to the girls. */
    private static final float ANIMATION_DURATION = 0.07f;

    // Tags
    /*
     * Used to identify children.
     */
    private static final int TAG_GIRL_FALLING_BACK = 0;
    private static final int TAG_GIRL_FALLING_MIDDLE = 1;
    private static final int TAG_GIRL_FALLING_FRONT = 2;
    private static final int TAG_GIRL_ASCENDING_BACK = 3;
    private static final int TAG_GIRL_ASCENDING_FRONT = 4;

    // Z-values for layering
    private static final int Z_SKY = 0;
    private static final int Z_LAND_BACK = 10;
    private static final int Z_LAND_FRONT = 20;
    private static final int Z_GIRL_FALLING_FRONT = Z_LAND_FRONT + 5;
    private static final int Z_GIRL_FALLING_MIDDLE = Z_LAND_FRONT - 5;
    private static final int Z_GIRL_FALLING_BACK = Z_LAND_BACK - 5;
    private static final int Z_GIRL_ASCENDING_BACK = Z_LAND_FRONT + 5;
    private static final int Z_GIRL_ASCENDING_FRONT = Z_GIRL_ASCENDING_BACK + 5;
    private static final int Z_LABEL = 40;
    private static final int Z_LAYER_SAD = 50;

    // movement blocking flags
    private boolean runHappyPart = false;
    private boolean runSadPart = false;
    private boolean labelCongratsShown = false;
    private CCLayer.CCLayerColor colorLayer;

    // cached nodes for reuse
    private CCSprite sky;
    private CCSprite landBack;
    private CCSprite landFront;
    private CCAnimation animation;

    /**
     * Decrements the debug instance counter when the scene is garbage-collected; init() does the
     * matching increment.
     */
    @Override
    protected void finalize() throws Throwable {
        instances--;
        super.finalize();
    }

    /**
     * Clears the sounds and pushes this scene with a fade transition.
     */
    public static void showGameFinishScene() {
        // clear sounds
        Sound.clearSounds();

        // Pushed rather than replaced, so the previous scene stays on the director stack under
        // this one.
        CCDirector.sharedDirector().pushScene(CCTransitionFade.transitionWithDuration(CCTransitionFade.class, 0.5f, GameFinishedScene.node(GameFinishedScene.class)));
    }

    /* (non-Javadoc)
     * @see com.hg.android.cocos2d.CCScene#init()
     */
    @Override
    public void init() {
        super.init();
        instances++;

        // hide ad
        MainActivity.instance.removeAd();

        // schedule update method
        scheduleUpdate();

        // reused sprites //

        // build the star animation
        ArrayList<CCSpriteFrame> list = new ArrayList<CCSpriteFrame>();
        // Seven star frames, indices 0 to 6. At 0.01 s each they add up to the 0.07 s
        // ANIMATION_DURATION used by every CCAnimate below.
        for (int i = 0; i <= 6; i++) {
            CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("endscene_stars_" + i + ".png");
            list.add(frame);
        }
        animation = CCAnimation.animationWithFrames(CCAnimation.class, list, 0.01f);

        // The sad girls start above the top of the screen, so adding them first keeps them
        // invisible until update() moves them down. createHappyPart() comes last because it sets
        // runHappyPart and starts the happy sound once every sprite exists.
        createSadPart();
        createHappyPart();
    }

    /**
     * The happy path consists of sky, land (front and back) and girls that are ascending
     * from below the screen.
     */
    private void createHappyPart() {
        // sky, land front/back //
        sky = CCSprite.spriteWithSpriteFrameName("endscene_sky_blue.png");
        // A bottom-centre anchor keeps the sky and both land layers flush with the bottom edge at
        // any screen height.
        sky.setAnchorPoint(.5f, 0);
        sky.setPosition(Util.width / 2, 0);
        addChild(sky, Z_SKY);

        landBack = CCSprite.spriteWithSpriteFrameName("endscene_land_back.png");
        landBack.setAnchorPoint(.5f, 0);
        landBack.setPosition(Util.width / 2, 0);
        addChild(landBack, Z_LAND_BACK);

        landFront = CCSprite.spriteWithSpriteFrameName("endscene_land_front.png");
        landFront.setAnchorPoint(.5f, 0);
        landFront.setPosition(Util.width / 2, 0);
        addChild(landFront, Z_LAND_FRONT);

        // girls happy (ascending from below screen) //
        // (tag=4)
        // data
        float[] xPos = new float[]{0.52f, 0.2f, 0.8f, 0.4f, 0.65f, 0.15f, 0.45f};
        // Values are multiples of the screen height below the bottom edge (see
        // setRelativePosition). For example, 1.1 on a 480 px screen starts the girl at y = -528.
        float[] yPos = new float[]{1.1f, 2, 2.5f, 3.2f, 3.7f, 4.4f, 4.8f};

        for (int i = 0; i < xPos.length; i++) {
            // generate.
            int randGirl = Util.rand.nextInt(3) + 1; // [1,3]
            CCSprite girl = CCSprite.spriteWithSpriteFrameName("endscene_girl_" + randGirl + "_happy.png");
            girl.setScale(0.9f);

            // add animation
            CCSprite stars = CCSprite.node(CCSprite.class);
            // The negative x anchor shifts the star animation to the side of the girl. It is added
            // at z -1 so it draws behind her.
            stars.setAnchorPoint(-0.25f, .5f);
            stars.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class,
                    CCAnimate.actionWithDuration(CCAnimate.class, ANIMATION_DURATION, this.animation, false)));
            girl.addChild(stars, -1);

            // position
            setRelativePosition(girl, xPos[i], yPos[i], true);

            // add to scene
            addChild(girl, Z_GIRL_ASCENDING_FRONT, TAG_GIRL_ASCENDING_FRONT);
        }

        // (tag=3)
        // primary data
        xPos = new float[]{0.4f, 0.25f, 0.7f, 0.3f, 0.43f, 0.8f, 0.1f, 0.8f, 0.62f, 0.4f};
        // The largest value, 3.8, decides when the congratulation label appears. At 180 px/s that
        // girl must travel 4.6 screen heights to reach 0.8 * height, about 12.3 s on a 480 px
        // screen.
        yPos = new float[]{1.1f, 1.5f, 1.9f, 2.2f, 2.53f, 2.7f, 3f, 3.2f, 3.5f, 3.8f};

        for (int i = 0; i < xPos.length; i++) {
            // generate
            int randGirl = Util.rand.nextInt(3) + 1;
            CCSprite girl = CCSprite.spriteWithSpriteFrameName("endscene_girl_" + randGirl + "_happy.png");
            girl.setScale(0.4f + Util.rand.nextFloat() * 0.25f);

            // add animation
            CCSprite stars = CCSprite.node(CCSprite.class);
            stars.setAnchorPoint(-0.25f, .5f);
            stars.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class,
                    CCAnimate.actionWithDuration(CCAnimate.class, ANIMATION_DURATION, this.animation, false)));
            girl.addChild(stars, -1);

            // position
            setRelativePosition(girl, xPos[i], yPos[i], true);

            // add to scene
            addChild(girl, Z_GIRL_ASCENDING_BACK, TAG_GIRL_ASCENDING_BACK);
        }

        // start moving the happy girls
        runHappyPart = true;

        // play happy sound
        Sound.startSound(Sound.endscene_happy);
    }

    /**
     * The sad part consists of falling girls that are placed above the screen.
     */
    private void createSadPart() {
        // falling girls (tag=2,1,0) //
        // front, tag=2
        // data
        float[] xPos = new float[]{0.52f, 0.2f, 0.8f, 0.4f, 0.65f, 0.15f, 0.45f, 0.52f, 0.2f, 0.9f, 0.47f};
        // Multiples of the screen height above the top edge. The largest value, 17.4, decides when
        // the sad part ends: at 500 px/s that girl covers 18.4 heights, about 17.7 s on a 480 px
        // screen.
        float[] yPos = new float[]{2.5f, 5, 6.8f, 7.5f, 8.2f, 9.8f, 10.3f, 13, 14.5f, 16, 17.4f};

        for (int i = 0; i < xPos.length; i++) {
            // generate
            int randGirl = Util.rand.nextInt(3) + 1; // [1,3]
            CCSprite girl = CCSprite.spriteWithSpriteFrameName("endscene_girl_" + randGirl + "_sad.png");
            girl.setScale(0.8f + Util.rand.nextFloat() * 0.2f);

            // add animation
            CCSprite stars = CCSprite.node(CCSprite.class);
            // The star animation is flipped vertically and anchored below the girl so the stars
            // trail upward while she falls.
            stars.setFlipY(true);
            stars.setAnchorPoint(-0.14f, -0.2f);
            stars.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class,
                    CCAnimate.actionWithDuration(CCAnimate.class, ANIMATION_DURATION, this.animation, false)));
            stars.setScale(0.6f);
            girl.addChild(stars, -1);

            // position
            setRelativePosition(girl, xPos[i], yPos[i], false);

            // add to scene
            addChild(girl, Z_GIRL_FALLING_FRONT, TAG_GIRL_FALLING_FRONT);
        }

        // middle, tag=1
        // data
        xPos = new float[]{0.4f, 0.25f, 0.7f, 0.3f, 0.43f, 0.8f, 0.1f, 0.8f, 0.62f, 0.4f};
        yPos = new float[]{2.1f, 2.8f, 3.5f, 4.1f, 4.7f, 5.6f, 6.1f, 6.8f, 7.4f, 8};

        for (int i = 0; i < xPos.length; i++) {
            // generate
            int randGirl = Util.rand.nextInt(3) + 1;
            CCSprite girl = CCSprite.spriteWithSpriteFrameName("endscene_girl_" + randGirl + "_sad.png");
            girl.setScale(0.2f + Util.rand.nextFloat() * 0.1f);

            // add animation
            CCSprite stars = CCSprite.node(CCSprite.class);
            stars.setFlipY(true);
            stars.setAnchorPoint(-0.14f, -0.2f);
            stars.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class,
                    CCAnimate.actionWithDuration(CCAnimate.class, ANIMATION_DURATION, this.animation, false)));
            stars.setScale(0.6f);
            girl.addChild(stars, -1);

            // position
            setRelativePosition(girl, xPos[i], yPos[i], false);

            // add to scene
            addChild(girl, Z_GIRL_FALLING_MIDDLE, TAG_GIRL_FALLING_MIDDLE);
        }

        // back, tag=0
        // data
        xPos = new float[]{0.4f, 0.25f, 0.7f, 0.3f, 0.43f, 0.8f, 0.1f, 0.8f, 0.62f, 0.4f};
        // Back girls carry no star animation, unlike the front and middle rows.
        yPos = new float[]{1.1f, 1.5f, 1.9f, 2.2f, 2.53f, 2.7f, 3f, 3.2f, 3.5f, 3.85f};

        for (int i = 0; i < xPos.length; i++) {
            // generate
            int randGirl = Util.rand.nextInt(3) + 1;
            CCSprite girl = CCSprite.spriteWithSpriteFrameName("endscene_girl_" + randGirl + "_sad.png");
            girl.setScale(0.1f + Util.rand.nextFloat() * 0.05f);

            // position
            setRelativePosition(girl, xPos[i], yPos[i], false);

            // add to scene
            addChild(girl, Z_GIRL_FALLING_BACK, TAG_GIRL_FALLING_BACK);
        }
    }

    /**
     * Sets a relative position to a node, i.e. values are multiples of the screen size.
     *
     * @param child
     * 		The node that is moved.
     * @param xPos
     * 		The relative x-position of the child.
     * @param yPos
     * 		The relative y-distance of the child from the screen.
     * @param countFromBottom
     * 		If true, the node is placed the given distance below the
     * 		bottom of the screen. If false, it is placed the given
     * 		distance above the top of the screen.
     */
    private void setRelativePosition(CCNode child, float xPos, float yPos, boolean countFromBottom) {
        // Example for a 320 x 480 screen with x = 0.5 and y = 1.1. Bottom placement gives (160,
        // -528); top placement gives (160, 480 + 528 = 1008).
        xPos *= Util.width;
        yPos *= Util.height;
        if (countFromBottom) {
            yPos *= -1;
            child.setPosition(xPos, yPos);
        } else {
            child.setPosition(xPos, Util.height + yPos);
        }
    }

    /* (non-Javadoc)
     * @see com.hg.android.cocos2d.CCLayer#ccKeyUp(android.view.KeyEvent, int)
     */
    @Override
    public void ccKeyUp(KeyEvent event, int keyCode) {
        // Back leaves the end sequence at any point and fades through black to the level end
        // scene.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // replace scene by level end scene
            CCDirector.sharedDirector().replaceScene(CCTransitionFade.transitionWithDuration(CCTransitionFade.class, 0.5f, LevelEndScene.node(LevelEndScene.class), new ccColor3B(0, 0, 0)));
        }
    }

    /**
     * If happy sprites are on top of the screen, start label actions.
     * <p />
     * Called from: update(..)
     */
    private void showCongratsLabel() {
        // Both labels run the same fade-in 2 s, hold 2 s and fade-out 1.5 s sequence. Only the
        // second one ends by calling startSadPart, 5.5 s after this method runs.
        String theEnd = ResHandler.getString(R.string.T_GAME_END1);
        LabelTTF labelTheEnd = LabelTTF.labelWithString(theEnd, Util.width, Align.CENTER, "Fonts/Chewy.ttf", 36, new ccColor3B(255, 255, 255));
        labelTheEnd.setColor(Game.FONT_COLOR_BLUE);
        labelTheEnd.setPosition(Util.width / 2, Util.height * 0.8f);
        labelTheEnd.setOpacity(0);
        labelTheEnd.runAction(CCSequence.actions(
                CCFadeIn.actionWithDuration(CCFadeIn.class, 2), CCDelayTime.actionWithDuration(CCDelayTime.class, 2),
                CCFadeOut.actionWithDuration(CCFadeOut.class, 1.5f)));
        addChild(labelTheEnd, Z_LABEL);

        String theEnd2 = ResHandler.getString(R.string.T_GAME_END2);
        labelTheEnd = LabelTTF.labelWithString(theEnd2, Util.width, Align.CENTER, "Fonts/Chewy.ttf", 36, new ccColor3B(255, 255, 255));
        labelTheEnd.setColor(Game.FONT_COLOR_BLUE);
        labelTheEnd.setOpacity(0);
        labelTheEnd.setPosition(Util.width / 2, Util.height * 0.6f);
        labelTheEnd.runAction(CCSequence.actions(
                CCFadeIn.actionWithDuration(CCFadeIn.class, 2), CCDelayTime.actionWithDuration(CCDelayTime.class, 2),
                CCFadeOut.actionWithDuration(CCFadeOut.class, 1.5f), CCCallFunc.actionWithTarget(CCCallFunc.class, this, "startSadPart")));
        addChild(labelTheEnd, Z_LABEL);
        // Set here so update() calls this method only once, even though runHappyPart stays true
        // until startSadPart.
        labelCongratsShown = true;
    }

    /**
     * After the sad part ran completely "The End" appears and after that the
     * level end scene is shown.
     * <p />
     * Called from: update(..)
     */
    private void onFinishedSadPart() {
        // Cleared first so update() stops calling this method on the following frames.
        runSadPart = false;

        String theEnd = ResHandler.getString(R.string.T_GAME_END3);

        LabelTTF labelTheEnd = LabelTTF.labelWithString(theEnd, Util.width, Align.CENTER, "Fonts/Chewy.ttf", 50, new ccColor3B(255, 255, 255));
        labelTheEnd.setColor(Game.FONT_COLOR_BLUE);
        labelTheEnd.setPosition(Util.width / 2, Util.height * 0.6f);
        labelTheEnd.setOpacity(0);
        labelTheEnd.runAction(CCSequence.actions(
                CCFadeIn.actionWithDuration(CCFadeIn.class, 3), CCDelayTime.actionWithDuration(CCDelayTime.class, 1),
                CCFadeOut.actionWithDuration(CCFadeOut.class, 1), CCCallFunc.actionWithTarget(CCCallFunc.class, this, "showLevelEndScene")));
        addChild(labelTheEnd, Z_LABEL);
    }

    public void showLevelEndScene() {
        // go to last level end screen
        CCDirector.sharedDirector().replaceScene(CCTransitionFade.transitionWithDuration(CCTransitionFade.class, 0.5f, LevelEndScene.node(LevelEndScene.class)));
    }

    /**
     * Starts the sad part: the sad sound is played, a short lightning occurs,
     * the sky becomes dark and then the princesses start falling.
     */
    public void startSadPart() {
        // Stops moving the ascending girls; they stay wherever they are at this moment.
        runHappyPart = false;

        // play sad sound
        Sound.startSound(Sound.endscene_sad);

        // Action chain for lightning //
        this.runAction(CCSequence.actions(CCCallFunc.actionWithTarget(CCCallFunc.class, this, "showLightning"), CCDelayTime.actionWithDuration(CCDelayTime.class, 0.2f),
                // show normal scene
                CCCallFunc.actionWithTarget(CCCallFunc.class, this, "removeLightning"),
                // then, start falling princesses
                CCCallFunc.actionWithTarget(CCCallFunc.class, this, "startFallingPrincesses")));

        // initialize with new sprite frame of dark sky
        sky.initWithSpriteFrameName("endscene_sky_dark.png");
        // Re-initialising the sprite frame may reset the anchor and position, so both are set
        // again to match createHappyPart.
        sky.setAnchorPoint(.5f, 0);
        sky.setPosition(Util.width / 2, 0);
    }

    /**
     * Hides the white layer and tints the sky and the land darker.
     *
     * @see #startSadPart()
     */
    public void removeLightning() {
        // The layer is hidden, not removed, so it stays a child at Z_LAYER_SAD.
        colorLayer.setOpacity(0);
        sky.setColor(150, 150, 180);
        landBack.setColor(150, 150, 150);
        landFront.setColor(150, 150, 180);
    }

    /**
     * Adds a white layer over the whole screen.
     *
     * @see #startSadPart()
     */
    public void showLightning() {
        // Nearly opaque white (alpha 230 of 255) at Z_LAYER_SAD, which covers every other child
        // including the labels.
        colorLayer = CCLayerColor.layerWithColor(CCLayerColor.class, new ccColor4B(255, 255, 255, 230));
        addChild(colorLayer, Z_LAYER_SAD);
    }

    /**
     * Starts the movement of the falling princesses.<br />
     * This method is set as a callback action item in startSadPart.
     *
     * @see #startSadPart()
     */
    public void startFallingPrincesses() {
        runSadPart = true;
    }

    /* (non-Javadoc)
     * @see com.hg.android.cocos2d.CCNode#update(float)
     */
    @Override
    public void update(float delta) {
        super.update(delta);

        if (runHappyPart) {
            // check if the congratulation label can be shown by checking if all sprites are on top of the screen
            boolean congratsLabelVisible = true;
            // Only tagged girls move; the sky, land and labels use the default tag and fall
            // through the switch.
            for (CCNode child : children_) {
                switch (child.tag()) {
                    case TAG_GIRL_ASCENDING_FRONT:
                        child.setPosition(child.position.x, child.position.y + (260 * delta));
                        break;
                    case TAG_GIRL_ASCENDING_BACK:
                        child.setPosition(child.position.x, child.position.y + (180 * delta));
                        break;
                }

                if ((child.tag() == TAG_GIRL_ASCENDING_BACK || child.tag() == TAG_GIRL_ASCENDING_FRONT)) {
                    // The label waits until every ascending girl, front and back, has reached at
                    // least 80 % of the screen height.
                    congratsLabelVisible &= !(child.position.y < Util.height * 0.8);
                }
            }

            // check if we need to show the label
            if ((congratsLabelVisible) && (!labelCongratsShown)) {
                showCongratsLabel();
            }
        }

        if (runSadPart) {
            boolean sadPartFinished = true;
            // The falling speeds of 500, 250 and 120 px/s get slower towards the back, which makes
            // the rows read as nearer and farther.
            for (CCNode child : children_) {
                switch (child.tag()) {
                    case TAG_GIRL_FALLING_FRONT:
                        child.setPosition(child.position.x, child.position.y - (500 * delta));
                        break;
                    case TAG_GIRL_FALLING_MIDDLE:
                        child.setPosition(child.position.x, child.position.y - (250 * delta));
                        break;
                    case TAG_GIRL_FALLING_BACK:
                        child.setPosition(child.position.x, child.position.y - (120 * delta));
                        break;
                }

                if (child.tag() == TAG_GIRL_FALLING_FRONT || child.tag() == TAG_GIRL_FALLING_MIDDLE
                        || child.tag() == TAG_GIRL_FALLING_BACK) {
                    // Finished only when every falling girl's anchor is at or below the bottom
                    // edge; a single girl still above keeps the sad part running.
                    sadPartFinished &= (child.position.y <= 0);
                }
            }

            if (sadPartFinished) {
                onFinishedSadPart();
            }
        }
    }

}
