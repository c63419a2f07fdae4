/*
 * Shows the level-selection screen: 32 level boxes split into four pages of eight on a scroll
 * layer, with stars, a total score, page dots, back and leaderboard buttons, and a purchase popup
 * for locked levels. init loads the savegame through loadAllLevelScores, then initItemsAndAddThem
 * builds every sprite, places each page's boxes in its own layer and hands those layers to
 * scrollLayer. onEnter registers the scene as the only targeted touch handler, and each touch
 * phase goes through handleTouchEvents. That method first resets all highlights and then acts
 * according to the two popup flags. update and every touch rebuild the page dots from
 * scrollLayer's current page, and onExit unregisters the touch handler.
 */
package com.hg.candycarnage.scenes;

import android.graphics.Paint;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTransition;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.extensions.CCScrollLayer;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.candycarnage.Game;
import com.hg.candycarnage.MainActivity;
import com.hg.candycarnage.Savegame;
import com.hg.candycarnage.sound.Sound;
import com.hg.candycarnage.util.LabelTTF;
import com.hg.candycarnage.util.Util;
import com.openfeint.api.ui.Dashboard;

public class LevelSelectionScene extends CCScene implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {
    /**
     * Fixes the size of levelStars, levelAlreadyPlayed and every per-level sprite array; array
     * index i always stands for level i + 1.
     */
    public static final int MAXIMAL_NUMBER_OF_LEVELS = 32;
    /**
     * Static, so it counts level starts across every instance of this scene; it goes up by one
     * each time a level box starts a level.
     */
    static int numberOfStartedLevel = 0;
    /**
     * Static guard on the level-box loop in handleTouchEvents: once a level starts it becomes
     * false and stops any further level box from reacting.
     */
    static boolean noLevelWasStarted = true;

    /**
     * Goes up by one in init and down by one in finalize, so it tracks instances that were
     * initialised and not yet garbage-collected.
     */
    public static int instances = 0;

    // parameters from the highscore file
    long highscore;
    /**
     * Star count per level as read from Savegame; values 0 to 3 pick a frame, and any other value
     * shows the zero-star frame.
     */
    int[] levelStars = new int[MAXIMAL_NUMBER_OF_LEVELS];
    int[] levelAlreadyPlayed = new int[MAXIMAL_NUMBER_OF_LEVELS];
    /**
     * Levels at an index below this number get the unlocked box, and their number label and stars
     * are shown.
     */
    int availableLevels;
    /**
     * Reset to 0 in initItemsAndAddThem and then raised once for every index below
     * availableLevels, so it ends as the unlocked count across all pages, capped at 32; a level
     * box starts a level only when its index is below this count.
     */
    int availableLevelsInCurrentSet;


    private final int MAX_LEVEL_PER_SET = 8;
    /**
     * ceil(32 / 8f) = 4 pages, which sizes itemLayer and radioButton.
     */
    private final int MAX_LEVEL_SET = (int) Math.ceil(MAXIMAL_NUMBER_OF_LEVELS / (float) MAX_LEVEL_PER_SET);

    // own settings
    private final int X_OFFSET_LEVELBUTTON = 0;
    /**
     * Pixel gaps used by the box layout in setPositionsOfAllItems; the x gap is scaled by
     * Util.scaleRateX, and the y values are added to Util.height before scaling.
     */
    private final int X_OFFSET_BETWEEN_LEVELBUTTON = 20;
    private final int Y_OFFSET_LEVELBUTTON = -95;
    private final int Y_OFFSET_BETWEEN_LEVELBUTTON = -90;

    /**
     * Zero-based page index; setPositionsOfAllItems advances it while filling the pages,
     * addAllItemsToLayer resets it, and updateRadioButtons overwrites it with the visible page.
     */
    int currentLevelSet = 0;

    // layer
    CCLayer[] itemLayer = new CCLayer[MAX_LEVEL_SET];
    /**
     * Holds the four page layers and pages between them; it is reused and re-added each time the
     * screen is rebuilt.
     */
    CCScrollLayer scrollLayer = new CCScrollLayer();

