/*
 * Runs the game's main menu scene in stages: a scrolling disclaimer, then an animated intro where
 * candy rains, butchers rise and the background turns dark, then a row of buttons, and finally a
 * game-mode picker reached from the play button. Control moves through chained steps. init shows
 * the disclaimer, whose scroll ends in hideWarning, which adds the menu elements, which in turn
 * schedule showButcher and showButtons by method name. All touch phases go through one handler,
 * which at most dismisses the disclaimer until showButtons sets menuSceneIsReadyForTouches. Sprite
 * fields are shared between the steps, so each later step expects an earlier one to have assigned
 * them; skipIntro and the back key rebuild the whole menu without the intro animations.
 */
package com.hg.candycarnage.scenes;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;

import com.hg.android.Configuration;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCFadeIn;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCRotateBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCLayer.CCLayerColor;
import com.hg.android.cocos2d.CCMenu;
import com.hg.android.cocos2d.CCMenuItem.CCMenuItemImage;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTransition.CCTransitionFade;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.candycarnage.Game;
import com.hg.candycarnage.MainActivity;
import com.hg.candycarnage.MainGroup;
import com.hg.candycarnage.Savegame;
import com.hg.candycarnage.sound.Sound;
import com.hg.candycarnage.util.CCLabel;
import com.hg.candycarnage.util.Util;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.ui.Dashboard;

import java.util.ArrayList;

/** Class which represents the main menu of the game.
 *  It handles all children etc., the touch input
 *
 */

public class MenuScene extends CCScene implements CCTargetedTouchDelegate {
	/**
	 * Higher values draw in front: backgrounds 10 and 11, falling candy 20 and 21, logos 25,
	 * butchers 30 and 31, princesses 40 and 43, buttons 60. The buttons therefore stay above every
	 * character, and the dark background (11) covers the happy one (10) as it fades in.
	 */
	private static final int Z_VALUE_BACKGROUND_HAPPY = 10;
	private static final int Z_VALUE_CANDY_SMALL = 20;
	private static final int Z_VALUE_CANDY_BIG = 21;
	private static final int Z_VALUE_LOGO = 25;
	private static final int Z_VALUE_BACKGROUND_BAD = 11;
	private static final int Z_VALUE_BUTCHER = 30;
	private static final int Z_VALUE_BUTCHER_1 = 31;
	private static final int Z_VALUE_PRINCESS = 40;
	private static final int Z_VALUE_PRINCESS_1 = 43;
	private static final int Z_VALUE_BUTTONS = 60;
	CCMenuItemImage gameModeBoxButtonCandy;
	CCMenuItemImage gameModeBoxButtonCarnage;
	CCSprite gameModeBoxCandy;
	CCSprite gameModeBoxCarnage;
	CCSprite background_happy;
	CCSprite background_bad;
	/**
	 * Holds the 150 falling candies of the intro. Only addCandy fills it, so its entries stay null
	 * when the intro is skipped; showButcher reads them only when skipIntro is false.
	 */
	CCSprite[] candy = new CCSprite[150];
	CCSprite carnageSign;
	CCSprite candySign;
	CCSprite playButton;
	CCSprite princess1;
	CCSprite princess2;
	CCSprite princess3;
	CCSprite butcher1Head;
	CCSprite butcher1Body;
	CCSprite butcher1LeftArm;
	CCSprite butcher1RightArm;
	CCSprite openFeintButton;
	CCSprite butcher2Arm;
	CCSprite butcher2Body;
	CCSprite butcher2Head;
	CCSprite butcher3Arm;
	CCSprite butcher3Body;
	CCSprite helpButton;
	CCSprite optionsButton;
	CCSprite facebookButton;
	CCSprite twitterButton;
	public CCSprite buyButton;
	CCSprite playButtonEffect;
    CCSprite outlineSign;
	/**
	 * Set in init to the most recently built menu scene.
	 */
	public static MenuScene instance;
	CCLayerColor warningLayer;
	CCLabel warningHead;
	CCLabel warningBody;
	/**
	 * Set when play is tapped, so a second tap cannot open the mode selection again; skipIntro
	 * clears it.
	 */
	boolean hasPlayTouched = false;
	boolean dontDoAnything = false;
	/**
	 * Stays false until showButtons has assigned the button sprites; handleTouchEvents reads
	 * button fields only once this is true.
	 */
	boolean menuSceneIsReadyForTouches = false;
	/**
	 * Set once the menu elements exist; hideWarning checks it so it never adds them a second time.
	 */
	boolean menuSceneIsDisplayed = false;
	/**
	 * When true, addMenuSceneElements places sprites at their final spots and schedules the later
	 * steps with no delay instead of playing the intro.
	 */
	boolean skipIntro = false;
	boolean showsDisclaimer;
	public boolean isShowingGameModeSelection = false;
	private boolean showFacebookButton;
	private boolean showTwitterButton;
	/** The game activity whose launch has picked its social button; menus built later keep that one. */
	private static MainActivity socialButtonPickedIn;
	/**
	 * Seconds each menu button takes to slide 100 units in from beyond its screen edge in
	 * showButtons.
	 */
	float slideTime = 0.2f;
	
	CCSprite buttonBackToMainMenu;
	/**
	 * Count of live scene objects: raised in init and lowered when the garbage collector finalizes
	 * one.
	 */
	public static int instances = 0;

    @Override
    protected void finalize() throws Throwable {
    	instances--;
    	super.finalize();
    }

	/**
	 * Starts the chain of steps: the disclaimer scrolls first, and the menu itself is built only
	 * when the scroll ends or a touch dismisses it.
	 */
	public void init() {
		super.init();
		instances++;
		instance = this;

		showDisclaimer();
		MainActivity.instance.removeAd();
	}

	/**
	 * Decides which social buttons appear. If only one of the two features is configured, that one
	 * shows. With both, the choice alternates between app launches through a saved flag. At launch
	 * a saved false gives Facebook and saves true. A later menu in the same launch reads true,
	 * inverts it to false and again gives Facebook. The next launch reads true, gives Twitter and
	 * saves false.
	 */
	private void swapFacebookAndTwitter() {
		boolean showFacebook = (Configuration.getFeature("facebook") != null);
		boolean showTwitter = (Configuration.getFeature("twitter") != null);
		if (showFacebook && showTwitter) {
			boolean buttonFacebookWasShown = Savegame.getBoolValueByKey("buttonFacebookWasShown", false);
			// later in the same launch the saved flag already names the button to keep
			if (socialButtonPickedIn == MainActivity.instance) {
				buttonFacebookWasShown = !buttonFacebookWasShown;
			}
			socialButtonPickedIn = MainActivity.instance;
			if (buttonFacebookWasShown) {
				showFacebookButton = false;
				showTwitterButton = true;
			} else {
				showFacebookButton = true;
				showTwitterButton = false;
			}
			// Saves whether Facebook is the button shown now; the next call reads it back.
			Savegame.saveButtonFacebookWasShown(showFacebookButton);
		} else {
			showFacebookButton = showFacebook;
			showTwitterButton = showTwitter;
		}
	}

