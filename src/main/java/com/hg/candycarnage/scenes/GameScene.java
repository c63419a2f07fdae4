/*
 * Runs one level's gameplay as a singleton scene: createGameSceneForLevel builds the map,
 * background, meat grinder, HUD and score label, and showGameScene fades it in and starts either
 * the level-1 intro or the countdown, whose end starts the first wave. Every frame, update
 * advances Level, handles its FINISHED state once, slides the map toward mapOffsetX while the
 * grinder moves, and re-sorts the map's tagged container by y every tenth frame. Touch callbacks
 * funnel into handleTouchEvents, which offers each touch to the HUD, then the grinder and swipe
 * effects, then at most one touched game object. Princess freed and died callbacks keep the
 * streak, points and carnage lives, and trigger grinder shifts or game over.
 */
package com.hg.candycarnage.scenes;

import android.graphics.Paint.Align;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInstant.CCHide;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCFadeIn;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCJumpBy;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTransition;
import com.hg.android.cocos2d.CCTransition.CCTransitionFade;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.candycarnage.Game;
import com.hg.candycarnage.Hud;
import com.hg.candycarnage.MainActivity;
import com.hg.candycarnage.effects.BloodEffect;
import com.hg.candycarnage.effects.StarEffect;
import com.hg.candycarnage.level.Level;
import com.hg.candycarnage.map.Background;
import com.hg.candycarnage.map.Map;
import com.hg.candycarnage.map.MeatGrinder;
import com.hg.candycarnage.objects.Butcher;
import com.hg.candycarnage.objects.GameObject;
import com.hg.candycarnage.objects.Label;
import com.hg.candycarnage.objects.Princess;
import com.hg.candycarnage.sound.Sound;
import com.hg.candycarnage.util.LabelTTF;
import com.hg.candycarnage.util.Util;
import com.hg.candycarnage.waves.Wave;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Registers itself as the targeted touch delegate and serves as the comparator that orders the map
 * container's children by descending y.
 */
public class GameScene extends CCScene implements CCTargetedTouchDelegate, Comparator<CCNode>{

	/**
	 * Draw order from bottom to top is background 0, map 20, splatter 40, score 50, wipe 60, HUD
	 * 70, pause 100.
	 */
	public static final int	Z_VALUE_BACKGROUND	= 0;
	public static final int	Z_VALUE_SPLATTEREFFECT = 40;
	public static final int	Z_VALUE_HUD = 70;
	public static final int	Z_VALUE_MAP	= 20;
	public static final int	Z_VALUE_WIPEEFFECT	= 60;
	public static final int	Z_VALUE_SCORE	= 50;
	public static final int	Z_VALUE_PAUSESCREEN = 100;
	
	/**
	 * Once the grinder has been pushed left this many times, its target becomes the grinder's own
	 * x, and reaching it ends the level or, in mode 1, the game.
	 */
	private static final int MEATGRINDER_POSITION_FOR_LEVELEND = 5;
	
	/**  The singleton instance of this scene. */
	private static GameScene instance = null;
	
	/** The meatgrinder. */
	public MeatGrinder meatgrinder;
	/** The game "map" containing the levels background and all GameObjects. */
	public Map map;
	/** The overlaying hud. */
	public Hud hud;
	
	/**
	 * Shows the points of each freed princess through showScore, highlighted on every fifth
	 * princess of a streak.
	 */
	public Label label;
	
	/** Is the game in the state before gameplay. */
	public boolean isLevelStart = false;
	
	/**
	 * Set when carnage lives reach zero or when the last grinder shift ends in mode 1; while true,
	 * touches and princess deaths are ignored and update starts no next level. showGameScene
	 * clears it.
	 */
	public static boolean isGameOver = false;

	
	/////////////////////////////////////////////// LOCAL COUNTERS. ////////////////////////////////////////////////
	/** This counter is the total number of princess that need to be freed. */
	private int princessesTotal;
	/** This counter holds the amount of princesses that where freed. */
	private int princessesFreed;
	/** This counter holds the amount of princesses shown so far in the current level. */
	private int princessesShown;
	/**
	 * Streak of princesses freed since the last death; it multiplies each princess's points and
	 * picks the rewards in onPrincessFreed.
	 */
	private int princessesFreedWithoutInterupption;
	/**
	 * Sum of the streak-weighted points of this level.
	 */
	private int levelPoints;
	/** This counter is for the carnage mode.**/
	private int carnagemodeLives;
	/**
	 * Mode 1 starts with this many lives. Every fifth streak princess earns a reward, and in mode
	 * 1 every thirtieth earns a life instead of that reward.
	 */
	public static final int CARNAGE_MODE_LIVES = 10;
	public static final int PERFECT_RUN_SMALL = 5;
	public static final int PERFECT_RUN_MEDIUM = 10;
	public static final int PERFECT_RUN_BIG = 20;
	public static final int PERFECT_RUN_ONE_LIVE_UP = 30;
	///////////////////////////////////////// MEATGRINDER MOVEMENT VARIABLES. //////////////////////////////////////////////

	/** The counter that holds the time since the user has touched the meatgrinder. */
	public static long touchedMeatgrinderAt = 0;
	/** The meatgrinder's position (incremented on each user push on the meatgrinder). */
	private int meatgrinderPosition = 0;
	/** Difference between first meatgrinder position x and the second (one sight left). */
	private static final float MEATGRINDER_SHIFT_DIFF_X = Map.mapWidth/6f;
	/** This variable holds the meatgrinders x-value-offset. Map will be moved by this value. */
	public float mapOffsetX = 0;
	/** Is the meatgrinder in movement to the left direction? */
	public boolean moveMeatGrinderToTheLeft = false;
	/** Is the meatgrinder in movement to the right direction? */
	public boolean moveMeatGrinderToTheRight = false;
	/** This global current map x offset value. Used for reasons of exact stopping the map movement.  */
	public static float mapCurrentOffsetX = 0;
	/** Has the user touched the meatgrinder? */
	public static boolean touchedMeatgrinder = false;
	/** Speed of the map shift caused by the meatgrinder. */
	private static final int	MEATGRINDER_SHIFT_VELOCITY	= 60;
	/**	The total number of instances of the game scene. */
	public static int instances = 0;