    // sprite
    CCSprite[] levelButton = new CCSprite[MAXIMAL_NUMBER_OF_LEVELS];
    LabelTTF[] levelLabel = new LabelTTF[levelButton.length];
    /**
     * One dot per page; updateRadioButtons throws these sprites away and recreates them on every
     * frame and every touch.
     */
    CCSprite[] radioButton = new CCSprite[MAX_LEVEL_SET];
    CCSprite[] starSprite = new CCSprite[levelButton.length];
    CCSprite backGroundFrame;
    CCSprite buttonOpenFeint;
    CCSprite buttonBackToMainMenu;
    CCSprite buttonConfirm;
    CCSprite buttonCancel;

    LabelTTF highscorePointsLabel;

    // helper stars
    CCSpriteFrame zeroStars;
    CCSpriteFrame oneStars;
    CCSpriteFrame twoStars;
    CCSpriteFrame threeStars;

    // frames
    CCSpriteFrame radioButtonChecked;
    CCSpriteFrame radioButtonUnchecked;
    CCSpriteFrame buttonLevelUnlocked;
    CCSpriteFrame buttonLevelLocked;
    CCSpriteFrame buttonBackToMainMenuDefault;
    CCSpriteFrame buttonBackToMainMenuPushed;

    /**
     * Popup overlay, text, and the buttonConfirm and buttonCancel sprites exist only after
     * showLevelLockedPopupScreen, and removePopupScreen needs all of them to be set.
     */
    CCLayer.CCLayerColor layer;
    CCLabelTTF popupLabel1;

    boolean hasDeletePopupOpen = false;
    boolean hasBuyLevelsPopupOpen = false;

    // zValues
    final int Z_VALUE_POPUP = 50;
    /**
     * Draw order from back to front: background 10, scroll layer and boxes 20, buttons, dots and
     * labels 30, stars and the score label 40, popup 50.
     */
    final int Z_VALUE_STARS = 40;
    final int Z_VALUE_MENU_OBJECTS_TOP = 30;
    final int Z_VALUE_MENU_OBJECTS_BOT = 20;
    final int Z_VALUE_MENU_BACKGROUND = 10;

    public LevelSelectionScene() {
    }

    @Override
    protected void finalize() throws Throwable {
        // Balances the increment in init.
        instances--;
        super.finalize();
    }

    public static void showLevelSelectionScene() {
        Sound.clearSounds();
        // Clears sounds and fades through black over 0.5 seconds to a freshly created instance of
        // this scene.
        CCDirector.sharedDirector().replaceScene(CCTransition.CCTransitionFade.transitionWithDuration(CCTransition.CCTransitionFade.class,
                0.5f, node(LevelSelectionScene.class), new CCTypes.ccColor3B(0, 0, 0)));
    }