	/**
	 * Rebuilds the main menu without the intro and is used when leaving the mode selection.
	 * Removing all children also drops the disclaimer layer and the mode-selection sprites.
	 * menuSceneIsDisplayed is set before the rebuild, so hideWarning's guard will not add a second
	 * set of elements.
	 */
	public void skipIntro() {
		hasPlayTouched = false;
	    menuSceneIsDisplayed=true;
		skipIntro = true;
		removeAllChildrenWithCleanup(true);
		addMenuSceneElements();
	}

	/**
	 * Builds a black layer at z 100, above everything, with a red heading and a white body text
	 * beneath it. Both scroll upward for 25 seconds, and hideWarning is invoked by name when the
	 * scroll ends.
	 */
	private void showDisclaimer() {
	    MainActivity.instance.tracker.trackPageView("/disclaimer");
	    MainActivity.instance.tracker.dispatch();
		warningLayer = new CCLayerColor();
		warningLayer.initWithColor(new CCTypes.ccColor4B(0,0,0,255));
	    this.addChild(warningLayer, 100);
	    warningHead = CCLabel.labelWithString(ResHandler.getString(R.string.T_GAME_WARNING_HEADER), Util.width, Paint.Align.CENTER, Typeface.DEFAULT_BOLD, 40);
	    warningHead.setColor(new CCTypes.ccColor3B(255,0,0));
	    warningHead.setAnchorPoint(0.5f, 0.0f);
	    warningHead.setPosition(Util.width/2.0f, 0);
	    warningHead.setScale(Util.scaleRateX);

		// The launch count is read before it is incremented, and its value modulo 4 picks the
		// text: 0 gives text 4, 1 gives text 1, 2 text 2, 3 text 3, and 4 gives text 4 again.
		int gamestarts = Savegame.getNumberOfGamestarts();
		Savegame.saveNumberOfGamestarts(gamestarts+1);

		switch (gamestarts%4){
			case 1:
				warningBody = CCLabel.labelWithString(ResHandler.getString(R.string.T_GAME_WARNING_TEXT1), Util.width-50, Paint.Align.CENTER, Typeface.DEFAULT_BOLD, 25);
				break;
			case 2:
				warningBody = CCLabel.labelWithString(ResHandler.getString(R.string.T_GAME_WARNING_TEXT2), Util.width-50, Paint.Align.CENTER, Typeface.DEFAULT_BOLD, 25);
				break;
			case 3:
				warningBody = CCLabel.labelWithString(ResHandler.getString(R.string.T_GAME_WARNING_TEXT3), Util.width-50, Paint.Align.CENTER, Typeface.DEFAULT_BOLD, 25);
				break;
			default:
				warningBody = CCLabel.labelWithString(ResHandler.getString(R.string.T_GAME_WARNING_TEXT4), Util.width-50, Paint.Align.CENTER, Typeface.DEFAULT_BOLD, 25);
				break;
		}
		warningBody.setColor(new CCTypes.ccColor3B(255,255,255));
		// The body is anchored by its top edge and added as a child of the heading. It therefore
		// hangs below the heading's bottom edge, centered at half the heading's width, and moves
		// with it.
		warningBody.setAnchorPoint(0.5f, 1.0f);
		warningBody.setPosition(warningHead.contentSize().width/2.0f, 0);
		warningBody.setScale(Util.scaleRateX);
	    warningLayer.addChild(warningHead,1);
	    warningHead.addChild(warningBody,1);
	    // The heading starts with its bottom edge at y 0 and moves to the screen height plus both
	    // labels' content heights, which carries the block up past the top edge. The callback is
	    // looked up by its string, so renaming hideWarning breaks the end of the scroll.
	    warningHead.runAction(CCSequence.actions(CCMoveTo.actionWithDuration(CCMoveTo.class, 25.0f, Util.width/2.0f,Util.height+warningBody.contentSize().height+warningHead.contentSize().height) , 
	    										CCCallFunc.actionWithTarget(CCCallFunc.class, this, "hideWarning")));
	}

	/**
	 * Runs when play is tapped. It puts the level-selection background behind the new content at z
	 * 10, clears the main menu, then brings in the new logos and the two mode boxes.
	 */
	private void showGameModeSelection(){
		MainActivity.instance.tracker.trackPageView("/gameModeSelection");
		isShowingGameModeSelection = true;
		CCSprite modeSelectionBackground = CCSprite.spriteWithSpriteFrameName("levelselection_background.png");
		modeSelectionBackground.setAnchorPoint(0, 0);
		this.addChild(modeSelectionBackground, 10);
		// cleanUpTheScreen must come first, because it removes the sprites that candySign and
		// carnageSign currently point to. The next call reassigns those fields to the new logos;
		// in the reverse order the new logos would be removed instead.
		cleanUpTheScreen();
		moveLogoToModeSelectionTheme();
		createAndPlaceGameModeBoxes();
	}