	/** Does the gamescene need to update itself? */
	public boolean hasToUpdate = true;
		
	/** This boolean holds if the level has ended (meatgrinder 5 times moved to the left). */
	public boolean levelEnded;
			
	/**
	 * False only during the level-1 intro, so grinder touches are ignored and the scripted intro
	 * princesses can die without costing lives or streak.
	 */
	private boolean introIsDone = true;
	
	public boolean lastSoundPlayedDnB = false;


	//GROUND SHAKER EFFECT VARS:
	public static final int	SHAKE_EFFECT_SHIFT	= 2;
	/**
	 * Vertical shake speed in units per second; shakeScreen flips direction once the scene's y
	 * leaves the range of plus or minus SHAKE_EFFECT_SHIFT.
	 */
	private static final int	SHAKE_EFFECT_SPEED	= 130;
	private boolean	shakeEffectShiftUp			= true;
	private boolean	shakeEffectShiftDown		= false;

	/**
	 * Both the intro's placeholder node and the countdown container carry this tag, so
	 * removeChildByTag finds whichever is present.
	 */
	private static final int TAG_COUNTDOWN = 200;
	
	/**
	 * Counts updated frames so the depth sort runs on frames 0, 10, 20 and so on.
	 */
	int frameCounter = 0;

	/**
	 * Guards against a second game-over label, since both the lives path and the final grinder
	 * shift can call showGameOverLabel.
	 */
	public static boolean gameOverLabelIsShown;
	
	/**
	* The scene is created through createGameSceneForLevel.
	*/
	private GameScene()
	{		
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Paired with the increment in init, so instances counts scenes that were initialised and
		// not yet finalised.
		instances--;
		super.finalize();
	}
	
	@Override
	public void init()
	{
		super.init();
		// Makes update run every frame; showGameScene schedules it again before the scene is
		// shown.
		scheduleUpdate();
		instances++;
		Game.showAd = true;
	}
	
	/**
	 * @return The GameScene instance. 
	 */
	public static GameScene getInstance()
	{
		// Null until createGameSceneForLevel runs, and null again after cleanup.
		return instance;
	}
	
	/** This method creates the game scene corresponding to the given level. 
	 * Calling this method is needed. If there is already a GameScene, this gets replaced by a new one.
	 * @param level The level for which the game scene shall be created.
	 */
	public static void createGameSceneForLevel(int level)
	{
		MainActivity.instance.tracker.trackPageView("/Level_" + Game.currentLevel);
		// The singleton is replaced before any child is built, so getInstance no longer returns an
		// earlier scene.
		instance = new GameScene();
		instance.isLevelStart = true;

		Sound.clearSounds();
		Sound.init();

		// The grinder node is only created here; createMeatGrinder further down attaches it using
		// the map, so the map must exist first.
		instance.meatgrinder = MeatGrinder.node(MeatGrinder.class);

		instance.map = Map.node(Map.class);
		instance.addChild(instance.map, Z_VALUE_MAP);
		
		// The background goes at Z 0, below the map at Z 20.
		instance.addChild(Background.node(Background.class), Z_VALUE_BACKGROUND);
		
		// tag 30: container whose children are depth-sorted in update()
		instance.map.addChild(CCSprite.spriteWithFile("test.png"),Z_VALUE_MAP,30);
		
		instance.meatgrinder.createMeatGrinder(instance.map);
		
		// Waves must exist before resetLevelStats, which reads the princess total from Level.
		Level.getInstance().createWaves(Game.currentLevel);
		

		instance.hud = Hud.node(Hud.class);
		instance.hud.createHud(instance);
		instance.addChild(instance.hud, Z_VALUE_HUD);
		
		instance.label = Label.node(Label.class);
		instance.addChild(instance.label, Z_VALUE_SCORE);
		
		// Runs last because it ends with hud.updateHud, which needs the HUD created above.
		instance.resetLevelStats();
	}
	
	public void showGameScene()
	{
		isGameOver = false;
		// Fades from black over 0.5 s.
		CCDirector.sharedDirector().replaceScene(CCTransition.CCTransitionFade.transitionWithDuration(CCTransitionFade.class, 0.5f, instance, new ccColor3B(0, 0, 0)));
		instance.scheduleUpdate();
		MainActivity.instance.showXButtonOnAd();
		
		// Only level 1 plays the intro, which itself calls startCountdown at its end; other levels
		// start the countdown at once.
		if(Game.currentLevel == 1)
		{
			instance.showIntro();
		}
		else
		{
			instance.startCountdown();
		}
	}
	