    @Override
    public void ccKeyUp(KeyEvent event, int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the purchase popup when it is open; otherwise it opens the main menu
                // without its intro.
                if (hasBuyLevelsPopupOpen) {
                    // pressing back button while the popup is open is like a cancel
                    removePopupScreen();
                } else {
                    MenuScene newMenuScene = node(MenuScene.class);
                    CCDirector.sharedDirector().replaceScene(newMenuScene);
                    // skipIntro is called after replaceScene, on the new menu instance.
                    newMenuScene.skipIntro();
                }
                break;
        }
    }

    //=============================================================
    // Menu scene
    //=============================================================
    private void initItemsAndAddThem() {
        // Rebuilds the whole screen: it removes every child, creates the sprites, lays them out,
        // fills the page layers, adds the fixed buttons and the dots, and then hands the pages to
        // scrollLayer.
        availableLevels = Savegame.getPlayableLevels();
        //reset the amount of playable levels in current set
        availableLevelsInCurrentSet = 0;
        removeAllChildrenWithCleanup(true);

        initAllItems();
        MainActivity.instance.tracker.trackPageView("/levelSelectionScene");
        // Must run after initAllItems because the star sprites use the frames loaded there;
        // addAllItemsToLayer then needs the sprites created here.
        setPositionsOfAllItems();
        addAllItemsToLayer();
        // Adds the background, buttons and page dots directly to the scene and not to a page, so
        // they stay still while the pages scroll.
        addUniqueItems();


        //create scroll layer
        scrollLayer.initWithLayers(itemLayer, 0);

        //disable pageindicator
        scrollLayer.setShowPagesIndicator(false);

        //add scrolllayer
        addChild(this.scrollLayer, Z_VALUE_MENU_OBJECTS_BOT);
    }

    @Override
    public void init() {
        super.init();

        instances++;
        // The scheduled update redraws the page dots every frame so they follow swipes.
        scheduleUpdate();

        // get all data
        loadAllLevelScores();

        // loadAllLevelScores has to run first because the score label text, star frames and
        // unlocked boxes all come from the loaded values.
        initItemsAndAddThem();

        // write the savegame to file
        Savegame.writeToFile();

        // remove x button from ad
        MainActivity.instance.removeXButtonFromAd();
    }


    @Override
    public void onEnterTransitionDidFinish() {
        super.onEnterTransitionDidFinish();
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // Single touch only while this screen is shown; onExit turns multi-touch back on.
        CCTouchDispatcher.sharedDispatcher().setMultipleTouchEnable(false);
        // Registers with priority 1 and swallows touches; because ccTouchBegan always returns
        // true, every touch then reaches this scene's moved, ended and cancelled handlers.
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 1, true);
    }

    private void loadAllLevelScores() {
        highscore = 0;
        // Savegame uses 1-based level numbers, so array slot i reads level i + 1.
        for (int i = 0; i < levelStars.length; i++) {
            levelStars[i] = Savegame.getLevelStars(i + 1);
            levelAlreadyPlayed[i] = Savegame.getWasLevelAlreadyPlayed(i + 1);
            // The total shown in the score label is the sum of all 32 level scores.
            highscore += Savegame.getLevelScore(i + 1);
        }
    }

    //set start positions of all items
    private void initAllItems() {
        // remove all objects
        removeAllChildrenWithCleanup(true);

        //initalise all spriteframes
        zeroStars = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("levelbox_stars_0.png");
        oneStars = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("levelbox_stars_1.png");
        twoStars = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("levelbox_stars_2.png");
        threeStars = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("levelbox_stars_3.png");
        radioButtonChecked = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("levelpoint_big.png");
        radioButtonUnchecked = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("levelpoint_small.png");
        buttonLevelUnlocked = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("levelbox_unlocked.png");
        buttonLevelLocked = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("levelbox_locked.png");
        buttonBackToMainMenuDefault = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("button_exit.png");
        buttonBackToMainMenuPushed = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("button_exit_pushed.png");

        // add background image frame
        backGroundFrame = CCSprite.spriteWithSpriteFrameName("levelselection_background.png");
        // Centred background; it is scaled by scaleRateX and stretched vertically relative to a
        // 320-pixel-high layout.
        backGroundFrame.setPosition(Util.width / 2, Util.height / 2);
        backGroundFrame.setScale(Util.scaleRateX);
        backGroundFrame.setScaleY(Util.height / 320);


        // add button for back to main menu
        buttonBackToMainMenu = CCSprite.spriteWithSpriteFrameName("button_exit.png");
        buttonBackToMainMenu.setScale(0.9f);
        buttonBackToMainMenu.setAnchorPoint(0, 0);
        buttonBackToMainMenu.setPosition(0, 0);

        final int padding = 3;
        // add button for openFeint
        buttonOpenFeint = CCSprite.spriteWithSpriteFrameName("button_openfeint.png");
        // Bottom-right corner, 3 pixels in from each edge, worked out from the sprite's own size
        // because its anchor is the centre.
        buttonOpenFeint.setPosition(Util.width - buttonOpenFeint.contentSize().width / 2 - padding, buttonOpenFeint.contentSize().height / 2 + padding);

        // add highscore label
        highscorePointsLabel = LabelTTF.labelWithString(ResHandler.getString(R.string.T_TOAL_HIGHSCORE) + ": " + highscore, Util.width,
                Paint.Align.CENTER, "Fonts/Chewy.ttf", 32, Game.FONT_COLOR_BLUE);
        // Centred near the top, 0.7 label heights below the top edge; it is added straight to the
        // scene at the stars' z value.
        highscorePointsLabel.setPosition(Util.width / 2, Util.height - highscorePointsLabel.contentSize().height * 0.7f);
        addChild(highscorePointsLabel, Z_VALUE_STARS);

    }

    // set positions and states of items
    private void setPositionsOfAllItems() {
        for (int i = 0; i < itemLayer.length; i++) {
            // Creates a fresh layer for each of the four pages on every rebuild.
            itemLayer[i] = CCLayer.node(CCLayer.class);
        }

        //position all sprites dynamical depending rows and columns
        int columns = 4;
        // Boxes fill four columns and two rows per page. Example with width 480, height 320 and
        // both scales 1: column 1 gives x = 20 + 480/6 = 100, column 4 gives x = 80 + 320 = 400;
        // row 0 gives y = 225 and row 1 gives y = 135. The same coordinates repeat on every page.
        float column = 1;
        float row = 0;
        int currentRadioButtonPosition = 0;

        for (int i = 0; i < levelButton.length; i++) {
            // set star frames
            if (i < levelStars.length) {
                // Only the star sprite of an unlocked level that has been played is made visible
                // later.
                switch (levelStars[i]) {
                    case 0:
                        starSprite[i] = CCSprite.spriteWithSpriteFrame(zeroStars);
                        break;
                    case 1:
                        starSprite[i] = CCSprite.spriteWithSpriteFrame(oneStars);
                        break;
                    case 2:
                        starSprite[i] = CCSprite.spriteWithSpriteFrame(twoStars);
                        break;
                    case 3:
                        starSprite[i] = CCSprite.spriteWithSpriteFrame(threeStars);
                        break;
                    default:
                        starSprite[i] = CCSprite.spriteWithSpriteFrame(zeroStars);
                        break;
                }

                // all stars not visible during init
                starSprite[i].setVisible(false);
            }

            // set levelbutton frames if level is playable or not
            if (i >= availableLevels) {
                levelButton[i] = CCSprite.spriteWithSpriteFrame(buttonLevelLocked);
                // With no unlocked level at all, level 1 still shows the unlocked box so the
                // player can start.
                if (i == 0 && currentLevelSet == 0 && availableLevels == 0) {
                    levelButton[i] = CCSprite.spriteWithSpriteFrame(buttonLevelUnlocked);
                }
            } else {
                levelButton[i] = CCSprite.spriteWithSpriteFrame(buttonLevelUnlocked);

                //show stars if level was played
                if (levelAlreadyPlayed[i] != 0) {
                    starSprite[i].setVisible(true);
                }
            }

            // set correct scale of all levelbuttons
            levelButton[i].setScale(Util.scaleRateX);

            /* places the buttons in four columns at (column / 6) of the screenwidth plus a scaled gap,
             *  the second row of a set is moved down by Y_OFFSET_BETWEEN_LEVELBUTTON
             */
            levelButton[i].setPosition(X_OFFSET_LEVELBUTTON + column * X_OFFSET_BETWEEN_LEVELBUTTON * Util.scaleRateX + (column / 6) * Util.width,
                    (row * Y_OFFSET_BETWEEN_LEVELBUTTON + Y_OFFSET_LEVELBUTTON + Util.height) * Util.scaleRateY);

            // set levelbutton labels
            levelLabel[i] = LabelTTF.labelWithString(Integer.toString(i + 1), levelButton[i].contentSize().width,
                    Paint.Align.CENTER, "Fonts/Chewy.ttf", 32, new CCTypes.ccColor3B(0, 0, 0));
            // The number label sits at the box centre and is scaled the same way, so press
            // highlighting can grow both together.
            levelLabel[i].setPosition(levelButton[i].position.x, levelButton[i].position.y);
            levelLabel[i].setScale(Util.scaleRateX);

            // set star sprite position
            starSprite[i].setPosition(levelButton[i].position);
            starSprite[i].setScale(Util.scaleRateX);

            // add labels of playable levels and count them
            if (i < availableLevels && i <= MAXIMAL_NUMBER_OF_LEVELS) {
                // Number labels go into itemLayer[currentLevelSet], so the field must be 0 on
                // entry for level 1 to land on the first page.
                itemLayer[currentLevelSet].addChild(levelLabel[i], Z_VALUE_MENU_OBJECTS_TOP);
                availableLevelsInCurrentSet++;
            }

            //special case: the first level stays playable when no level is unlocked
            if (i == 0 && currentLevelSet == 0 && availableLevels == 0) {
                // Same special case as the box frame: level 1 gets its label, and its stars if
                // played, even when nothing is unlocked.
                itemLayer[currentLevelSet].addChild(levelLabel[i], Z_VALUE_MENU_OBJECTS_TOP);
                if (levelAlreadyPlayed[i] != 0) {
                    starSprite[i].setVisible(true);
                }
            }

            column++;
            // After column 4 the next box wraps to column 1 and the row flips, so boxes 1 to 4 are
            // in row 0 and 5 to 8 in row 1.
            if (column > columns) {
                column = 1;
                if (row == 0) {
                    row = 1;
                } else {
                    row = 0;
                }
            }

            // Moves to the next page after every eighth level, e.g. after i = 7, 15 and 23, giving
            // four pages.
            if (((i + 1) % MAX_LEVEL_PER_SET == 0) && i != 0) {
                currentLevelSet++;
            }
        }

        // init radio button
        for (int i = 0; i < radioButton.length; i++) {
            // The first dot starts as the current page; only the current dot is full size, and the
            // others are shrunk to 0.7.
            if (i == currentRadioButtonPosition) {
                radioButton[i] = CCSprite.spriteWithSpriteFrame(radioButtonChecked);
            } else {
                radioButton[i] = CCSprite.spriteWithSpriteFrame(radioButtonUnchecked);
                radioButton[i].setScale(0.7f);
            }

            // set position dynamical depending to the screen width and the number of radiobuttons
            radioButton[i].setPosition(Util.width / 2 - (radioButton.length - 1) / 2f * radioButton[i].contentSize().width + i * radioButton[i].contentSize().width,
                    (-(195) - levelButton[i].contentSize().height / 2 + Util.height) * Util.scaleRateY);
        }

    }

    private void addAllItemsToLayer() {
        // Resets the page index that setPositionsOfAllItems left advanced, then puts boxes 8p to
        // 8p + 7 and their stars into page p.
        currentLevelSet = 0;
        for (int j = 0; j < MAX_LEVEL_SET; j++) {
            for (int i = 0; i < MAX_LEVEL_PER_SET; i++) {
                // Bounds guard for a last page that is only partly full; with 32 levels and 8 per
                // page every slot passes.
                if (currentLevelSet * MAX_LEVEL_PER_SET + i < MAXIMAL_NUMBER_OF_LEVELS) {
                    itemLayer[currentLevelSet].addChild(levelButton[currentLevelSet * MAX_LEVEL_PER_SET + i], Z_VALUE_MENU_OBJECTS_BOT);
                    itemLayer[currentLevelSet].addChild(starSprite[currentLevelSet * MAX_LEVEL_PER_SET + i], Z_VALUE_STARS);
                }
            }
            currentLevelSet++;
        }
    }

    // adds all other buttons...
    private void addUniqueItems() {
        // background of all menu items
        addChild(backGroundFrame, Z_VALUE_MENU_BACKGROUND);

        // add button for back to main menu
        addChild(buttonBackToMainMenu, Z_VALUE_MENU_OBJECTS_TOP);

        // add openfeint button
        if (MainActivity.hasOpenFeint) {
            addChild(buttonOpenFeint, Z_VALUE_MENU_OBJECTS_TOP);
        }

        // set radiobutton positions and states
        updateRadioButtons();
    }

    private void updateLevelSet() {
        // Full rebuild after the savegame changes, so boxes, stars and the score label reflect the
        // new data.
        removeAllChildrenWithCleanup(true);

        // get all data
        loadAllLevelScores();

        initItemsAndAddThem();
    }

    @Override
    public void onExit() {
        // Sends tracked page views and events, then releases the touch registration made in
        // onEnter.
        super.onExit();
        MainActivity.instance.tracker.dispatch();
        CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
        CCTouchDispatcher.sharedDispatcher().setMultipleTouchEnable(true);
    }

    //=============================================================
    // Touch
    //=============================================================

    private void handleTouchEvents(UITouch event, int kindOfTouch) {

        //store touch location
        CGGeometry.CGPoint point = event.locationInView();
        // Converts from view coordinates to GL coordinates so the hit tests match sprite
        // positions.
        point = CCDirector.sharedDirector().convertToGL(point);
        // re-init radiobuttons
        updateRadioButtons();

        //re-init back to main menu button frame
        buttonBackToMainMenu.setDisplayFrame(buttonBackToMainMenuDefault);
        // reset openfeint button scaling
        if (MainActivity.hasOpenFeint) {
            // Undoes any press enlargement; the checks below enlarge a button again only while the
            // touch is still over it.
            buttonOpenFeint.setScale(1);
        }
        // reset scaling of all levelbuttons
        for (int i = 0; i < levelButton.length; i++) {
            // Restores normal size for every box, label and star before the current touch is
            // tested again.
            levelLabel[i].setScale(Util.scaleRateX);
            levelButton[i].setScale(Util.scaleRateX);
            starSprite[i].setScale(Util.scaleRateX);

        }
        //deactivate UI while popup is active
        if (hasDeletePopupOpen) {
            //=============================================
            // press buttons on Delete-Savegame Popup
            //=============================================

            // confirm
            if (Util.isPointInRect(buttonConfirm, point) && kindOfTouch == GameScene.TOUCH_EVENT_ENDED) {
                // Confirming wipes the savegame: playable levels, both highscores, and the score,
                // stars and played flag of all 32 levels are set to 0, written to file, and the
                // screen is rebuilt.
                Sound.startSound(Sound.button_click);

                // delete Savegame and replace it
                Savegame.savePlayableLevel(0, true);
                Savegame.saveHighscore(0, true);
                Savegame.saveCarnageModeHighscore(0, true);

                for (int i = 0; i < MAXIMAL_NUMBER_OF_LEVELS; i++) {
                    Savegame.saveLevelScore(i + 1, 0, true);
                    Savegame.saveLevelStars(i + 1, 0, true);
                    Savegame.saveWasLevelAlreadyPlayed(i + 1, 0, true);
                }
                Savegame.writeToFile();

                hasDeletePopupOpen = false;
                removePopupScreen();
                // Reloads and rebuilds so the screen shows the wiped data.
                updateLevelSet();
            }

            // cancel
            if (Util.isPointInRect(buttonCancel, point) && kindOfTouch == GameScene.TOUCH_EVENT_ENDED) {
                Sound.startSound(Sound.button_click);
                hasDeletePopupOpen = false;
                removePopupScreen();
            }
        } else if (hasBuyLevelsPopupOpen) {
            //===========================================
            // press buttons on Buy-Levels Popup
            //===========================================
            if (Util.isPointInRect(buttonConfirm, point) && kindOfTouch == 2) {
                MainActivity.instance.tracker.trackEvent("popup: unlock all levels", "buy", "clicked", 0);
                Sound.startSound(Sound.button_click);
                hasBuyLevelsPopupOpen = false;
                removePopupScreen();
                // buy levels
                MainActivity.instance.iapHelper.requestPurchase("unlock_all_levels", "Candy Carnage");
            }

            // cancel
            if (Util.isPointInRect(buttonCancel, point) && kindOfTouch == GameScene.TOUCH_EVENT_ENDED) {
                MainActivity.instance.tracker.trackEvent("popup: unlock all levels", "cancel", "clicked", 0);
                Sound.startSound(Sound.button_click);
                hasBuyLevelsPopupOpen = false;
                removePopupScreen();
            }
        } else {
            //===========================================
            // press buttons on Levelselection screen
            //===========================================

            // press levelbuttons
            for (int i = 0; i < levelButton.length && noLevelWasStarted; i++) {
                // if a button is pressed, resize it
                if (Util.isPointInRect(levelButton[i], point)) {
                    // Enlarges the box, its label and its stars by 1.2 while touched in any phase;
                    // the next touch event resets the size.
                    levelLabel[i].setScale(Util.scaleRateX * 1.2f);
                    levelButton[i].setScale(Util.scaleRateX * 1.2f);
                    starSprite[i].setScale(Util.scaleRateX * 1.2f);
                }

                //load level which is pushed
                if (Util.isPointInRect(levelButton[i], point) && kindOfTouch == GameScene.TOUCH_EVENT_ENDED) {
                    // Only a touch that ends on a box starts an action; the size is restored
                    // first.
                    Sound.startSound(Sound.button_click);
                    levelLabel[i].setScale(Util.scaleRateX);
                    levelButton[i].setScale(Util.scaleRateX);
                    starSprite[i].setScale(Util.scaleRateX);

                    // if current level is in the playable set, start the level, otherwise show a popup for unlocking levels
                    if (i < availableLevelsInCurrentSet || (i == 0 && currentLevelSet == 0)) {
                        // currentLevelSet here is the visible page, set by updateRadioButtons at
                        // the top of this method. Example: with 5 unlocked, tapping level 6 (i =
                        // 5) opens the purchase popup when in-app purchase is allowed.
                        numberOfStartedLevel++;
                        // Clearing the flag also ends this loop right away, so one touch starts at
                        // most one level.
                        noLevelWasStarted = false;
                        Game.onStartCandyMode();
                        // Game takes 1-based level numbers.
                        Game.startLevel(i + 1);
                    } else {
                        if (MainActivity.instance.iapAllowed) {
                            showLevelLockedPopupScreen();
                        }
                    }
                }
            }

            // press backtomain menu button
            if (Util.isPointInRect(buttonBackToMainMenu, point)) {
                // Shows the pushed frame while the touch is over the exit button; it is reset to
                // the default frame on the next touch.
                buttonBackToMainMenu.setDisplayFrame(buttonBackToMainMenuPushed);
            }
            if (Util.isPointInRect(buttonBackToMainMenu, point) && kindOfTouch == GameScene.TOUCH_EVENT_ENDED) {
                Sound.startSound(Sound.button_click);
                MenuScene newMenuScene = node(MenuScene.class);
                CCDirector.sharedDirector().replaceScene(newMenuScene);
                newMenuScene.skipIntro();
            }

            // press openFeint button
            if (MainActivity.hasOpenFeint) {
                // Besides the sprite hit test, the touch must also be below the button's own
                // height, which keeps hits to the bottom strip where the button sits.
                if (Util.isPointInRect(buttonOpenFeint, point) && point.y < buttonOpenFeint.contentSize().height) {
                    buttonOpenFeint.setScale(1.2f);
                }
                if (Util.isPointInRect(buttonOpenFeint, point) && point.y < buttonOpenFeint.contentSize().height && kindOfTouch == GameScene.TOUCH_EVENT_ENDED) {
                    Sound.startSound(Sound.button_click);
                    // Submits both stored highscores before opening the candy leaderboard.
                    MainActivity.instance.sendCandyScore(highscore);
                    MainActivity.instance.sendCarnageScore(Savegame.getCarnageModeHighscore());
                    Dashboard.openLeaderboard(MainActivity.instance.leaderboardIdCandy);
                    MainActivity.instance.tracker.trackEvent("menuButtons", "openFeint", "clicked", 0);

                }

            }
        }
    }

    private void updateRadioButtons() {
        // Treats scrollLayer's current page as 1-based and converts it to the 0-based page index
        // that the level tap check reads.
        currentLevelSet = scrollLayer.currentScreen() - 1;
        for (int i = 0; i < radioButton.length; i++) {
            // Every dot is removed and recreated on each call, so only the current page's dot is
            // full size.
            radioButton[i].removeFromParentAndCleanup(true);

            if (i == currentLevelSet) {
                radioButton[i] = CCSprite.spriteWithSpriteFrame(radioButtonChecked);
            } else {
                radioButton[i] = CCSprite.spriteWithSpriteFrame(radioButtonUnchecked);
                radioButton[i].setScale(0.7f);
            }

            // set position dynamical depending to the screen width and the number of radiobuttons
            radioButton[i].setPosition(Util.width / 2 - (radioButton.length - 1) / 2f * radioButton[i].contentSize().width + i * radioButton[i].contentSize().width,
                    (-(195) - levelButton[i].contentSize().height / 2 + Util.height) * Util.scaleRateY);

            // Added to the scene itself and not to a page, so the dots stay put during scrolling.
            addChild(radioButton[i], Z_VALUE_MENU_OBJECTS_TOP);
        }
    }

    private void removePopupScreen() {
        // Relies on showLevelLockedPopupScreen having created these nodes.
        buttonConfirm.removeFromParentAndCleanup(true);
        buttonCancel.removeFromParentAndCleanup(true);
        popupLabel1.removeFromParentAndCleanup(true);
        layer.removeFromParentAndCleanup(true);
        // Paging is turned back on, having been switched off while the popup was open.
        scrollLayer.setIsTouchEnabled(true);

        hasBuyLevelsPopupOpen = false;
    }

    private void showLevelLockedPopupScreen() {
        // Stops swipes from changing the page behind the popup.
        scrollLayer.setIsTouchEnabled(false);

        hasBuyLevelsPopupOpen = true;
        // Semi-transparent black overlay (alpha 200) at the highest z value, drawn above every
        // other node.
        layer = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class,
                new CCTypes.ccColor4B(0, 0, 0, 200));
        addChild(layer, Z_VALUE_POPUP);

        popupLabel1 = LabelTTF.labelWithString(ResHandler.getString(R.string.T_INAPP_LEVEL1),
                Util.width * 0.9f, Paint.Align.CENTER, "Fonts/Chewy.ttf", 32);
        // Anchored at its top centre, so the text hangs down from 70% of the screen height.
        popupLabel1.setPosition(Util.width / 2, Util.height * 0.7f);
        popupLabel1.setAnchorPoint(0.5f, 1f);
        addChild(popupLabel1, Z_VALUE_POPUP);

        // Confirm Button
        buttonConfirm = CCSprite.spriteWithSpriteFrameName("button_buy.png");
        buttonConfirm.setScale(0.9f);
        buttonConfirm.setAnchorPoint(0, 0);
        buttonConfirm.setPosition(0, 0);
        addChild(buttonConfirm, Z_VALUE_POPUP);

        // Cancel Button
        buttonCancel = CCSprite.spriteWithSpriteFrameName("button_cancel.png");
        buttonCancel.setScale(0.9f);
        // With anchor (1, 0) placed at x = width, the cancel button sits in the bottom-right
        // corner, opposite the buy button at the bottom-left.
        buttonCancel.setAnchorPoint(1, 0);
        buttonCancel.setPosition(Util.width, 0);
        addChild(buttonCancel, Z_VALUE_POPUP);
    }


    //=============================================================
    // GAMELOOP
    //=============================================================
    @Override
    public void update(float time) {
        super.update(time);
        // Keeps the page dots in step with scrolling even when this scene gets no touch.
        updateRadioButtons();
    }

    @Override
    public boolean ccTouchBegan(UITouch event) {
        handleTouchEvents(event, GameScene.TOUCH_EVENT_BEGAN);
        // Returning true claims every touch, which is what delivers the later phases of the same
        // touch to this scene.
        return true;
    }

    @Override
    public void ccTouchMoved(UITouch event) {
        handleTouchEvents(event, GameScene.TOUCH_EVENT_MOVED);
    }

    @Override
    public void ccTouchEnded(UITouch event) {
        handleTouchEvents(event, GameScene.TOUCH_EVENT_ENDED);
    }

    @Override
    public void ccTouchCancelled(UITouch event) {
        handleTouchEvents(event, GameScene.TOUCH_EVENT_CANCELLED);
    }

}
