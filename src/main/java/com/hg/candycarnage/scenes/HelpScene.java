package com.hg.candycarnage.scenes;

import android.view.KeyEvent;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCMenu;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.extensions.CCScrollLayer;
import com.hg.candycarnage.Game;
import com.hg.candycarnage.Hint;
import com.hg.candycarnage.MainActivity;
import com.hg.candycarnage.sound.Sound;
import com.hg.candycarnage.util.Util;

/**
 * Scene that displays the hint screens.
 * <p>
 * Handles the background sprite, the exit button and the radio buttons below the hints.
 * CCScrollLayer is used for scrolling between the hint pages.
 */
public class HelpScene extends CCScene {
	/** Dynamically count the created instances. Can be used for debugging. */ 
	public static int instances = 0;
	
	/** Z-ordinate of the background. */
	private static final int Z_VALUE_BG = 0;
	
	/** Z-ordinate of the current hint picture.
	 * Must be smaller than the menu so the clicking isn't blocked
	 * and bigger than the background so that elements are visible. */
	private static final int Z_VALUE_HINT = 1;
	
	/** Z-ordinate of the menu (radio buttons and back button).
	 * Must be bigger than the hint picture to prevent overwriting. */
	private static final int Z_VALUE_MENU = 2;
	
	/** Scroll layer working in Cocos2D */
	private CCScrollLayer scrollLayer;
	
	/** Vertical position of the hint images. */
	private static final float HINT_IMAGE_Y = Util.height * 0.6f;
	
	/** The current visible hint screen. */
	private int currentHintScreen;
	
	/** Containers for items of a page, in scroll layer. */
	private CCLayer[] itemLayer;
	
	/** The number of different hints. */
	private int numberOfHintScreens;
	
	/** The y value of the radio button. */
	private float radioButtonsY;
	
	/** The width of a radio button. */
	private float radioButtonWidth;
	
	/** Padding between two radio buttons. */
	private static final int RADIOBUTTON_PADDING = 7;
	
	/** The 'checked' radio button. */
	private CCSprite radioButtonChecked;
	
	/**
	 * Decrements the debug instance counter when the scene is garbage-collected; init() does the
	 * matching increment.
	 */
	@Override
	protected void finalize() throws Throwable {
		instances--;
		super.finalize();
	}
	