	/** Shows the intro in level 1. */
	private void showIntro()
	{
		// Stays false until startCountdown, which the intro's own map sequence calls about 12.5 s
		// in.
		introIsDone = false;
		
		// Positions are in map coordinates, scaled to the screen by Util.scaleRateX and
		// Util.scaleRateY.
		final float PRINCESS_1_POSITION_X = 70f * Util.scaleRateX;
		final float PRINCESS_1_POSITION_Y = 120f * Util.scaleRateY;
		final float PRINCESS_2_POSITION_X = -50f * Util.scaleRateX;
		final float PRINCESS_2_POSITION_Y = 70f * Util.scaleRateY;
		final float PRINCESS_3_POSITION_X = 150f * Util.scaleRateX;
		final float PRINCESS_3_POSITION_Y = 60f * Util.scaleRateY;
		
		final float BUTCHER_1_POSITION_X = -450f * Util.scaleRateX;
		final float BUTCHER_1_POSITION_Y = 230f * Util.scaleRateY;
		final float BUTCHER_2_POSITION_X = -450f * Util.scaleRateX;
		final float BUTCHER_2_POSITION_Y = 125f * Util.scaleRateY;
		final float BUTCHER_3_POSITION_X = -450f * Util.scaleRateX;
		final float BUTCHER_3_POSITION_Y = 40f * Util.scaleRateY;
		
		
		// Empty node registered under TAG_COUNTDOWN so the removal in startCountdown has something
		// to take out.
		CCNode countdown = CCNode.node(CCNode.class);
		countdown.setTag(TAG_COUNTDOWN);
		addChild(countdown);
				
		///// PRINCESS 1 ///////
		Princess introPrincess1 = new Princess();
		introPrincess1.changeHappienesToHappy();
		map.addChild(introPrincess1, 100, 100);
		introPrincess1.setPosition(PRINCESS_1_POSITION_X, PRINCESS_1_POSITION_Y);
		// Each child of the princess hops three times in place, 40 units high, two jumps per hop.
		for(int i = 0; i < introPrincess1.children().size(); i++)
		{
			introPrincess1.children().get(i).runAction(CCSequence.actions(
					CCDelayTime.actionWithDuration(CCDelayTime.class, 1), 
					CCJumpBy.actionWithDuration(CCJumpBy.class, 1, 0, 0, 40, 2),
					CCDelayTime.actionWithDuration(CCDelayTime.class, 1.5f),
					CCJumpBy.actionWithDuration(CCJumpBy.class, 1, 0, 0, 40, 2),
					CCDelayTime.actionWithDuration(CCDelayTime.class, 1.5f),
					CCJumpBy.actionWithDuration(CCJumpBy.class, 1, 0, 0, 40, 2)));
		}
		// After 7.5 s the princess turns bad, waits 1.5 s, runs 2 s to x = width - ((width -
		// mapWidth)/2 + 50), then drops 50 right and 50 down and dies; with width 800 and mapWidth
		// 600 the target x is 650 and death comes at 11.2 s.
		introPrincess1.runAction(CCSequence.actions(
				CCDelayTime.actionWithDuration(CCDelayTime.class, 7), 
				CCDelayTime.actionWithDuration(CCDelayTime.class, 0.5f), 
				CCCallFunc.actionWithTarget(CCCallFunc.class, introPrincess1, "changeHappienesToBad"),
				CCDelayTime.actionWithDuration(CCDelayTime.class, 1.5f),
				CCMoveTo.actionWithDuration(CCMoveTo.class, 2f, Util.width - ((Util.width-Map.mapWidth)/2 + 50), introPrincess1.position.y),
				CCMoveBy.actionWithDuration(CCMoveBy.class, 0.2f, 50, -50),
				CCCallFunc.actionWithTarget(CCCallFunc.class, introPrincess1, "die")
				));
		
		///// PRINCESS 2 ///////
		Princess introPrincess2 = new Princess();
		introPrincess2.changeHappienesToHappy();
		map.addChild(introPrincess2, 100, 100);
		introPrincess2.setPosition(PRINCESS_2_POSITION_X, PRINCESS_2_POSITION_Y);
		for(int i = 0; i < introPrincess1.children().size(); i++)
		{
			introPrincess2.children().get(i).runAction(CCSequence.actions(
					CCDelayTime.actionWithDuration(CCDelayTime.class, 1.5f), 
					CCJumpBy.actionWithDuration(CCJumpBy.class, 1, 0, 0, 40, 2),
					CCDelayTime.actionWithDuration(CCDelayTime.class, 1.93f),
					CCJumpBy.actionWithDuration(CCJumpBy.class, 1, 0, 0, 40, 2),
					CCDelayTime.actionWithDuration(CCDelayTime.class, 1.5f),
					CCJumpBy.actionWithDuration(CCJumpBy.class, 1, 0, 0, 40, 2)));
		}
		// Same script as the first princess with a 1 s pause and a 3.3 s run, so she dies at 12.0
		// s.
		introPrincess2.runAction(CCSequence.actions(
				CCDelayTime.actionWithDuration(CCDelayTime.class, 7), 
				CCDelayTime.actionWithDuration(CCDelayTime.class, 0.5f), 
				CCCallFunc.actionWithTarget(CCCallFunc.class, introPrincess2, "changeHappienesToBad"),
				CCDelayTime.actionWithDuration(CCDelayTime.class, 1),
				CCMoveTo.actionWithDuration(CCMoveTo.class, 3.3f, Util.width - ((Util.width-Map.mapWidth)/2 + 50), introPrincess2.position.y),
				CCMoveBy.actionWithDuration(CCMoveBy.class, 0.2f, 50, -50),
				CCCallFunc.actionWithTarget(CCCallFunc.class, introPrincess2, "die")
				));
		
		///// PRINCESS 3 ///////
		Princess introPrincess3 = new Princess();
		introPrincess3.changeHappienesToHappy();
		map.addChild(introPrincess3, 100, 100);
		introPrincess3.setPosition(PRINCESS_3_POSITION_X, PRINCESS_3_POSITION_Y);
		for(int i = 0; i < introPrincess1.children().size(); i++)
		{
			introPrincess3.children().get(i).runAction(CCSequence.actions(
					CCDelayTime.actionWithDuration(CCDelayTime.class, 0.75f), 
					CCJumpBy.actionWithDuration(CCJumpBy.class, 1.5f, 0, 0, 40, 3),
					CCDelayTime.actionWithDuration(CCDelayTime.class, 2.25f),
					CCJumpBy.actionWithDuration(CCJumpBy.class, 1, 0, 0, 40, 2),
					CCDelayTime.actionWithDuration(CCDelayTime.class, 0.7f),
					CCJumpBy.actionWithDuration(CCJumpBy.class, 1f, 0, 0, 40, 2)));
		}
		// Turns crying instead of bad and dies at 11.5 s: 7.5 s, plus 1.5 s wait, plus 2.3 s run,
		// plus 0.2 s drop.
		introPrincess3.runAction(CCSequence.actions(
				CCDelayTime.actionWithDuration(CCDelayTime.class, 7), 
				CCDelayTime.actionWithDuration(CCDelayTime.class, 0.5f), 
				CCCallFunc.actionWithTarget(CCCallFunc.class, introPrincess3, "changeHappienesToCrying"),
				CCDelayTime.actionWithDuration(CCDelayTime.class, 1.5f),
				CCMoveTo.actionWithDuration(CCMoveTo.class, 2.3f, Util.width - ((Util.width-Map.mapWidth)/2 + 50), introPrincess3.position.y),
				CCMoveBy.actionWithDuration(CCMoveBy.class, 0.2f, 50, -50),
				CCCallFunc.actionWithTarget(CCCallFunc.class, introPrincess3, "die")
				));

		
		///// BUTCHER 1 ///////
		Butcher introButcher1 = new Butcher();
		map.addChild(introButcher1, 100, 100);
		introButcher1.setPosition(BUTCHER_1_POSITION_X, BUTCHER_1_POSITION_Y);
		// Walks in after 5.5 s: +200 over 1.5 s, a 2 s pause, +300 over 2 s, reaching 11.0 s; then
		// moves to x = mapWidth, hides its shadow, jumps 190 right and 70 high, and walks 800
		// further over 4 s.
		introButcher1.runAction(CCSequence.actions(
				CCDelayTime.actionWithDuration(CCDelayTime.class, 5.5f),
				CCMoveBy.actionWithDuration(CCMoveBy.class, 1.5f, 200*Util.scaleRateX, 0),
				CCDelayTime.actionWithDuration(CCDelayTime.class, 2f),
				CCMoveBy.actionWithDuration(CCMoveBy.class, 2f, 300*Util.scaleRateX, 0),
				CCMoveTo.actionWithDuration(CCMoveTo.class, 2, Util.width - (Util.width-Map.mapWidth), introButcher1.position.y),
				CCCallFunc.actionWithTarget(CCCallFunc.class, introButcher1, "hideShadow"),
				CCJumpBy.actionWithDuration(CCJumpBy.class, 0.8f, 95f * 2, 0, 70, 1),
				CCMoveBy.actionWithDuration(CCMoveBy.class, 4f, 800*Util.scaleRateX, 0)
				));
		
		///// BUTCHER 2 ///////
		Butcher introButcher2 = new Butcher();
		map.addChild(introButcher2, 100, 100);
		introButcher2.setPosition(BUTCHER_2_POSITION_X, BUTCHER_2_POSITION_Y);
		// Same route as the first butcher but starting 2 s earlier with a 3 s pause, so it reaches
		// the grinder leg at 10.0 s, one second ahead.
		introButcher2.runAction(CCSequence.actions(
				CCDelayTime.actionWithDuration(CCDelayTime.class, 3.5f),
				CCMoveBy.actionWithDuration(CCMoveBy.class, 1.5f, 200*Util.scaleRateX, 0),
				CCDelayTime.actionWithDuration(CCDelayTime.class, 3f),
				CCMoveBy.actionWithDuration(CCMoveBy.class, 2f, 300*Util.scaleRateX, 0),
				CCMoveTo.actionWithDuration(CCMoveTo.class, 2, Util.width - (Util.width-Map.mapWidth), introButcher2.position.y),
				CCCallFunc.actionWithTarget(CCCallFunc.class, introButcher2, "hideShadow"),
				CCJumpBy.actionWithDuration(CCJumpBy.class, 0.8f, 95f * 2, 0, 70, 1),
				CCMoveBy.actionWithDuration(CCMoveBy.class, 4f, 800*Util.scaleRateX, 0)
				));
		
		///// BUTCHER 3 ///////
		Butcher introButcher3 = new Butcher();
		map.addChild(introButcher3, 100, 100);
		introButcher3.setPosition(BUTCHER_3_POSITION_X, BUTCHER_3_POSITION_Y);
		introButcher3.runAction(CCSequence.actions(
				CCDelayTime.actionWithDuration(CCDelayTime.class, 5.5f),
				CCMoveBy.actionWithDuration(CCMoveBy.class, 1.5f, 200*Util.scaleRateX, 0),
				CCDelayTime.actionWithDuration(CCDelayTime.class, 2f),
				CCMoveBy.actionWithDuration(CCMoveBy.class, 2f, 300*Util.scaleRateX, 0),
				CCMoveTo.actionWithDuration(CCMoveTo.class, 2, Util.width - (Util.width-Map.mapWidth), introButcher3.position.y),
				CCCallFunc.actionWithTarget(CCCallFunc.class, introButcher3, "hideShadow"),
				CCJumpBy.actionWithDuration(CCJumpBy.class, 0.8f, 95f * 2, 0, 70, 1),
				CCMoveBy.actionWithDuration(CCMoveBy.class, 4f, 800*Util.scaleRateX, 0)
				));
		
		// A zero-duration scale starts the intro zoomed in to 1.7; with width 800 and mapWidth 600
		// the x offset is 270 - 200 = 70.
		map.runAction(CCScaleTo.actionWithDuration(CCScaleTo.class, 0, 1.7f));
		map.setPosition(270f - (Util.width-Map.mapWidth), 0f);
		
		
		// Camera script on the map: song at 0 s, zoom out at 3 s, butcher close-up and laugh at 5
		// s, back at 6.5 s, a 2 s slide to the origin from 8.5 s, music fade at 11.5 s and the
		// countdown at 12.5 s.
		map.runAction(CCSequence.actions(
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "playLalalalalaSound"),
				CCDelayTime.actionWithDuration(CCDelayTime.class, 3),
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "zoomOutOfPrincesses"),	//OUT PRINCESSES
				CCDelayTime.actionWithDuration(CCDelayTime.class, 2),
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "moveAndScale"),	//FOCUS BUTCHER
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "playHarrrSound"),
				CCDelayTime.actionWithDuration(CCDelayTime.class, 1.5f),
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "moveAndScaleBack"),	//FOCUS BACK
				CCDelayTime.actionWithDuration(CCDelayTime.class, 2),
				CCMoveTo.actionWithDuration(CCMoveTo.class, 2, 0f, 0f),
				CCDelayTime.actionWithDuration(CCDelayTime.class, 1),
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "scheduleFadeOut"),
				CCDelayTime.actionWithDuration(CCDelayTime.class, 1),
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "startCountdown"),
				CCDelayTime.actionWithDuration(CCDelayTime.class, 2)
				));
	}

	public void startCountdown()
	{
		// Clearing the flag here lets grinder touches and princess deaths count from the countdown
		// on.
		introIsDone = true;
		Sound.clearSounds();
		// the intro's node under the same tag goes first, so endCountdown removes this one
		removeChildByTag(TAG_COUNTDOWN, true);
		
		CCNode countdown = CCNode.node(CCNode.class);
		countdown.setTag(TAG_COUNTDOWN);
		
		// Font sizes are passed to LabelTTF; the counter digits use the blue font colour with a
		// white outline colour.
		int levelFontSize = 80;
		int counterFontSize = 140;
		ccColor3B counterFontColor = Game.FONT_COLOR_BLUE;
		ccColor3B counterOutlineColor = new ccColor3B(255, 255, 255);
		
		// Mode 0 shows the localised level text, mode 1 the carnage logo; any other mode shows no
		// header. Either header shrinks away between 3 s and 4 s.
		switch (Game.gameMode)
		{
			case 0:
				
				LabelTTF labelLevel = LabelTTF.labelWithString(ResHandler.getString("T_TRANSITION_LEVEL") + " " + Game.currentLevel, Util.width,
						Align.CENTER, "Fonts/Chewy.ttf", levelFontSize, new ccColor3B(255, 255, 255));
				labelLevel.setColor(Game.FONT_COLOR_BLUE);
				labelLevel.setPosition(Util.width / 2, Util.height * 0.65f);
				labelLevel.runAction(CCSequence.actions(
						CCDelayTime.actionWithDuration(CCDelayTime.class, 3),
						CCScaleTo.actionWithDuration(CCScaleTo.class, 1, 0), CCHide.action(CCHide.class)));
				countdown.addChild(labelLevel, Z_VALUE_HUD + 1);
				break;
				
			case 1:
				CCSprite carnageSign = CCSprite.spriteWithSpriteFrameName("gamemode_logo_carnage.png");
				carnageSign.setScale(1.4f);
				carnageSign.setPosition(Util.width / 2, Util.height * 0.75f);
				carnageSign.runAction(CCSequence.actions(
						CCDelayTime.actionWithDuration(CCDelayTime.class, 3),
						CCScaleTo.actionWithDuration(CCScaleTo.class, 1, 0f), CCHide.action(CCHide.class)));
				countdown.addChild(carnageSign, Z_VALUE_HUD + 1);
				break;
			default:
				break;
		}
		

		// "3" starts at full size and shrinks over the first second; "2", "1" and "GO!" start at
		// scale 0 and pop up at 1 s, 2 s and 3 s.
		LabelTTF label3 = LabelTTF.labelWithString("3", Util.width, Align.CENTER, "Fonts/Chewy.ttf", counterFontSize, counterOutlineColor);
		label3.setColor(counterFontColor);
		label3.setPosition(Util.width/2, Util.height * 0.35f);
		CCSequence seqLabel3 = CCSequence.actions(
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "startCountdownSound"),
				CCScaleTo.actionWithDuration(CCScaleTo.class, 1, 0), CCHide.action(CCHide.class));
		countdown.addChild(label3, Z_VALUE_HUD + 1);


		LabelTTF label2 = LabelTTF.labelWithString("2", Util.width, Align.CENTER, "Fonts/Chewy.ttf", counterFontSize, counterOutlineColor);
		label2.setScale(0);
		label2.setColor(counterFontColor);
		label2.setPosition(label3.position);
		CCSequence seqLabel2 = CCSequence.actions(
				CCDelayTime.actionWithDuration(CCDelayTime.class, 1),
				CCScaleTo.actionWithDuration(CCScaleTo.class, 0, 1),
				CCScaleTo.actionWithDuration(CCScaleTo.class, 1, 0), CCHide.action(CCHide.class));
		countdown.addChild(label2, Z_VALUE_HUD + 1);


		LabelTTF label1 = LabelTTF.labelWithString("1", Util.width, Align.CENTER, "Fonts/Chewy.ttf", counterFontSize, counterOutlineColor);
		label1.setScale(0);
		label1.setColor(counterFontColor);
		label1.setPosition(label3.position);
		CCSequence seqLabel1 = CCSequence.actions(
				CCDelayTime.actionWithDuration(CCDelayTime.class, 2),
				CCScaleTo.actionWithDuration(CCScaleTo.class, 0, 1),
				CCScaleTo.actionWithDuration(CCScaleTo.class, 1, 0), CCHide.action(CCHide.class));
		countdown.addChild(label1, Z_VALUE_HUD + 1);

		
		LabelTTF labelGo = LabelTTF.labelWithString("GO!", Util.width, Align.CENTER, "Fonts/Chewy.ttf", counterFontSize, counterOutlineColor);
		labelGo.setColor(counterFontColor);
		labelGo.setScale(0);
		labelGo.setPosition(label3.position);
		// GO! shrinks from 3 s to 4 s, then endCountdown starts the level, 4 s after the countdown
		// began.
		CCSequence seqLabelGo = CCSequence.actions(
				CCDelayTime.actionWithDuration(CCDelayTime.class, 3),
				CCScaleTo.actionWithDuration(CCScaleTo.class, 0, 1),
				CCScaleTo.actionWithDuration(CCScaleTo.class, 1, 0), CCHide.action(CCHide.class),
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "endCountdown"));
		countdown.addChild(labelGo, Z_VALUE_HUD + 1);

		
		// The container sits at the HUD's Z value and its labels one above it inside the
		// container.
		addChild(countdown, Z_VALUE_HUD);
		
		// Actions start after the labels are in the scene, so all four timelines share the same
		// start.
		label3.runAction(seqLabel3);
		label2.runAction(seqLabel2);
		label1.runAction(seqLabel1);
		labelGo.runAction(seqLabelGo);
	}
	
	public void startCountdownSound()
	{
		Sound.startSound(Sound.start_3_2_1_go);
	}
	
	public void endCountdown()
	{
		// Level 1 plays a fixed track; other levels pick a random in-game track.
		if(getCurrentLevel() == 1)Sound.startSound(Sound.cc_house_5);
		else Sound.startRandomSound(Sound.soundpoolIngameMusic);
		removeChildByTag(TAG_COUNTDOWN, true);
		
		// Starting the first wave here is what begins gameplay; nothing in this class starts waves
		// before the countdown ends.
		Level.getInstance().startFirstWave();
	}
	
	/**
	 * This method resets all counters according to the level stats.
	 */
	private void resetLevelStats()
	{
		// Takes the total from Level, so createWaves must already have run for the current level.
		princessesTotal = Level.getInstance().getNumberOfPrincesses();
		princessesFreed = 0;
		princessesShown = 0;
		levelPoints = 0;
		carnagemodeLives = CARNAGE_MODE_LIVES;
		princessesFreedWithoutInterupption = 0;
		meatgrinderPosition = 0;
		mapOffsetX = 0f;
		mapCurrentOffsetX = 0f;
		// Refreshes the HUD so it shows the cleared counters at once.
		hud.updateHud();
	}
	
	public void onPrincessFreed(GameObject go)
	{
		princessesFreed++;
		princessesFreedWithoutInterupption++;
		// Points grow with the streak: the third princess in a row worth 100 gives 3 * 100 = 300.
		int characterPoints = princessesFreedWithoutInterupption * go.points;
		levelPoints += characterPoints;
		Sound.startSound(Sound.princess_saved);
		// In mode 1, streaks of 30, 60 and so on give a life and a heart instead of the
		// fifth-princess reward, as 30 is also a multiple of 5.
		if (Game.gameMode == 1 && (princessesFreedWithoutInterupption % PERFECT_RUN_ONE_LIVE_UP == 0))
		{
			carnagemodeLives++;
			showHeart(go);
		}
		else 
		{
			if((princessesFreedWithoutInterupption % PERFECT_RUN_SMALL) == 0)
			{
				Sound.startRandomSound(Sound.soundpoolPrincessFreedReward);
				label.showScore(go, characterPoints, true);
				// Every fifth streak princess pulls the grinder back one step, but only before the
				// level-end position; at position 0 onMeatGrinderMoveToTheRight does nothing.
				if(meatgrinderPosition < MEATGRINDER_POSITION_FOR_LEVELEND)onMeatGrinderMoveToTheRight();
			}
			else
			{
				label.showScore(go, characterPoints, false);
			}
		}
		hud.updateHud();
	}
	
	/**
	 * Ignored once the game is over, and for the intro's decoration princesses. Every death breaks
	 * the streak.
	 */
	public void onPrincessDied()
	{
		// In mode 1 each counted death costs a life; lives can rise again through long streaks,
		// and the game ends only when a death brings them to exactly zero.
		if (!isGameOver && introIsDone){
			onRunOfLuckInterrupted();
			if (Game.gameMode == 1)
			{
				carnagemodeLives--;
				if (carnagemodeLives == 0)
				{
					isGameOver = true;
					showGameOverLabel();
				}
			}
			hud.updateHud();
		}
	}
	
	private void showGameOverLabel()
	{
		if(!gameOverLabelIsShown)
		{
			
			gameOverLabelIsShown = true;
			Sound.startSound(Sound.carnagemode_levelend);
			// The label is added just below the HUD, starts invisible at five times its size, and
			// in parallel shrinks to 1 and fades in over 2 s; after one more second the level end
			// scene is shown.
			LabelTTF gameOverLabel = LabelTTF.labelWithString(ResHandler.getString("T_GAME_OVER"), Util.width, Align.CENTER, "Fonts/Chewy.ttf", 70, new ccColor3B(113, 1 ,18));
			this.addChild(gameOverLabel, Z_VALUE_HUD - 1);
			gameOverLabel.setColor(219, 31, 32);
			gameOverLabel.setPosition(Util.width / 2, Util.height / 2);
			gameOverLabel.setOpacity(0);
			gameOverLabel.setScale(5);
			CCFadeIn fadeIn = CCFadeIn.actionWithDuration(CCFadeIn.class, 2);
			CCDelayTime delay = CCDelayTime.actionWithDuration(CCDelayTime.class, 1);
			CCCallFunc mCall = CCCallFunc.actionWithTarget(CCCallFunc.class, this, "showLevelEndScene");
			CCSequence seq = CCSequence.actions(fadeIn, delay, mCall);
			gameOverLabel.runAction(CCScaleTo.actionWithDuration(CCScaleTo.class, 2, 1));
			gameOverLabel.runAction(seq);
		}
	}
	
	public void showLevelEndScene()
	{
		LevelEndScene.showLevelEndScene();
	}
	
	private void showHeart(GameObject go)
	{
		CCSprite heart = CCSprite.spriteWithSpriteFrameName("hud_heart.png");
		heart.setScale(1.6f);
		heart.setAnchorPoint(0.5f, 0.5f);
		// The princess's x is in map coordinates, so the current map offset is added to place the
		// heart in scene coordinates.
		heart.setPosition(go.position.x + GameScene.mapCurrentOffsetX, go.position.y);
		// Rises 200 units while fading out over 1.5 s.
		heart.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1.5f, 0, 200));
		heart.runAction(CCFadeOut.actionWithDuration(CCFadeOut.class, 1.5f));
		this.addChild(heart, Z_VALUE_SCORE);
	}
	
	
	public void onRunOfLuckInterrupted()
	{
		princessesFreedWithoutInterupption = 0;
	}
	
	public void increaseCounterPrincessShown()
	{
		// Counts every princess shown this level; the HUD reads it through the getter.
		princessesShown++;
		hud.updateHud();
	}
	
	/** Sets moveMeatGrinderToTheLeft to true incrementing position, and starts processing the current values for static movement. */
	public void onMeatGrinderMoveToTheLeft()
	{
		Sound.startSound(Sound.meatgrinder_move_1);
		moveMeatGrinderToTheLeft = true;
		moveMeatGrinderToTheRight = false;
		meatgrinderPosition++;
		// Positions 1 to 4 aim at -position * mapWidth/6, for example -300 at position 3 with
		// mapWidth 600; from position 5 on the target is the grinder's own x minus 35.
		if(meatgrinderPosition >= MEATGRINDER_POSITION_FOR_LEVELEND)
		{
			mapOffsetX = - meatgrinder.MEATGRINDER_X-35;
		}
		else
		{
			mapOffsetX = - meatgrinderPosition * MEATGRINDER_SHIFT_DIFF_X;
		}
	}
	
	/** Sets move meatrinder to right, starts processing current values for static movement. */
	public void onMeatGrinderMoveToTheRight()
	{
		// At position 0 a right push does nothing, so the counter never goes negative.
		if (meatgrinderPosition != 0) {
			Sound.startSound(Sound.meatgrinder_move_1);
			moveMeatGrinderToTheRight = true;
			moveMeatGrinderToTheLeft = false;
			meatgrinderPosition--;
			// The two move flags are kept exclusive, so a right push cancels a leftward shift
			// still in progress.
			mapOffsetX = -meatgrinderPosition * MEATGRINDER_SHIFT_DIFF_X;
		}
	}

	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			System.out.println("receive button event");
			// The pause scene is posted with runOnGlThread instead of being shown straight from
			// the key callback.
			MainActivity.instance.runOnGlThread(new Runnable() {
				
				@Override
				public void run() {
					PauseScene.showPauseScene();
				}
			});
		}

	}		
	
	/** This method handles the meatgrinder movement (shifting the map). */
	private void handleMeatGrinderMovement(float dt)
	{
		if(moveMeatGrinderToTheLeft)
		{

			// Stores x from before this frame's step, so the stop test below compares the previous
			// x and the map can pass the target by up to one step.
			mapCurrentOffsetX = map.position.x;
			// Slides 60 units per second; a 0.016 s frame moves the map about 0.96 units.
			map.setPosition(mapCurrentOffsetX - MEATGRINDER_SHIFT_VELOCITY * dt, map.position.y);
			shakeScreen(dt);
			Util.vibrate(40);
			// Set as soon as the final shift begins, before the map reaches its target.
			if(meatgrinderPosition 	>= (MEATGRINDER_POSITION_FOR_LEVELEND))
			{
				levelEnded = true;
			}
			
			// When the final leftward shift completes, mode 0 hands over to update() through Level
			// state FINISHED. Mode 1 ends the game instead.
			if(mapCurrentOffsetX <= mapOffsetX)
			{
				if (meatgrinderPosition >= MEATGRINDER_POSITION_FOR_LEVELEND) {
					switch (Game.gameMode) {
					case 0:
						Level.getInstance().state = Level.FINISHED;
						break;
					case 1:
						isGameOver = true;
						showGameOverLabel();
						break;
					default:
						break;
					}
			}
				moveMeatGrinderToTheLeft = false;
				resetShaker();
			}
		}
		if(moveMeatGrinderToTheRight)
		{
			// Moving right neither shakes nor vibrates; resetShaker still puts the scene back at
			// the origin.
			mapCurrentOffsetX = map.position.x;
			map.setPosition(mapCurrentOffsetX + MEATGRINDER_SHIFT_VELOCITY * dt, map.position.y);
			if(mapCurrentOffsetX >= mapOffsetX)
			{
				moveMeatGrinderToTheRight = false;
				resetShaker();
			}
		}
	}
	
	private void shakeScreen(float dt)
	{
		
		// The scene's own y goes up at 130 units per second until it passes 2, then down until
		// below -2; a 0.016 s frame moves about 2 units.
		if(position.y > SHAKE_EFFECT_SHIFT)
		{
			shakeEffectShiftDown = true;
			shakeEffectShiftUp = false;
		}
		if(position.y < -SHAKE_EFFECT_SHIFT)
		{
			shakeEffectShiftDown = false;
			shakeEffectShiftUp = true;
		}
		if(shakeEffectShiftUp){setPosition(position.x, position.y + SHAKE_EFFECT_SPEED * dt);}
		if(shakeEffectShiftDown){setPosition(position.x, position.y-SHAKE_EFFECT_SPEED * dt);}
	}
	
	private void resetShaker()
	{
		// Returns the scene to the origin and the next shake to start upward.
		setPosition(0, 0);
		shakeEffectShiftUp = true;
		shakeEffectShiftDown = false;
	}
	
	/**
	 * Updates the level, handles the map shift caused by the meatgrinder
	 * and sorts the map's objects by their y-position every 10th frame.
	 */
	@Override
	public void update(float delta) {
		super.update(delta);
		
		if(hasToUpdate)
		{
			// Update calls on level related objects.
			Level.getInstance().update(delta);
			// FINISHED is changed to IDLE at once so the level end is handled on a single frame only.
			if(Level.getInstance().state == Level.FINISHED)
			{
				Level.getInstance().state = Level.IDLE;	//prevent several calls.
				switch (Game.gameMode)
				{
				case 0:
					LevelEndScene.showLevelEndScene();
					break;
				case 1:
					// In mode 1 the last level leads to the end scene; otherwise the next level
					// starts only when the game is not over.
					if (Game.currentLevel == LevelSelectionScene.MAXIMAL_NUMBER_OF_LEVELS) {
						LevelEndScene.showLevelEndScene();
						break;
					}
					if (!isGameOver)
						Game.startNextLevel();
					break;
				default:
					break;
				}
			}
			handleMeatGrinderMovement(delta);
			
			if(frameCounter % 10 == 0)
			{
				// Sorts the children of the tag-30 container with compare, so the list runs from
				// highest y to lowest.
				Collections.sort(map.getChildByTag(30).children(), this);		
			}
			frameCounter++;
		}
	}
	
	//getters:
	/** Returns the total number of princesses that need to be freed. */
	public int getNumberOfPrincesses()
	{
		return princessesTotal;
	}
	/** This method returns the total amount of already freed princesses for this level. */
	public int getNumberOfPrincessesFreed()
	{
		return princessesFreed;
	}
	public int getNumberOfPrincessesShown()
	{
		return princessesShown;
	}
	public int getCarnagemodeLives()
	{
		return carnagemodeLives;
	}
	
	public int getCurrentLevel()
	{
		return Game.currentLevel;
	}
	public int getLevelPoints()
	{
		return levelPoints;
	}
	
	public int getCurrentLevelStars()
	{
		NSDictionary dict = Level.getInstance().getLevelDictionary(Game.currentLevel);
		int oneStar = dict.getIntValue("oneStar");
		int twoStars = dict.getIntValue("twoStars");
		// Freeing every princess always gives three stars, even below the thresholds; with oneStar
		// 10, twoStars 20, a total of 30 and 22 freed the result is 2.
		if(princessesFreed == princessesTotal)
		{
			return 3;
		}
		else if(princessesFreed >= twoStars)
		{
			return 2;
		}
		else if(princessesFreed >= oneStar)
		{
			return 1;
		}				
		else return 0;
	}
	
	/**
	 * Error logging hook; currently does nothing.
	 * @param str The log string.
	 */
	public static void logError(String str)
	{
	}
	
	/**
	 * Reused across touch events and cleared at the start of each scan.
	 */
	private Vector<GameObject> touchedElements = new Vector<GameObject>();
	
	public void handleTouchEvents(UITouch touch, int event)
	{
		if(!isGameOver)
		{
			// A touch the HUD handles goes no further.
			if(hud.handleTouchEvents(touch, event))return;
			
			CGPoint pos = touch.locationInView();
			pos = CCDirector.sharedDirector().convertToGL(pos);
			// Positions are converted to GL coordinates first, because the grinder, effects and
			// hit tests all work in them.
			if(introIsDone)this.meatgrinder.handleTouchOnMeatGrinder(pos);
			
			if(MainActivity.showSwipeEffects)
			{
				StarEffect.handleWipeEffect(pos, event);
				BloodEffect.handleWipeEffect(pos, event);
			}
			touchedElements.clear();
			Vector<Wave> waves = Level.getInstance().levelWaves;
			for(Wave wave : waves)
			{			
				if(wave.isActive)
				{
					for(GameObject go : wave.waveObjects)
					{
						// Only objects that have started moving and are active, in active waves,
						// can be hit.
						if(go.startedMoving && go.isActive && Util.isPointInRect(go, pos))
						{
							touchedElements.add(go);
						}
					}
				}
			}
			
			// One hit gets the touch; with two or more only the first two found are compared, and
			// on equal y the second one wins.
			if(touchedElements.size() < 2 && touchedElements.size() != 0)
			{
				touchedElements.get(0).onTouch();
			}
			else if(touchedElements.size() != 0)
			{
				// of the first two hit objects, the one with the lower y-position gets the touch
				if(touchedElements.get(0).position.y < touchedElements.get(1).position.y)
				{
					touchedElements.get(0).onTouch();
				}
				else
					touchedElements.get(1).onTouch();
			}
		}
	}
	
	@Override
	public void onEnterTransitionDidFinish() {
		// Cleared once the entry transition has finished.
		if(isLevelStart)
		{
			isLevelStart = false;
		}
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		// Registers at priority 1 with swallowing on, so touches this scene claims are not passed
		// to lower-priority delegates; onExit removes it again.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 1, true);
		hud.timeSinceStart = -4.0f;
		// Enabling keys lets ccKeyUp receive the Back key.
		setIsKeyEnabled(true);
	}
	
	@Override
	public void onExit() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}
	
	@Override
	public boolean ccTouchBegan(UITouch touch) {
		handleTouchEvents(touch, TOUCH_EVENT_BEGAN);
		// Claiming every touch makes the dispatcher deliver the moved, ended and cancelled events
		// of the same touch to this scene.
		return true;
	}
	
	@Override
	public void ccTouchMoved(UITouch touch) {
		handleTouchEvents(touch, TOUCH_EVENT_MOVED);
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		handleTouchEvents(touch, TOUCH_EVENT_ENDED);
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		handleTouchEvents(touch, TOUCH_EVENT_CANCELLED);
	}
	
	/**
	 * Event codes passed to handleTouchEvents and on to the swipe effects.
	 */
	public static final int TOUCH_EVENT_BEGAN = 0;
	public static final int TOUCH_EVENT_MOVED = 1;
	public static final int TOUCH_EVENT_ENDED = 2;
	public static final int TOUCH_EVENT_CANCELLED = 3;
	
	@Override
	public void cleanup() {
		// Clears the singleton so getInstance returns null once this scene is cleaned up.
		instance = null;
		super.cleanup();
	}

	public void moveAndScale()
	{
		// Moves the map +375, -120 and zooms to 2 over 0.3 s; moveAndScaleBack applies the exact
		// opposite move.
		map.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 0.3f, Util.scaleRateX * 375f, Util.scaleRateY * -120f));
		map.runAction(CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 2f));
	}
	
	public void moveAndScaleBack()
	{
		map.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 0.3f, Util.scaleRateX * -375f, Util.scaleRateY * 120f));
		map.runAction(CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 1f));
	}
	
	public void zoomOutOfPrincesses()
	{
		// Undoes the intro's 1.7 start scale while shifting the map 150 units right.
		map.runAction(CCMoveBy.actionWithDuration(CCMoveBy.class, 1, 150 * Util.scaleRateX, 0));
		map.runAction(CCScaleTo.actionWithDuration(CCScaleTo.class, 1, 1));
	}
	
	public void playHarrrSound()
	{
		Sound.startSound(Sound.butcher_laugh_4);
	}
	
	public void playLalalalalaSound()
	{
		Sound.startSound(Sound.cc_house_1);
	}
	
	public void fadeSoundOut(float dt)
	{
		// Unscheduled at once, so the fade starts a single time with the frame's delta.
		unschedule("fadeSoundOut");
		Sound.FadeOutSound(Sound.cc_house_1, dt);
	}
	
	public void scheduleFadeOut()
	{
		// The scheduler calls fadeSoundOut on the next tick.
		schedule("fadeSoundOut");
	}

	@Override
	public int compare(CCNode object1, CCNode object2) {
		// Returns only the sign of the float difference, so a gap like 0.4 is not cut to 0 by an
		// int cast; a node at y 100 gets -1 against one at y 50 and is sorted first.
		float diff = object2.position.y - object1.position.y;
		return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
	}
}