	/**
	 * Both boxes grow from scale 0 after a one-second wait, which matches the one-second slides in
	 * cleanUpTheScreen and the logo move, so the boxes appear once the old menu has cleared.
	 * Stars, labels and buttons are children of the boxes, positioned in box-local coordinates, so
	 * they grow together with their box.
	 */
	private void createAndPlaceGameModeBoxes() {
        float scaleTime = .3f;
        float waitTime = 1f;
		gameModeBoxCandy = CCSprite.spriteWithSpriteFrameName("gamemode_candy_box.png");
		gameModeBoxCandy.setPosition(Util.width*0.28f, Util.height*0.80f);
		gameModeBoxCandy.setAnchorPoint(0.5f, 1);
		gameModeBoxCandy.setScale(0f);
        gameModeBoxCandy.runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCDelayTime.actionWithDuration(CCDelayTime.class,waitTime), CCScaleTo.actionWithDuration(CCScaleTo.class, scaleTime, 1f)));
		this.addChild(gameModeBoxCandy, 60);
		
		CCSprite star = CCSprite.spriteWithSpriteFrameName("gamemode_star.png");
		star.setPosition(63, 122);
        star.runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCDelayTime.actionWithDuration(CCDelayTime.class,waitTime), CCScaleTo.actionWithDuration(CCScaleTo.class, scaleTime, 1f)));
		gameModeBoxCandy.addChild(star);
        // Shows the collected global stars over a fixed total of 96, for example "37/96".
        CCLabelAtlas starsLabel = CCLabelAtlas.labelWithString(CCLabelAtlas.class, Savegame.getGlobalStars()+"/96", "hud_font_yellow.png", 24, 32, '.');
		starsLabel.setPosition(80, 112);
        // After the same delay the star count shrinks to 0.55 of its size; until then the box's
        // scale of 0 hides it anyway.
        starsLabel.runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCDelayTime.actionWithDuration(CCDelayTime.class,waitTime), CCScaleTo.actionWithDuration(CCScaleTo.class, scaleTime, 0.55f)));
        gameModeBoxCandy.addChild(starsLabel);
        CCLabelAtlas pointsLabel = CCLabelAtlas.labelWithString(CCLabelAtlas.class, "0", "hud_font_blue.png", 24, 32, '.');
		pointsLabel.setAnchorPoint(0.5f, 0.5f);
        pointsLabel.setScale(0.6f);
        // The label is created with "0" and then given the saved candy-mode highscore.
        pointsLabel.setString(Integer.toString(Savegame.getGlobalHighscore()));
		pointsLabel.setPosition(gameModeBoxCandy.contentSize().width/2, 100);
		gameModeBoxCandy.addChild(pointsLabel);
		CCSprite candyButton = CCSprite.spriteWithSpriteFrameName("gamemode_candy_button.png");
		CCSprite candyButtonPressed = CCSprite.spriteWithSpriteFrameName("gamemode_candy_button_pushed.png");
		// The handler is named by a string, so onClickCandyMode and onClickCarnageMode must keep
		// these exact names.
		gameModeBoxButtonCandy = CCMenuItemImage.itemFromNormalSprite(candyButton, candyButtonPressed, this, "onClickCandyMode");
		
		gameModeBoxCarnage = CCSprite.spriteWithSpriteFrameName("gamemode_carnage_box.png");
		gameModeBoxCarnage.setAnchorPoint(0.5f, 1);
		gameModeBoxCarnage.setScale(0f);
		gameModeBoxCarnage.setPosition(Util.width*0.72f, Util.height*0.80f);
        gameModeBoxCarnage.runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCDelayTime.actionWithDuration(CCDelayTime.class,waitTime), CCScaleTo.actionWithDuration(CCScaleTo.class, scaleTime, 1f)));
        this.addChild(gameModeBoxCarnage, 60);
	    CCLabelAtlas carnageModeHighscore = CCLabelAtlas.labelWithString(CCLabelAtlas.class, "0", "hud_font_blue.png", 24, 32, '.');
		carnageModeHighscore.setScale(0.6f);
		carnageModeHighscore.setAnchorPoint(0.5f, 0.5f);
		carnageModeHighscore.setString(Integer.toString(Savegame.getCarnageModeHighscore()));
		carnageModeHighscore.setPosition(gameModeBoxCarnage.contentSize().width*0.51f, 110);
		gameModeBoxCarnage.addChild(carnageModeHighscore);
		CCSprite carnageButton = CCSprite.spriteWithSpriteFrameName("gamemode_carnage_button.png");
		CCSprite carnageButtonPressed = CCSprite.spriteWithSpriteFrameName("gamemode_carnage_button_pushed.png");
		gameModeBoxButtonCarnage = CCMenuItemImage.itemFromNormalSprite(carnageButton, carnageButtonPressed, this, "onClickCarnageMode");
		
		// Each button gets its own CCMenu added to its box, so it scales in with the box. Its taps
		// go to the named handler; handleTouchEvents never checks these buttons.
		CCMenu menu = CCMenu.menuWithItems(CCMenu.class, gameModeBoxButtonCandy);
        menu.setPosition(candySign.contentSize().width*0.4f, 112);
        gameModeBoxCandy.addChild(menu,60);
		
		menu = CCMenu.menuWithItems(CCMenu.class, gameModeBoxButtonCarnage);
        menu.setPosition(carnageSign.contentSize().width*0.5f, 112);
        gameModeBoxCarnage.addChild(menu,60);
	}

	/**
	 * Creates the mode-selection versions of both logos at top center and slides them over one
	 * second to sit above their boxes, at 28% and 72% of the width. The carnage logo ends 37% of
	 * its own height higher than the candy logo.
	 */
	private void moveLogoToModeSelectionTheme() {
		candySign = CCSprite.spriteWithSpriteFrameName("gamemode_logo_candy.png");
	    candySign.setAnchorPoint(0.5f, 1);
	    candySign.setPosition(Util.width/2.0f, Util.height);
	    carnageSign = CCSprite.spriteWithSpriteFrameName("gamemode_logo_carnage.png");
	    carnageSign.setAnchorPoint(0.5f, 1);
	    carnageSign.setPosition(Util.width/2.0f,Util.height);
	    float endPosY = Util.height*0.96f;
		candySign.runAction(CCMoveTo.actionWithDuration(CCMoveTo.class, 1, Util.width*0.28f, endPosY));
	    carnageSign.runAction(CCMoveTo.actionWithDuration(CCMoveTo.class, 1, Util.width*0.72f, carnageSign.contentSize().height*0.37f+endPosY));
		this.addChild(candySign,Z_VALUE_LOGO);
	    this.addChild(carnageSign,Z_VALUE_LOGO-1);
	    showGameModeSelectionButtons();
	}

	/**
	 * Over one second, slides the butchers and princesses 500 units down, the help, options and
	 * social buttons 500 up, the OpenFeint and buy buttons 500 left and the play button 500 right.
	 * The backgrounds and main-menu logos are removed at once. The sprites sent away stay attached
	 * to the scene until skipIntro removes all children.
	 */
	private void cleanUpTheScreen() {
	    butcher1Body.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1, 0, -500));
		butcher1LeftArm.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1, 0, -500));
		butcher1Head.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1, 0, -500));
		butcher1RightArm.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1, 0, -500));
		butcher2Arm.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1, 0, -500));
		butcher2Body.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1, 0, -500));
		butcher2Head.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1, 0, -500));
		butcher3Body.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1, 0, -500));
		butcher3Arm.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1, 0, -500));
	    princess1.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1, 0, -500));
	    princess2.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1, 0, -500));
	    princess3.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1, 0, -500));
	    helpButton.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1, 0, 500));
	    optionsButton.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1, 0, 500));
	    openFeintButton.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1, -500, 0));
		playButton.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1,  500, 0));
		// buyButton exists only when purchases are allowed and remove-ads has not been bought, so
		// it can be null here.
		if (buyButton != null){
			buyButton.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1,  -500, 0));
		}
		if (showFacebookButton) {
			facebookButton.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1, 0, 500));
		}
		if (showTwitterButton) {
			twitterButton.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1, 0, 500));
		}
	    this.removeChild(background_bad, true);
	    this.removeChild(background_happy, true);
	    outlineSign.removeFromParentAndCleanup(true);
	    this.removeChild(carnageSign, true);
	    this.removeChild(candySign, true);
	}

	/**
	 * Stops both labels' actions. After an early dismissal by touch, the scroll therefore cannot
	 * reach its callback and call this method again. Removing the layer also removes both labels.
	 */
	public void hideWarning() {
		warningHead.stopAllActions();
		warningBody.stopAllActions();
		warningLayer.removeFromParentAndCleanup(true);
		if (!menuSceneIsDisplayed) {
			addMenuSceneElements();
		}
	    menuSceneIsDisplayed=true;
	   	MainActivity.instance.tracker.trackPageView("/mainMenu");
        MainActivity.instance.handlePurchasedItems(null);
	}
	
	/**
	 * Adds the happy background and the princesses. It then either plays the intro (150 falling
	 * candies and sounds, butchers after 2 s, buttons after 4 s) or schedules both steps with no
	 * delay. addPrincesses runs before either scheduled step fires, which matters because
	 * createButchers reads candySign's position.
	 */
	private void addMenuSceneElements() {
		background_happy = CCSprite.spriteWithSpriteFrameName("menu_background_happy.png");
		background_happy.setPosition(Util.width/2.0f, Util.height/2.0f);
		this.addChild(background_happy, Z_VALUE_BACKGROUND_HAPPY);
		if (!skipIntro) {			
			addCandy();
			Sound.startSound(Sound.glitter);
			Sound.startSound(Sound.menuCandy);
			schedule("showButcher",2.0f);
			schedule("showButtons", 4.0f);
		} else {
			schedule("showButcher",0.0f);
			schedule("showButtons", 0.0f);
		}
		addPrincesses();
	}

	/**
	 * Adds the exit button in the bottom-left corner. With OpenFeint it also adds a new OpenFeint
	 * button 3 units from the bottom-right corner. From then on the openFeintButton field names
	 * this new sprite, so touches and setScaleToOne act on it and not on the one cleanUpTheScreen
	 * slid away.
	 */
	public void showGameModeSelectionButtons() {
		buttonBackToMainMenu = CCSprite.spriteWithSpriteFrameName("button_exit.png");
		buttonBackToMainMenu.setScale(Util.scaleRateX);
		buttonBackToMainMenu.setAnchorPoint(0, 0);
		buttonBackToMainMenu.setPosition(0, 0);
		this.addChild(buttonBackToMainMenu, Z_VALUE_BUTTONS+1);
		if (MainActivity.hasOpenFeint) {
      	  int padding = 3;
      	  openFeintButton = CCSprite.spriteWithSpriteFrameName("button_openfeint.png");
          openFeintButton.setPosition(Util.width-openFeintButton.contentSize().width/2.0f-padding, openFeintButton.contentSize().height/2.0f+padding);
    	  this.addChild(openFeintButton, Z_VALUE_BUTTONS+1);
		}	
	}

	/**
	 * Runs once: it unschedules itself. Each button starts 100 units off its edge and slides into
	 * place over slideTime. Touches are handled only after this step sets
	 * menuSceneIsReadyForTouches.
	 */
	public void showButtons(float dt) {
		// Unscheduling first makes this step run once, even though schedule would repeat it.
		this.unschedule("showButtons");
		Sound.startSound(Sound.cc_dnb_1);

		// Must run before any button is placed, because showFacebookButton and showTwitterButton
		// decide which social sprites are created.
		swapFacebookAndTwitter();
		int paddingX = (int) (10 * Util.scaleRateX);
		int paddingY = (int) (10 * Util.scaleRateY);

	    // This sprite is created even when OpenFeint is off. Its position sets posX for the social
	    // button, and cleanUpTheScreen and setScaleToOne move or scale it without a check.
	    openFeintButton = CCSprite.spriteWithSpriteFrameName("button_openfeint.png");
		openFeintButton.setPosition(paddingX+openFeintButton.contentSize().width/2.0f, Util.height - openFeintButton.contentSize().height/2.0f - paddingY + 100);
		openFeintButton.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, slideTime, 0, -100));
		if (MainActivity.hasOpenFeint) {
	    	this.addChild(openFeintButton, Z_VALUE_BUTTONS);
		}
		// posX is the OpenFeint sprite's right edge plus padding. For example, padding 10 and a
		// sprite 60 wide put its center at 40 and posX at 80, so a social button 60 wide is
		// centered at 110. Both social buttons share this spot.
		float posX = openFeintButton.position.x + openFeintButton.contentSize().width/2.0f + paddingX;
		float posY = Util.height - paddingY;
		if (showFacebookButton) {
	    	/**
	        * Here the Facebook button is created:
	        * To change the appearance of the Facebook button, change the graphics "button_facebook"
	        */
	    	facebookButton = CCSprite.spriteWithSpriteFrameName("button_facebook.png");
	    	facebookButton.setPosition(facebookButton.contentSize().width/2.0f+posX, posY - facebookButton.contentSize().height/2.0f + 100);
	    	facebookButton.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, slideTime, 0, -100));
	    	this.addChild(facebookButton, Z_VALUE_BUTTONS);
		} 
		if (showTwitterButton) {
			/**
	        * Here the Twitter button is created:
	        * To change the appearance of the Twitter button, change the graphics "button_twitter"
	        */
	    	twitterButton = CCSprite.spriteWithSpriteFrameName("button_twitter.png");
	    	twitterButton.setPosition(twitterButton.contentSize().width/2.0f+posX, posY - twitterButton.contentSize().height/2.0f + 100);
	    	twitterButton.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, slideTime, 0, -100));
	    	this.addChild(twitterButton, Z_VALUE_BUTTONS);
		}
	    optionsButton = CCSprite.spriteWithSpriteFrameName("button_options.png");
	    // Places the options button in the top-right corner, 10 scaled units from both edges,
	    // starting 100 units higher before it slides down.
	    optionsButton.setPosition(Util.width - 10*Util.scaleRateX-optionsButton.contentSize().width/2.0f, Util.height - 10*Util.scaleRateY - optionsButton.contentSize().height/2.0f+100);
	    optionsButton.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, slideTime, 0, -100));
	    this.addChild(optionsButton, Z_VALUE_BUTTONS);

	    helpButton = CCSprite.spriteWithSpriteFrameName("button_help.png");
	    // The help button's center is the options center minus 10 minus the help width. With
	    // buttons of equal width this leaves a 10-unit gap between their edges.
	    helpButton.setPosition(optionsButton.position.x-10-helpButton.contentSize().width, Util.height - 10*Util.scaleRateY - helpButton.contentSize().height/2.0f+100);
	    helpButton.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, slideTime, 0, -100));
	    this.addChild(helpButton, Z_VALUE_BUTTONS);

		// This is the same condition the touch handler checks before using buyButton, so the
		// sprite exists whenever the handler reads it.
		if (MainActivity.instance.iapAllowed && !MainActivity.instance.purchasedRemoveAds) {
	    	buyButton = CCSprite.spriteWithSpriteFrameName("button_buy.png");
		    buyButton.setPosition(10*Util.scaleRateX+buyButton.contentSize().width/2.0f-100, 10*Util.scaleRateY+ buyButton.contentSize().height/2.0f);
		    buyButton.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, slideTime, 100,0));
	    	this.addChild(buyButton, Z_VALUE_BUTTONS);
		}
		playButton = CCSprite.spriteWithSpriteFrameName("button_start.png");
		// The play button starts 100 units past the right edge and slides into the bottom-right
		// corner.
		playButton.setPosition(Util.width+100-playButton.contentSize().width/2.0f, playButton.contentSize().height/2.0f);
		playButton.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, slideTime, -100,0));
		this.addChild(playButton, Z_VALUE_BUTTONS);

		playButtonEffect = CCSprite.spriteWithSpriteFrameName("button_start_pushed.png");
		// The pushed image is placed at its own half-size inside the play button, so an image of
		// the same size covers the button exactly. It pulses forever, fading in for 0.5 s and out
		// for 0.5 s.
		playButtonEffect.setPosition(playButtonEffect.contentSize().width/2.0f, playButtonEffect.contentSize().height/2.0f);
	    playButtonEffect.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, 
	    	CCSequence.actions(CCFadeIn.actionWithDuration(CCFadeIn.class, 0.5f),
					CCFadeOut.actionWithDuration(CCFadeOut.class, 0.5f))));
	    playButton.addChild(playButtonEffect);
	    // Set last, so the touch handler never reads a button field before this pass has assigned
	    // it.
	    menuSceneIsReadyForTouches=true;
	}

	/**
	 * Runs once. In the intro, the candy fades over one second, and removeCandy detaches it a
	 * second later. In both modes it then builds the butchers and carnage logo, starts their moves
	 * and the princess faces, and fades the dark background in.
	 */
	public void showButcher(float dt) {
	    this.unschedule("showButcher");
		if (!skipIntro) {
		    Sound.startSound(Sound.menuCarnage);

			// Needs every one of the 150 entries that addCandy fills, which happens only when the
			// intro runs.
			for (int i=0;i<candy.length;i++) {
				candy[i].runAction(CCFadeOut.actionWithDuration(CCFadeOut.class, 1.0f));
			}
			this.schedule("removeCandy",1.0f);

		}
		createButchers();
		runActions();
		changeBackground();
		createAndRunPrincessFaceAnimation();
	    // changeBackground only creates the sprite and starts its fade. It is added here at z 11,
	    // above the happy background.
	    this.addChild(background_bad, Z_VALUE_BACKGROUND_BAD);
	}

	/**
	 * Each princess loops four frame slots, three scared and one crying, so the crying face shows
	 * for a quarter of each cycle. The frame delay and the 2 to 4 second loop length are drawn
	 * once per princess, so the three loops run out of step.
	 */
	private void createAndRunPrincessFaceAnimation() {
		ArrayList<CCSpriteFrame> animFrames = new ArrayList<CCSpriteFrame>();
	    CCSpriteFrame cryingFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_princess_1_crying.png");
		CCSpriteFrame scaredFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_princess_1_scared.png");
		
		animFrames.add(scaredFrame);
		animFrames.add(scaredFrame);
		animFrames.add(scaredFrame);
		animFrames.add(cryingFrame);
		CCAnimation anim = CCAnimation.animationWithFrames(CCAnimation.class, animFrames, Util.rand.nextFloat()*3+1);  
		princess1.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, 
				CCAnimate.actionWithDuration(CCAnimate.class, 2+Util.rand.nextFloat()*2, anim, false)));

		animFrames = new ArrayList<CCSpriteFrame>();
	    cryingFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_princess_2_crying.png");
		scaredFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_princess_2_scared.png");
			animFrames.add(scaredFrame);
			animFrames.add(scaredFrame);
			animFrames.add(scaredFrame);
			animFrames.add(cryingFrame);
		anim = CCAnimation.animationWithFrames(CCAnimation.class, animFrames, Util.rand.nextFloat()*3+1);  
		princess2.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, 
				CCAnimate.actionWithDuration(CCAnimate.class, 2+Util.rand.nextFloat()*2, anim, false)));

		animFrames = new ArrayList<CCSpriteFrame>();
	    cryingFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_princess_3_crying.png");
		scaredFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_princess_3_scared.png");
			animFrames.add(scaredFrame);
			animFrames.add(scaredFrame);
			animFrames.add(scaredFrame);
			animFrames.add(cryingFrame);
		anim = CCAnimation.animationWithFrames(CCAnimation.class, animFrames, Util.rand.nextFloat()*3+1);  
		princess3.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, 
				CCAnimate.actionWithDuration(CCAnimate.class, 2+Util.rand.nextFloat()*2, anim, false)));
	}

	/**
	 * Over one second the princesses drop 30 units and every butcher part rises 100. All parts of
	 * one butcher get the same move, so the body, head and arms stay aligned.
	 */
	private void runActions() {
		princess1.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1.0f, 0, -30));
		princess2.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1.0f, 0, -30));
		princess3.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1.0f, 0, -30));
		
		
		butcher1Body.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1.0f, 0, 100));
		butcher1Head.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1.0f, 0, 100));
		butcher1LeftArm.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1.0f, 0, 100));
		butcher1RightArm.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1.0f, 0, 100));
		
		butcher3Body.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1.0f, 0, 100));
		butcher3Arm.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1.0f, 0, 100));
		
		butcher2Body.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1.0f, 0, 100));
		butcher2Arm.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1.0f, 0, 100));
		butcher2Head.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1.0f, 0, 100));
	}

	/**
	 * The carnage logo is anchored at its bottom and rises two screen heights in one second. It
	 * ends with its bottom edge on the candy logo's bottom edge, since the candy logo is anchored
	 * at its top.
	 */
	private void createButchers() {
		this.carnageSign = CCSprite.spriteWithSpriteFrameName("menu_logo_carnage.png");
		// For example, with height 480, the candy logo's top at 480 and its height 100, the start
		// is -960+480-100 = -580 and the end is -580+960 = 380.
		carnageSign.setPosition(Util.width/2.0f, -2.0f*Util.height+candySign.position.y-candySign.contentSize().height);
		carnageSign.setAnchorPoint(0.5f, 0);
		carnageSign.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1.0f, 0, Util.height*2.0f));
		this.outlineSign = CCSprite.spriteWithSpriteFrameName("menu_logo_outline.png");
		outlineSign.setPosition(candySign.position);
		outlineSign.setAnchorPoint(0.5f, 1.0f);
		// The outline sits at the candy logo's position with the same top anchor. It starts
		// invisible, waits one second, then fades in over one second.
		outlineSign.setOpacity(0);
		outlineSign.runAction(CCSequence.actions(CCDelayTime.actionWithDuration(CCDelayTime.class, 1.0f),CCFadeIn.actionWithDuration(CCFadeIn.class, 1.0f)));
		this.addChild(outlineSign,Z_VALUE_LOGO-1);
		this.addChild(carnageSign,Z_VALUE_LOGO);
		
		addButcher1();
		addButcher2();
		addButcher3();
		
	}

	/**
	 * The body is anchored at its bottom-right corner, 74 scaled units from the right edge. The
	 * arm turns -75 degrees in 0.3 s, comes back +75 degrees in 0.9 s, then pauses 4 s. The two
	 * turns cancel, so the repeating loop never drifts.
	 */
	private void addButcher3() {
		butcher3Body = CCSprite.spriteWithSpriteFrameName("menu_butcher_3_body.png");
		butcher3Body.setPosition(Util.width-74*Util.scaleRateX,-45*Util.scaleRateY);
		butcher3Body.setAnchorPoint(1, 0);
		butcher3Body.setScaleX(Util.scaleRateX);
		butcher3Body.setScaleY(Util.scaleRateY);
		
		butcher3Arm = CCSprite.spriteWithSpriteFrameName("menu_butcher_3_arm.png");
		butcher3Arm.setPosition(470*Util.scaleRateX,50*Util.scaleRateY);
		butcher3Arm.setScaleX(Util.scaleRateX);
		butcher3Arm.setScaleY(Util.scaleRateY);
		
		this.addChild(butcher3Body,Z_VALUE_BUTCHER);
		this.addChild(butcher3Arm,Z_VALUE_BUTCHER);
		
		CCSequence seq = CCSequence.actions(CCRotateBy.actionWithDuration(CCRotateBy.class, 0.3f, -75),
																			CCRotateBy.actionWithDuration(CCRotateBy.class, 0.9f, 75),
																			CCDelayTime.actionWithDuration(CCDelayTime.class, 4));
		
		butcher3Arm.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, seq));
	}

	/**
	 * Body and head share position, anchor and scale, so the head image lies over the body
	 * exactly. The arm turns 13 degrees out and back in 0.3 s each. Its 3 to 7 second pause is
	 * drawn once when the sequence is built, so every repeat waits the same time.
	 */
	private void addButcher2() {
		butcher2Body = CCSprite.spriteWithSpriteFrameName("menu_butcher_2_body.png");
		butcher2Body.setPosition(78*Util.scaleRateX,-52*Util.scaleRateY);
		butcher2Body.setAnchorPoint(0, 0);
		butcher2Body.setScaleX(Util.scaleRateX);
		butcher2Body.setScaleY(Util.scaleRateY);
		
		butcher2Head = CCSprite.spriteWithSpriteFrameName("menu_butcher_2_head.png");
		butcher2Head.setPosition(78*Util.scaleRateX,-52*Util.scaleRateY);
		butcher2Head.setAnchorPoint(0, 0);
		butcher2Head.setScaleX(Util.scaleRateX);
		butcher2Head.setScaleY(Util.scaleRateY);
		
		butcher2Arm = CCSprite.spriteWithSpriteFrameName("menu_butcher_2_arm.png");
		butcher2Arm.setPosition(120*Util.scaleRateX,40*Util.scaleRateY);
		butcher2Arm.setScaleX(Util.scaleRateX);
		butcher2Arm.setScaleY(Util.scaleRateY);
		
		this.addChild(butcher2Body,Z_VALUE_BUTCHER);
		this.addChild(butcher2Arm,Z_VALUE_BUTCHER);
		this.addChild(butcher2Head,Z_VALUE_BUTCHER);
		
		CCSequence seq = CCSequence.actions(CCRotateBy.actionWithDuration(CCRotateBy.class, 0.3f, 13),
																			CCRotateBy.actionWithDuration(CCRotateBy.class, 0.3f, -13),
																			CCDelayTime.actionWithDuration(CCDelayTime.class, 3+Util.rand.nextFloat()*4));
		
		butcher2Arm.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, seq));
	}

	/**
	 * Builds the butcher from a body, a head and two copies of the arm image. All four parts go in
	 * at z 31, in front of the other butchers at 30.
	 */
	private void addButcher1() {
		butcher1Body = CCSprite.spriteWithSpriteFrameName("menu_butcher_1_body.png");
	    butcher1Body.setPosition(191*Util.scaleRateX,-37*Util.scaleRateY);
		butcher1Body.setAnchorPoint(0, 0);
		butcher1Body.setScaleX(Util.scaleRateX);
		butcher1Body.setScaleY(Util.scaleRateY);
		
	    butcher1Head = CCSprite.spriteWithSpriteFrameName("menu_butcher_1_head_0.png");
	    butcher1Head.setPosition(191*Util.scaleRateX,-37*Util.scaleRateY);
		butcher1Head.setAnchorPoint(0, 0);
	    butcher1Head.setScaleX(Util.scaleRateX);
	    butcher1Head.setScaleY(Util.scaleRateY);
	    
	    butcher1RightArm = CCSprite.spriteWithSpriteFrameName("menu_butcher_1_arm.png");
	    butcher1RightArm.setScaleX(Util.scaleRateX);
	    butcher1RightArm.setScaleY(Util.scaleRateY);
	    butcher1RightArm.setPosition(340*Util.scaleRateX,60*Util.scaleRateY);
	    
	    CCSequence seq = CCSequence.actions(CCRotateBy.actionWithDuration(CCRotateBy.class, 0.3f, -13),
											CCRotateBy.actionWithDuration(CCRotateBy.class, 0.3f, 13),
											CCDelayTime.actionWithDuration(CCDelayTime.class, 3+Util.rand.nextFloat()*4));
	    
	    butcher1RightArm.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, seq));
	    
	    butcher1LeftArm = CCSprite.spriteWithSpriteFrameName("menu_butcher_1_arm.png");
	    // A negative x scale mirrors the arm image for the left side, and its swing uses the
	    // opposite signs from the right arm.
	    butcher1LeftArm.setScaleX(-Util.scaleRateX);
	    butcher1LeftArm.setScaleY(Util.scaleRateY);
	    butcher1LeftArm.setPosition(235*Util.scaleRateX,60*Util.scaleRateY);
	    
	    seq = CCSequence.actions(CCRotateBy.actionWithDuration(CCRotateBy.class, 0.3f, 13),
										CCRotateBy.actionWithDuration(CCRotateBy.class, 0.3f, -13),
										CCDelayTime.actionWithDuration(CCDelayTime.class, 3+Util.rand.nextFloat()*4));
	    
	    butcher1LeftArm.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, seq));
	    
	    ArrayList<CCSpriteFrame> animFrames = new ArrayList<CCSpriteFrame>();
	    CCSpriteFrame twinkleFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_butcher_1_head_1.png");
		CCSpriteFrame idleFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("menu_butcher_1_head_0.png");
		
		// Three idle slots and one twinkle slot show the twinkle for a quarter of each loop. The
		// frame delay and the loop length are each drawn from 1 to 4 seconds.
		animFrames.add(idleFrame);
		animFrames.add(idleFrame);
		animFrames.add(idleFrame);
		animFrames.add(twinkleFrame);
		CCAnimation anim = CCAnimation.animationWithFrames(CCAnimation.class, animFrames, Util.rand.nextFloat()*3+1);  
		butcher1Head.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, 
				CCAnimate.actionWithDuration(CCAnimate.class, Util.rand.nextFloat()*3+1, anim, false)));
		
		this.addChild(butcher1Body,Z_VALUE_BUTCHER_1);
	    this.addChild(butcher1Head,Z_VALUE_BUTCHER_1);
	    this.addChild(butcher1LeftArm,Z_VALUE_BUTCHER_1);
	    this.addChild(butcher1RightArm,Z_VALUE_BUTCHER_1);
	}

	/**
	 * Only creates the dark background, invisible at first, and starts its one-second fade;
	 * showButcher adds it to the scene.
	 */
	private void changeBackground() {
		background_bad = CCSprite.spriteWithSpriteFrameName("menu_background_bad.png");
		background_bad.setPosition(Util.width/2.0f, Util.height/2.0f);
	    background_bad.setOpacity(0);
	    background_bad.runAction(CCFadeIn.actionWithDuration(CCFadeIn.class, 1.0f));
	}

	/**
	 * Runs once, one second after the candy fade started. It detaches all 150 candies and the
	 * happy background, which the faded-in dark background now covers.
	 */
	public void removeCandy(float dt) {
		this.unschedule("removeCandy");
		for (int i=0;i<candy.length;i++) {
			candy[i].removeFromParentAndCleanup(true);
		}
		background_happy.removeFromParentAndCleanup(true);
	}

	/**
	 * In the intro, the candy logo starts one screen height above its place and drops into
	 * position in one second; otherwise it is placed at the top directly.
	 */
	private void addPrincesses() {
		candySign = CCSprite.spriteWithSpriteFrameName("menu_logo_candy.png");
	    candySign.setAnchorPoint(0.5f, 1);
	    if (skipIntro) {
	    	candySign.setPosition(Util.width/2.0f,Util.height);
	    } else {
	      	candySign.setPosition(Util.width/2.0f,Util.height*2);  
        	candySign.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1, 0, -(Util.height)));
	    }
		this.addChild(candySign,Z_VALUE_LOGO);
		
		
		princess1 = CCSprite.spriteWithSpriteFrameName("menu_princess_1_happy.png");
		princess1.setAnchorPoint(0, 0);
		// The x scale rate is applied to both axes, so the princess keeps its proportions.
		princess1.setScale(Util.scaleRateX);
		if (skipIntro) {
			princess1.setPosition(195*Util.scaleRateX, -23*Util.scaleRateY);
		} else {
			princess1.setPosition(195*Util.scaleRateX, -123*Util.scaleRateY);
			// Rises 180 in 0.4 s, then settles 80 in 1.1 s, a net gain of 100. With a y scale rate
			// of 1, that takes -123 to -23, the position used when the intro is skipped.
			princess1.runAction(CCSequence.actions(CCMoveBy.actionWithDuration(CCMoveBy.class, 0.4f, 0, 180),CCMoveBy.actionWithDuration(CCMoveBy.class, 1.1f, 0, -80)));
		}
		this.addChild(princess1,Z_VALUE_PRINCESS_1);
		
		princess2 = CCSprite.spriteWithSpriteFrameName("menu_princess_2_happy.png");
		princess2.setAnchorPoint(0, 0);
		princess2.setScale(Util.scaleRateX);
		if (skipIntro) {
			princess2.setPosition(64*Util.scaleRateX, -19*Util.scaleRateY);
		} else {
			// -7*17 is -119, which ends at -19 after the net rise of 100 when the y scale rate is
			// 1. The start waits 0.3 s, and the third princess waits 0.5 s, to stagger the three.
			princess2.setPosition(64*Util.scaleRateX, -7*17*Util.scaleRateY);
			princess2.runAction(CCSequence.actions(CCDelayTime.actionWithDuration(CCDelayTime.class, 0.3f), CCMoveBy.actionWithDuration(CCMoveBy.class, 0.4f, 0, 180),CCMoveBy.actionWithDuration(CCMoveBy.class, 1.1f, 0, -80)));
		}
		this.addChild(princess2,Z_VALUE_PRINCESS);
		
		
		princess3 = CCSprite.spriteWithSpriteFrameName("menu_princess_3_happy.png");
		princess3.setAnchorPoint(1, 0);
		princess3.setScale(Util.scaleRateX);
		if (skipIntro) {
			princess3.setPosition(Util.width-58*Util.scaleRateX, -16*Util.scaleRateY);
		} else {
			princess3.setPosition(Util.width-58*Util.scaleRateX, -116*Util.scaleRateY);
			princess3.runAction(CCSequence.actions(CCDelayTime.actionWithDuration(CCDelayTime.class, 0.5f), CCMoveBy.actionWithDuration(CCMoveBy.class, 0.4f, 0, 180),CCMoveBy.actionWithDuration(CCMoveBy.class, 1.1f, 0, -80)));
		}
		this.addChild(princess3,Z_VALUE_PRINCESS);
		
		
	}

	private void addCandy() {
		for (int i=0;i<candy.length;i++) {
			// nextInt(27) gives 0 to 26, so the name picks one of menu_candy_1 to menu_candy_27.
			candy[i] = CCSprite.spriteWithSpriteFrameName("menu_candy_"+(Util.rand.nextInt(27)+1)+".png");
			// x is anywhere across the width. y starts between one and two screen heights up, plus
			// the candy's own height, so every candy begins above the top edge.
			candy[i].setPosition(Util.rand.nextFloat()*Util.width, Util.height+Util.rand.nextFloat()*Util.height+candy[i].contentSize().height);
			// Waits up to 10 s, then falls straight down for 3 s to three of its own heights below
			// the bottom, so the candies enter at scattered times.
			candy[i].runAction(CCSequence.actions(CCDelayTime.actionWithDuration(CCDelayTime.class, Util.rand.nextFloat()*10), CCMoveTo.actionWithDuration(CCMoveTo.class, 3, candy[i].position.x, 0-candy[i].contentSize().height*3)));
			// Spins without end, turning a random amount of up to 1080 degrees every 3 s.
			candy[i].runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, CCRotateBy.actionWithDuration(CCRotateBy.class, 3, Util.rand.nextFloat()*360*3)));
			float scale=0;
			// Draws again until the value reaches 0.4. nextFloat is always below 1, so scales end
			// up between 0.4 and 1.
			while (scale < 0.4f || scale>1.2f) {
				scale = Util.rand.nextFloat();
			}
			candy[i].setScale(scale);
			// A candy at scale 0.9 goes to z 21 and one at 0.5 to z 20, so larger candies draw in
			// front of smaller ones.
			if (scale > 0.8f) {
				this.addChild(candy[i], Z_VALUE_CANDY_BIG);
			} else {
				this.addChild(candy[i], Z_VALUE_CANDY_SMALL);
			}
		}
	}
	
	/**
	 * Registers for touches with priority 1 and swallowing on, and marks the activity as being in
	 * the menu.
	 */
	public void onEnter() {
		super.onEnter();
	    CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 1, true);
	    MainActivity.instance.isInMenu = true;
	}
	/**
	 * Unregistering on exit stops the dispatcher from calling a scene that has left the screen.
	 */
	public void onExit() {
		super.onExit();
	    CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
	    MainActivity.instance.tracker.stopSession();
	}

	/**
	 * Handles every touch phase. Before the buttons are ready, a touch dismisses the disclaimer if
	 * the menu is not yet shown and is otherwise ignored. Once they are ready, it first resets
	 * every button's highlight and then highlights the button under the finger. An action fires
	 * only when the touch ends inside a button, so sliding off before lifting the finger cancels
	 * it.
	 */
	private void handleTouchEvents(UITouch touch, int touchType) {
		if (!menuSceneIsReadyForTouches) {
			if (!menuSceneIsDisplayed) {
				hideWarning();
			}
		} else {
			CGGeometry.CGPoint touchPoint = touch.locationInView();
			// The touch position arrives in view coordinates and is converted into the scene's
			// coordinate space, which Util.isPointInRect compares against the sprites.
			touchPoint = CCDirector.sharedDirector().convertToGL(touchPoint);
			
			if (showFacebookButton) {
				facebookButton.setScale(1.0f);
				if (Util.isPointInRect(facebookButton, touchPoint)) {
			    	facebookButton.setScale(1.2f);
			    	if (Util.isPointInRect(facebookButton, touchPoint) && touchType==GameScene.TOUCH_EVENT_ENDED) {
			    		Sound.startSound(Sound.button_click);
			    		onFacebook();
			               
			            // The 1.2 highlight stays until setScaleToOne restores it 0.1 s later.
			            this.schedule("setScaleToOne", 0.1f);
			    	}
				}
			}
			if (showTwitterButton) {
				twitterButton.setScale(1.0f);
				if (Util.isPointInRect(twitterButton, touchPoint)) {
			    	twitterButton.setScale(1.2f);
			    	if (Util.isPointInRect(twitterButton, touchPoint) && touchType==GameScene.TOUCH_EVENT_ENDED) {
			    		Sound.startSound(Sound.button_click);
			            this.schedule("setScaleToOne", 0.1f);

						// Opens the Twitter page in whatever Android activity handles a view
						// intent for it.
						Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/#!/sample_studio"));
		        		MainActivity.instance.startActivity(webIntent);

		        	    MainActivity.instance.tracker.trackEvent("menuButtons", "twitter", "clicked", 0);
			    	    twitterButton.setScale(1.0f);
			    	}
				}
			}
			helpButton.setScale(1.0f);
			optionsButton.setScale(1.0f);
			if (MainActivity.hasOpenFeint) {
				openFeintButton.setScale(1.0f);
			}
			if (MainActivity.instance.iapAllowed && !MainActivity.instance.purchasedRemoveAds) {
				buyButton.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("button_buy.png"));
			}
			playButton.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("button_start.png"));
			
			if (Util.isPointInRect(optionsButton, touchPoint)) {
				optionsButton.setScale(1.2f);
				if (Util.isPointInRect(optionsButton, touchPoint) && touchType==GameScene.TOUCH_EVENT_ENDED) {
					optionsButton.setScale(1.0f);
					Sound.startSound(Sound.button_click);

					// Runs on the Android UI thread. From Honeycomb on it asks for the action bar;
					// older versions open the classic options menu.
					MainActivity.instance.runOnUiThread(new Runnable(){  
			            public void run() {  
							if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
								MainGroup.getInstance().onRequestActionBar();
							}else{
								MainGroup.getInstance().openOptionsMenu();
							}
						}
			    	});
	        	    MainActivity.instance.tracker.trackEvent("menuButtons", "settings", "clicked", 0);
				}
			}


			// The exit button exists only during mode selection. A touch ending on it rebuilds the
			// main menu through skipIntro and leaves mode selection.
			if (isShowingGameModeSelection) {
				buttonBackToMainMenu.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("button_exit.png"));
				if (Util.isPointInRect( buttonBackToMainMenu, touchPoint)) {
					if (Util.isPointInRect( buttonBackToMainMenu, touchPoint) && touchType==GameScene.TOUCH_EVENT_ENDED) {
						Sound.startSound(Sound.button_click);
						skipIntro();
						isShowingGameModeSelection=false;
					}
					buttonBackToMainMenu.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("button_exit_pushed.png"));
				}
			}

			if (Util.isPointInRect(helpButton, touchPoint)) {
				helpButton.setScale(1.2f);
				if (Util.isPointInRect(helpButton, touchPoint) && touchType==GameScene.TOUCH_EVENT_ENDED) {
					helpButton.setScale(1.0f);
					Sound.startSound(Sound.button_click);
					HelpScene.showHelpScene();
	        	    MainActivity.instance.tracker.trackEvent("menuButtons", "help", "clicked", 0);
				}
			}

			if (MainActivity.hasOpenFeint) {
				if (Util.isPointInRect(openFeintButton, touchPoint)) {
					openFeintButton.setScale(1.2f);
					if (Util.isPointInRect(openFeintButton, touchPoint)  && touchType==GameScene.TOUCH_EVENT_ENDED) {
			            this.schedule("setScaleToOne", 0.1f);
						Sound.startSound(Sound.button_click);
						// Logs in first when no user is logged in, then opens the dashboard.
						if (!OpenFeint.isUserLoggedIn()) {
					        OpenFeint.login();
						}
						Dashboard.open();
	        	    	MainActivity.instance.tracker.trackEvent("menuButtons", "openFeint", "clicked", 0);
					}
				}
			}
			
			if (MainActivity.instance.iapAllowed && !MainActivity.instance.purchasedRemoveAds) {
				if (Util.isPointInRect(buyButton, touchPoint)) {
					buyButton.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("button_buy_pushed.png"));
					if (Util.isPointInRect(buyButton, touchPoint)  && touchType==2) {
						Sound.startSound(Sound.button_click);
	        	    	MainActivity.instance.tracker.trackEvent("menuButtons", "buy", "clicked", 0);
						// Starts the purchase of the remove-ads item.
						MainActivity.instance.iapHelper.requestPurchase("remove_ads", "Candy Carnage");
					}
				}
			}	

			if (Util.isPointInRect(playButton, touchPoint)) {
				playButton.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("button_start_pushed.png"));
				// hasPlayTouched blocks repeat taps until skipIntro clears it.
				if (Util.isPointInRect(playButton, touchPoint)  && touchType==GameScene.TOUCH_EVENT_ENDED && !hasPlayTouched) {
					hasPlayTouched = true;
					Sound.startSound(Sound.button_click);
					showGameModeSelection();					
				}
			}
		}
	}

	/**
	 * The back key returns from mode selection to the main menu without the intro; on the main
	 * menu it closes the activity.
	 */
	public void ccKeyUp(KeyEvent event, int keyCode){
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (isShowingGameModeSelection){
				skipIntro();
				isShowingGameModeSelection=false;
			}
			else {
				MainActivity.instance.finish();
			}
		}
	}

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		this.handleTouchEvents(touch,GameScene.TOUCH_EVENT_BEGAN);
		return true;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		this.handleTouchEvents(touch,GameScene.TOUCH_EVENT_MOVED);
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		this.handleTouchEvents(touch,GameScene.TOUCH_EVENT_ENDED);
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		this.handleTouchEvents(touch,GameScene.TOUCH_EVENT_CANCELLED);
	}

	public void onFacebook() {
		Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/samplestudio"));
		MainActivity.instance.startActivity(webIntent);
	}
	/**
	 * Scheduled 0.1 s after a tap. It restores the scale of the buttons the handler left enlarged,
	 * then unschedules itself so it runs once. openFeintButton is always assigned once showButtons
	 * has run.
	 */
	public void setScaleToOne(float dt) {
		openFeintButton.setScale(1.0f);
		if (showTwitterButton) {
			twitterButton.setScale(1.0f);
		}
		if (showFacebookButton) {
			facebookButton.setScale(1.0f);
		}
		optionsButton.setScale(1.0f);
		this.unschedule("setScaleToOne");
	}

    /**
     * Starts candy mode, flags and shows the ad, then replaces the menu with level selection
     * through a 0.5 s fade via black.
     */
    public void onClickCandyMode(){
		Game.onStartCandyMode();
		Sound.startSound(Sound.button_click);
		MainActivity.instance.isInMenu = true;
    	Game.showAd = true;
    	MainActivity.instance.showAd();
	    CCDirector.sharedDirector().replaceScene(CCTransitionFade.transitionWithDuration(CCTransitionFade.class, 0.5f, LevelSelectionScene.node(LevelSelectionScene.class), new CCTypes.ccColor3B(0, 0, 0)));
	}

    public void doNothing(){
	}
    
    /**
     * Plays the click and passes control to Game; this scene does not change the running scene
     * itself.
     */
    public void onClickCarnageMode(){
		Sound.startSound(Sound.button_click);
		Game.onStartCarnageMode();
		
	}
    
}