	public static void showHelpScene() {
		// Pushed without a transition, so leaveHelpScene() can pop back to the calling scene.
		CCDirector.sharedDirector().pushScene(HelpScene.node(HelpScene.class));		
	}
	
	
	/* (non-Javadoc)
	 * @see com.hg.android.cocos2d.CCLayer#ccKeyUp(android.view.KeyEvent, int)
	 */
	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			leaveHelpScene();
		}
	}

	/**
	 * Static so that both the back key and the exit button leave through the same path; the ad is
	 * removed before popping.
	 */
	public static void leaveHelpScene() {
		// remove ad
		MainActivity.instance.removeAd();
		
		// pop the scene
		CCDirector.sharedDirector().popScene();
	}
	
	/* (non-Javadoc)
	 * @see cocos2d.CCScene#init()
	 */
	@Override
	public void init() {
		super.init();
    	instances++;
    	
    	// google analytics
    	MainActivity.instance.tracker.trackPageView("/HelpScene");
    	
		// Clears any children left from an earlier init so pages and buttons are not duplicated.
		removeAllChildrenWithCleanup(true);
		
		// get the number of available hint screens
		numberOfHintScreens = Hint.differentHints;
		
		// no hint screen selected yet
		currentHintScreen = -1;
		
		// The radio buttons sit 5 px below the bottom edge of the first hint image. This assumes
		// all hint images have the same height.
		radioButtonsY = HINT_IMAGE_Y - (Hint.getHint(0).contentSize().height / 2.0f) - 5;
		// Measured from a throwaway sprite at the same 0.7 scale that createStaticItems() applies
		// to each radio button.
		radioButtonWidth = CCSprite.spriteWithSpriteFrameName("levelpoint_small.png").contentSize().width * 0.7f;
		
		// add buttons, background and tips
		createStaticItems();
		
		// Create (is added to scene in the method)
		createScrollLayer();
		
		// Must run after createScrollLayer(), because update() reads scrollLayer.
		scheduleUpdate();
	}
	
	/**
     * Create the scroll layer that contains all pages.
     */
    private void createScrollLayer() {
    	// add the layers for scrolling
    	itemLayer = new CCLayer[numberOfHintScreens];	
		scrollLayer = new CCScrollLayer();
		
		for (int i = 0; i < numberOfHintScreens; i++) {
			// add layer that will be added as a child to the scroll layer
			itemLayer[i] = CCLayer.node(CCLayer.class);
			
			// add hint image
			CCSprite hint = Hint.getHint(i);
			hint.setPosition(Util.width / 2, HINT_IMAGE_Y);
			itemLayer[i].addChild(hint, Z_VALUE_HINT);
		}
		
		// initialize the scroll layer
		float offsetFactor = (Util.height / Util.width) * 1.5f;
		// Example for 320 x 480 with a 280 px wide hint: the factor is 1.5 * 1.5 = 2.25, so the
		// offset is (320 - 280) * 2.25 = 90.
		int widthOffset = (int) (((Util.width - Hint.getHint(0).contentSize().width) * offsetFactor));
		scrollLayer.initWithLayers(itemLayer, widthOffset);
		scrollLayer.setShowPagesIndicator(false);
		
		// add scroll layer
		addChild(scrollLayer, Z_VALUE_HINT);
	}
	
	/**
	 * Create the background sprites, exit button and radio buttons.
	 */
	private void createStaticItems() {
		// background //
		CCNode bg = CCSprite.spriteWithSpriteFrameName("levelselection_background.png");
		bg.setPosition(Util.width * 0.5f, Util.height * 0.5f);
		addChild(bg, Z_VALUE_BG);
		
		// exit button //
		// button exit
		CCSprite buttonExitNormal = CCSprite.spriteWithSpriteFrameName("button_exit.png");
		CCSprite buttonExitSelected = CCSprite.spriteWithSpriteFrameName("button_exit_pushed.png");
		
		CCMenuItem.CCMenuItemImage buttonExit = CCMenuItem.CCMenuItemImage.itemFromNormalSprite(buttonExitNormal, buttonExitSelected, this, "onClickExit");
		buttonExit.setAnchorPoint(0, 0);
		buttonExit.setPosition(0.0f, 0.0f);
		
		// create menu
		CCMenu menu = CCMenu.menuWithItems(CCMenu.class, buttonExit);
		menu.setPosition(0.0f, 0.0f);
		addChild(menu, Z_VALUE_MENU);
		
		// add radio buttons
		for (int i = 0; i < numberOfHintScreens; i++) {
			CCSprite radioButton = CCSprite.spriteWithSpriteFrameName("levelpoint_small.png");
			radioButton.setScale(0.7f);
			// Example with 4 pages and a 20 px width: the first button sits at width/2 - 40, and
			// each next one 27 px further right. numberOfHintScreens / 2 is integer division, so 5
			// pages also shift by 2 widths.
			float x = (Util.width / 2) - ((numberOfHintScreens / 2) * radioButtonWidth) + (i * (radioButtonWidth + RADIOBUTTON_PADDING) );

			radioButton.setPosition(x, radioButtonsY);
			addChild(radioButton, Z_VALUE_MENU);
		}
		radioButtonChecked = CCSprite.spriteWithSpriteFrameName("levelpoint_big.png");
		addChild(radioButtonChecked, Z_VALUE_MENU + 1); // drawn above the radio buttons
	}
	
	/**
	 * Exits the help scene.
	 */
	public void onClickExit() {
		Sound.startSound(Sound.button_click);
		
		leaveHelpScene();
	}
	
	/**
	 * Updates the radio buttons, i.e. set the current page.
	 */
	private void updateRadioButtons() {
		// currentScreen() is reduced by 1 here to give the zero-based index used in the radio
		// button layout. The checked sprite only moves when the page changes.
		if (currentHintScreen != scrollLayer.currentScreen() - 1) {
			currentHintScreen = scrollLayer.currentScreen() - 1;
			
			// set the current hint screen
			float x = (Util.width / 2) - ((numberOfHintScreens / 2) * radioButtonWidth) + (currentHintScreen * (radioButtonWidth + RADIOBUTTON_PADDING) );
			radioButtonChecked.setPosition(x, radioButtonsY);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.hg.android.cocos2d.CCScene#onEnterTransitionDidFinish()
	 */
	@Override
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();
		
		// show ad
		Game.showAd = true;
		// The ad is shown only after the enter transition ends; leaveHelpScene() removes it again.
		MainActivity.instance.showAd();
	}

	/* (non-Javadoc)
	 * @see com.hg.android.cocos2d.CCNode#update(float)
	 */
	@Override
	public void update(float delta) {
		super.update(delta);
		
		updateRadioButtons();
	}
}
