/*
 * Shows the end-of-round overlay that is pushed on top of the running game scene. It reads the
 * round's stars, points and princess counts from GameScene, merges them with the saved best,
 * stores the result through Savegame, and builds a coloured backdrop, twinkling stars, labels and
 * a button menu. showLevelEndScene decides whether to push this scene or the game-finished scene.
 * init then builds the backdrop, the background stars and the menu, in that order. Star reveals
 * are driven by timed cocos2d actions that call firstStarNew, secondStarNew and thirdStarNew by
 * name, and each button pops this scene and moves on to the next, repeated or menu scene.
 */
package com.hg.candycarnage.scenes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint.Align;
import android.util.Log;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInstant.CCHide;
import com.hg.android.cocos2d.CCActionInstant.CCShow;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCFadeIn;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCLayer;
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
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.CCTypes.ccColor4B;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.android.mg.MoreGames;
import com.hg.android.mg.notifications.Notification;
import com.hg.candycarnage.Game;
import com.hg.candycarnage.MainActivity;
import com.hg.candycarnage.Savegame;
import com.hg.candycarnage.sound.Sound;
import com.hg.candycarnage.util.LabelTTF;
import com.hg.candycarnage.util.Util;
import com.openfeint.api.ui.Dashboard;

import java.util.ArrayList;

/**
 * Also acts as a targeted touch delegate, registered in onEnter and removed in onExit, so it can
 * handle presses on the leaderboard button.
 */
public class LevelEndScene extends CCScene implements CCTargetedTouchDelegate {
	/**
	 * Counts live instances: init raises it and finalize lowers it, so it counts scenes not yet
	 * garbage collected rather than scenes on screen.
	 */
	public static int instances = 0;

	/**
	 * The z-Value (order) of elements in the scene
	 */
	private static final int Z_VALUE_MENU_BACKGROUND = 0;
	private static final int Z_VALUE_MENU = 2;
	/**
	 * The glow sits at 5, below the stars at 10, so each shine is drawn behind its filled star;
	 * menu items at 2 stay above the backdrop at 0.
	 */
	private static final int Z_VALUE_GLOW = 5;
	private static final int Z_VALUE_STARS = 10; // For animation

	/**
	 * Screen identifiers
	 */
	private static final int SCREEN_LEVEL_WON = 0;
	/**
	 * Chosen in init. Mode 0 picks won, lost or already-finished-lost from the current and saved
	 * stars, and mode 1 always picks the carnage screen. The id selects the backdrop colour and
	 * the menu layout.
	 */
	private static final int SCREEN_LEVEL_LOST = 1;
	private static final int SCREEN_ALREADY_FINISHED_LEVEL_LOST = 2;
	private static final int SCREEN_CARNAGEMODE = 3;

	/**
	 * Whether the GameScene is drawn in the background
	 */
	private boolean visitGameScene = true;

	/**
	 * Best star count saved for this level before this round, read in init before the new value is
	 * written; createStars compares against it to tell new stars from old ones.
	 */
	private int previousGameLevelStars;

	/**
	 * Centres of the three star slots. createStars sets them, and each reveal callback sets its
	 * slot again before runStarAnimation reads it.
	 */
	private CGPoint pStar1 = new CGPoint();
	private CGPoint pStar2 = new CGPoint();
	private CGPoint pStar3 = new CGPoint();

	/**
	 * Starts false for every new scene instance; it is never loaded from the saved preference in
	 * this class.
	 */
	boolean mHasShownRateMe;

	/**
	 * Created only when MainActivity.hasOpenFeint is set and added to the scene only on the
	 * carnage screen; the touch code and setScaleToOne check the same flag before using it.
	 */
	CCSprite openFeintButton;
	CCSprite star1, star2, star3;
	
	@Override
	protected void finalize() throws Throwable {
		// Balances the increment made in init once the collector reclaims the scene.
		instances--;
		super.finalize();
	}

	@Override
	public void ccKeyUp(KeyEvent event, int keyCode)
	{
		// Only the back key is handled; any other key code has no effect.
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// As the exit button: back to the game, which is cleaned up before the scene change.
			visitGameScene = false;
			// popScene removes this overlay and exposes the game scene, which is then cleaned up
			// before the next scene is chosen.
			CCDirector.sharedDirector().popScene();
			GameScene.getInstance().cleanup();
			// Mode 0 returns to level selection. Mode 1 builds a fresh menu that replaces the
			// exposed game scene and skips its intro. Any other mode value leaves the game scene
			// as the running scene.
			switch(Game.gameMode) {
			case 0:
				LevelSelectionScene.showLevelSelectionScene();
				break;
			case 1:
				MenuScene newMenuScene = MenuScene.node(MenuScene.class);
				CCDirector.sharedDirector().replaceScene(newMenuScene);
				newMenuScene.skipIntro();
				break;
			}
			break;
		}
	}

	@Override
	public void visit() {
		// Draws the game scene first and this scene on top, so the round shows through the
		// backdrop, whose alpha is 220 of 255. Exit paths clear the flag so a game scene being
		// cleaned up is no longer drawn.
		if (visitGameScene) {
			if (GameScene.getInstance()!=null) {
				GameScene.getInstance().visit();
			}
		}
		super.visit();
	}

	/**
	 * Shows the levelEndScene. If lastPlayedLevel is at level #32, shows levelFinishedScene instead
	 */
	public static void showLevelEndScene() {
		// Runs before either end screen is chosen, so sounds from the round are cleared first.
		Sound.clearSounds();
		
		// On the final level the game-finished scene is shown instead when the round counts as
		// won: at least one star in mode 0, or isGameOver false in mode 1. A lost final round
		// breaks out of the switch and reaches the normal end screen below.
		if (Game.currentLevel == LevelSelectionScene.MAXIMAL_NUMBER_OF_LEVELS) {
			switch (Game.gameMode) {
			case 0:
				if (GameScene.getInstance().getCurrentLevelStars() > 0) {
					GameFinishedScene.showGameFinishScene();
					return;
				} else {
					break;
				}

			case 1:
				if (!GameScene.isGameOver) {
					GameFinishedScene.showGameFinishScene();
					return;
				} else {
					break;
				}
			}
		}
		
		// The scene is pushed, not replaced, so the game scene stays on the director's stack
		// underneath it; every button path pops it again. The fade lasts half a second.
		CCDirector.sharedDirector().pushScene(
				CCTransitionFade.transitionWithDuration(
						CCTransitionFade.class, 0.5f,
						LevelEndScene.node(LevelEndScene.class)));
	}

	/**
	 * Initializes the scene. Saves the level information (i.e. stars)
	 */
	@Override
	public void init() {
		super.init();

		// Records a page view tagged with the level number; for example, level 5 records
		// /LevelEndScene_5.
		MainActivity.instance.tracker.trackPageView("/LevelEndScene_"
				+ Game.currentLevel);
		instances++;
		// The game scene is drawn underneath from the start; only the exit paths switch this off.
		visitGameScene = true;

		/*
		 * Remove possible labels from previous game rounds
		 */
		GameScene.getInstance().label.removeAllChildrenWithCleanup(true);

		int screen = -1;
		int currentLevel = Game.currentLevel;
		int currentStars = GameScene.getInstance().getCurrentLevelStars();
		// Read before any save below, so this holds the best result from earlier rounds only.
		previousGameLevelStars = Savegame
				.getLevelStars(Game.currentLevel);
		int finalStars = 0;
		MainActivity.instance.isInMenu = true;
		
		// The ad is shown without its close button while this screen is up; onClickExit shows the
		// button again.
		MainActivity.instance.showAd();
		MainActivity.instance.removeXButtonFromAd();
		
		switch (Game.gameMode) {
		case 0:
			// Mode 0 merges the round with the saved best, so the stored count never drops. For
			// example, saved 2 and round 1 give finalStars 2 and the won screen. Saved 2 and round
			// 0 give the already-finished-lost screen with 2 stars. Saved 0 and round 0 give the
			// lost screen with 0 stars.
			switch (currentStars) {
			case 0:
				if (previousGameLevelStars > 0) {
					screen = SCREEN_ALREADY_FINISHED_LEVEL_LOST;
					finalStars = previousGameLevelStars;
				} else {
					screen = SCREEN_LEVEL_LOST;
					finalStars = 0;
				}

				Sound.startSound(Sound.game_lost);
				break;
			case 1:
				if (previousGameLevelStars > 1) {
					screen = SCREEN_LEVEL_WON;
					finalStars = previousGameLevelStars;
				} else {
					screen = SCREEN_LEVEL_WON;
					finalStars = 1;
				}
				// Each round that earns one star or more goes through savePlayableLevel; a
				// zero-star round does not.
				Savegame.savePlayableLevel(
						currentLevel, false);

				Sound.startSound(Sound.game_won);
				break;
			case 2:
				if (previousGameLevelStars > 2) {
					screen = SCREEN_LEVEL_WON;
					finalStars = previousGameLevelStars;
				} else {
					screen = SCREEN_LEVEL_WON;
					finalStars = 2;
				}
				Savegame.savePlayableLevel(
						currentLevel, false);

				Sound.startSound(Sound.game_won);
				break;
			case 3:
				screen = SCREEN_LEVEL_WON;
				Savegame.savePlayableLevel(
						currentLevel, false); 
				finalStars = Math.max(currentStars, previousGameLevelStars);

				Sound.startSound(Sound.perfect);
				// A three-star round also starts the two jumping princess sprites.
				this.showPrincessAnimation();
				break;
			}
			// Score, stars and the played flag are stored for every mode 0 result, including a
			// loss; onExit later calls Savegame.writeToFile.
			Savegame.saveLevelScore(Game.currentLevel,
					GameScene.getInstance().getLevelPoints(), false);
			Savegame.saveLevelStars(Game.currentLevel, finalStars, false);
			Savegame.saveWasLevelAlreadyPlayed(Game.currentLevel, 1, false);

			// Needs previousGameLevelStars, which was set above, to tell old stars from new ones.
			createStars(finalStars);
			break;
		case 1:
			// Carnage mode saves nothing here; its highscore is checked and saved in
			// createMenuElements.
			screen = SCREEN_CARNAGEMODE;
			break;
		}

		// Backdrop first, then the background stars at the default z, then the menu. The stars
		// share z 0 with the backdrop and are drawn over it because they are added later.
		createMenuBackground(screen);
		createBackgroundStars();
		createMenuElements(screen);
		
		Game.showAd = true;
	}

	/**
	 * Two sprites start off screen below the bottom corners. After one second each jumps once, in
	 * a 250-unit arc, to 100 units left or right of the horizontal centre, and ends at y -100
	 * again. Their z of 12 puts them above the stars at 10.
	 */
	private void showPrincessAnimation() {
		CCSprite levelEndGirl1 = CCSprite.spriteWithSpriteFrameName("levelend_perfect_girl_1.png");
		CCSprite levelEndGirl2 = CCSprite.spriteWithSpriteFrameName("levelend_perfect_girl_2.png");
		levelEndGirl1.setPosition(-100, -100);
		levelEndGirl2.setPosition(Util.width + 100, -100);
		levelEndGirl1.setScale(0.9f);
		levelEndGirl2.setScale(0.9f);
		this.addChild(levelEndGirl1, 12);
		this.addChild(levelEndGirl2, 12);

		CCActionInterval jump1 = CCActionInterval.CCJumpTo.actionWithDuration(CCActionInterval.CCJumpTo.class, 2f, Util.width/2f - 100, -100, 250, 1);
		CCActionInterval jump2 = CCActionInterval.CCJumpTo.actionWithDuration(CCActionInterval.CCJumpTo.class, 2f, Util.width/2f + 100, -100, 250, 1);

		CCActionInterval delay1 = CCActionInterval.CCDelayTime
				.actionWithDuration(CCActionInterval.CCDelayTime.class, 1);
		CCActionInterval delay2 = CCActionInterval.CCDelayTime
				.actionWithDuration(CCActionInterval.CCDelayTime.class, 1);

		CCActionInterval seq1 = CCSequence.actions(delay1, jump1);
		CCActionInterval seq2 = CCSequence.actions(delay2, jump2);

		levelEndGirl1.runAction(seq1);
		levelEndGirl2.runAction(seq2);
	}

	/**
	 * Turns a y measured downward from the top into cocos2d's upward y in the same reference
	 * units; for example calcY(140) = 317 - 140 = 177. The caller scales the result by scaleRateY.
	 */
	private float calcY(float input) {
		// Transform ccp values to screen values
		return (318 - 1) - input;
	}

	/**
	 * Places ten twinkling stars at fixed reference coordinates scaled to the screen. Each gets a
	 * random frame time between 0.12 and 0.22 seconds and a random scale between 0.5 and 0.9, so
	 * the stars twinkle out of step.
	 */
	private void createBackgroundStars() {
		final int numberOfStars = 10;
		float starLocation[][] = new float[numberOfStars][2];

		starLocation[0][0] = 63;
		starLocation[0][1] = calcY(140);
		starLocation[1][0] = 160;
		starLocation[1][1] = calcY(98);
		starLocation[2][0] = 509;
		starLocation[2][1] = calcY(153);
		starLocation[3][0] = 404;
		starLocation[3][1] = calcY(0);
		starLocation[4][0] = 188;
		starLocation[4][1] = calcY(2);
		starLocation[5][0] = 290;
		starLocation[5][1] = calcY(134);
		starLocation[6][0] = 418;
		starLocation[6][1] = calcY(114);
		starLocation[7][0] = 485;
		starLocation[7][1] = calcY(64);
		starLocation[8][0] = 288;
		starLocation[8][1] = calcY(22);
		starLocation[9][0] = 91;
		starLocation[9][1] = calcY(45);

		CCSprite backgroundStars[] = new CCSprite[numberOfStars];

		CCSpriteFrame star0 = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("swipe_star_0.png");
		CCSpriteFrame star1 = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("swipe_star_1.png");
		CCSpriteFrame star2 = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("swipe_star_2.png");
		CCSpriteFrame star3 = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("swipe_star_3.png");
		CCSpriteFrame star4 = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("swipe_star_4.png");
		CCSpriteFrame star5 = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("swipe_star_5.png");

		for (int i = 0; i < backgroundStars.length; i++) {
			final float animationSpeed = Util.rand.nextFloat() * 0.1f + 0.12f;

			// Each star gets its own frame list and animation because each has its own frame
			// delay. The first frame also comes last, so every cycle ends on the resting frame.
			ArrayList<CCSpriteFrame> animFrames = new ArrayList<CCSpriteFrame>();
			animFrames.add(star0);
			animFrames.add(star1);
			animFrames.add(star2);
			animFrames.add(star3);
			animFrames.add(star4);
			animFrames.add(star5);
			animFrames.add(star0);
			
			CCAnimation animation = CCAnimation.animationWithFrames(CCAnimation.class, animFrames, animationSpeed);

			backgroundStars[i] = CCSprite.spriteWithSpriteFrame(star0);

			// One cycle plays the seven frames over six delays, hides the star for half a second
			// and shows it again, and CCRepeatForever loops this. At 0.15 s per frame a cycle
			// lasts 0.9 + 0.5 = 1.4 seconds.
			CCActionInterval seq = CCSequence.actions(
					CCAnimate.actionWithDuration(CCAnimate.class,
							animationSpeed * 6, animation, true),
					CCHide.action(CCHide.class),
					CCDelayTime.actionWithDuration(CCDelayTime.class, 0.5f),
					CCShow.action(CCShow.class));

			backgroundStars[i].runAction(CCRepeatForever.actionWithAction(
					CCRepeatForever.class, seq));
			backgroundStars[i].setScale(Util.rand.nextFloat() * 0.4f + 0.5f);
			backgroundStars[i].setPosition(starLocation[i][0]
					* Util.scaleRateX,
					starLocation[i][1] * Util.scaleRateY);
			addChild(backgroundStars[i]);
		}
	}

	/**
	 * Draws three empty outlines, then fills in the earned stars. Stars earned before this round
	 * appear at once through showStar. Each new star has its outline shrunk to zero while a timed
	 * CCCallFunc reveals the filled star. These callbacks name their methods as strings, so
	 * firstStarNew, secondStarNew and thirdStarNew must keep those names.
	 */
	private void createStars(int finalStars) {
		// Create gray stars
		star1 = CCSprite.spriteWithSpriteFrameName("levelend_star_1_empty.png");
		star2 = CCSprite.spriteWithSpriteFrameName("levelend_star_2_empty.png");
		star3 = CCSprite.spriteWithSpriteFrameName("levelend_star_3_empty.png");

		// The outer slots sit at 60% of the height and the middle one at 55%; the reveal callbacks
		// use the same values.
		pStar1.set(Util.width * 0.25f, Util.height * 0.6f);
		pStar2.set(Util.width * 0.5f, Util.height * 0.55f);
		pStar3.set(Util.width * 0.75f, Util.height * 0.6f);

		star1.setPosition(pStar1);
		addChild(star1, Z_VALUE_STARS);

		star2.setPosition(pStar2);
		addChild(star2, Z_VALUE_STARS);

		star3.setPosition(pStar3);
		addChild(star3, Z_VALUE_STARS);

		// Spacing between consecutive new-star reveals. effectTime is both how long an outline
		// takes to shrink and the wait before the first reveal.
		final float delayBetweenStars = 0.7f;

		final float effectTime = 0.2f;

		// A finalStars of 0, or any count outside 1 to 3, leaves only the empty outlines.
		switch (finalStars) {
		case 1:
			// finalStars is never below the saved count, so the else branch means nothing new was
			// earned and the filled stars are drawn at once.
			if (finalStars > previousGameLevelStars) {
				this.star1
						.runAction(CCScaleTo.actionWithDuration(
								CCScaleTo.class, effectTime, 0));
				// This sequence only uses star3 to carry the timing. The callback adds a new
				// filled sprite at 0.2 s, just as the first outline finishes shrinking.
				this.star3
						.runAction(CCSequence.actions(CCDelayTime
								.actionWithDuration(CCDelayTime.class,
										effectTime), CCCallFunc
								.actionWithTarget(CCCallFunc.class, this,
										"firstStarNew")));
			} else {
				this.showStar(pStar1, 1);
			}
			break;
		case 2:
			if (finalStars > previousGameLevelStars) {
				if (previousGameLevelStars == 1) {
					// One star was already saved: star 1 is drawn at once while outline 2 shrinks
					// and star 2 is revealed at 0.2 s.
					this.star2.runAction(CCScaleTo.actionWithDuration(
							CCScaleTo.class, effectTime, 0));
					this.star3
							.runAction(CCSequence.actions(
									CCDelayTime.actionWithDuration(
											CCDelayTime.class,
											effectTime),
									CCCallFunc
											.actionWithTarget(
													CCCallFunc.class,
													this,
													"secondStarNew")));

					this.showStar(pStar1, 1);

				} else {
					// Timeline when no star was saved: outline 1 shrinks from 0 to 0.2 s and star
					// 1 appears at 0.2. Outline 2 waits 0.7 s and shrinks by 0.9, when star 2
					// appears after a further 0.7 s.
					this.star1.runAction(CCScaleTo.actionWithDuration(
							CCScaleTo.class, effectTime, 0));
					this.star2
							.runAction(CCSequence.actions(
									CCDelayTime.actionWithDuration(
											CCDelayTime.class,
											delayBetweenStars),
									CCScaleTo.actionWithDuration(
											CCScaleTo.class,
											effectTime, 0)));
					this.star3
							.runAction(CCSequence.actions(
									CCDelayTime.actionWithDuration(
											CCDelayTime.class,
											effectTime),
									CCCallFunc
											.actionWithTarget(
													CCCallFunc.class,
													this,
													"firstStarNew"),
									CCDelayTime.actionWithDuration(
											CCDelayTime.class,
											delayBetweenStars),
									CCCallFunc
											.actionWithTarget(
													CCCallFunc.class,
													this,
													"secondStarNew")));
				}
			} else {
				// Just show the already finished stars
				this.showStar(pStar1, 1);
				this.showStar(pStar2, 2);
			}
			break;
		case 3:
			if (finalStars > previousGameLevelStars) {
				if (previousGameLevelStars == 1) {
					// With one saved star, outline 2 shrinks by 0.2 s, when star 2 appears.
					// Outline 3 waits 0.7 s and shrinks by 0.9, when star 3 appears.
					this.star2.runAction(CCScaleTo.actionWithDuration(
							CCScaleTo.class, effectTime, 0));
					this.star3
							.runAction(CCSequence.actions(
									CCDelayTime.actionWithDuration(
											CCDelayTime.class,
											delayBetweenStars),
									CCScaleTo.actionWithDuration(
											CCScaleTo.class,
											effectTime, 0)));
					// A node runs several actions at the same time, so this callback sequence runs
					// alongside the shrink that was just started on star3.
					this.star3
							.runAction(CCSequence.actions(
									CCDelayTime.actionWithDuration(
											CCDelayTime.class,
											effectTime),
									CCCallFunc
											.actionWithTarget(
													CCCallFunc.class,
													this,
													"secondStarNew"),
									CCDelayTime.actionWithDuration(
											CCDelayTime.class,
											delayBetweenStars),
									CCCallFunc
											.actionWithTarget(
													CCCallFunc.class,
													this,
													"thirdStarNew")));
					this.showStar(pStar1, 1);
				} else if (previousGameLevelStars == 2) {
					// With two saved stars, only outline 3 shrinks, and star 3 appears at 0.2 s.
					this.star3.runAction(CCScaleTo.actionWithDuration(
							CCScaleTo.class, effectTime, 0));
					this.star3
							.runAction(CCSequence.actions(
									CCDelayTime.actionWithDuration(
											CCDelayTime.class,
											effectTime),
									CCCallFunc
											.actionWithTarget(
													CCCallFunc.class,
													this,
													"thirdStarNew")));
					this.showStar(pStar1, 1);
					this.showStar(pStar2, 2);
				} else {
					// Timeline with no saved star: star 1 appears at 0.2 s. Outline 2 waits 0.2 +
					// 0.5 = 0.7 s and star 2 appears at 0.9. Outline 3 waits 0.2 + 1.2 = 1.4 s and
					// star 3 appears at 1.6. Each outline finishes shrinking just as its filled
					// star starts growing.
					this.star1.runAction(CCScaleTo.actionWithDuration(
							CCScaleTo.class, effectTime, 0));
					this.star2
							.runAction(CCSequence
									.actions(
											CCDelayTime
													.actionWithDuration(
															CCDelayTime.class,
															effectTime),
											CCDelayTime
													.actionWithDuration(
															CCDelayTime.class,
															delayBetweenStars
																	- effectTime),
											CCScaleTo
													.actionWithDuration(
															CCScaleTo.class,
															effectTime,
															0)));
					this.star3
							.runAction(CCSequence
									.actions(
											CCDelayTime
													.actionWithDuration(
															CCDelayTime.class,
															effectTime),
											CCDelayTime
													.actionWithDuration(
															CCDelayTime.class,
															2
																	* delayBetweenStars
																	- effectTime),
											CCScaleTo
													.actionWithDuration(
															CCScaleTo.class,
															effectTime,
															0)));
					this.star3
							.runAction(CCSequence.actions(
									CCDelayTime.actionWithDuration(
											CCDelayTime.class,
											effectTime),
									CCCallFunc
											.actionWithTarget(
													CCCallFunc.class,
													this,
													"firstStarNew"),
									CCDelayTime.actionWithDuration(
											CCDelayTime.class,
											delayBetweenStars),
									CCCallFunc
											.actionWithTarget(
													CCCallFunc.class,
													this,
													"secondStarNew"),
									CCDelayTime.actionWithDuration(
											CCDelayTime.class,
											delayBetweenStars),
									CCCallFunc
											.actionWithTarget(
													CCCallFunc.class,
													this,
													"thirdStarNew")));
				}
			} else {
				// Just show the already finished stars
				this.showStar(pStar1, 1);
				this.showStar(pStar2, 2);
				this.showStar(pStar3, 3);
			}
			break;
		}
	}

	/**
	 * Grows a filled star from scale 0 to 1 with an elastic ease over 10 seconds at z 10. A shine
	 * sprite behind it at z 5 grows the same way and pulses forever between opacity 100 and 1, one
	 * pulse every 1.4 seconds. The position is read from pos when the method is called.
	 */
	public void runStarAnimation(CGPoint pos, int starNumber) {
		CCSprite star = CCSprite.spriteWithSpriteFrameName("levelend_star_"
				+ starNumber + ".png");
		star.setPosition(pos);
		star.setScale(0);
		star.runAction(CCActionEase.CCEaseElasticOut.actionWithAction(
				CCActionEase.CCEaseElasticOut.class,
				CCScaleTo.actionWithDuration(CCScaleTo.class, 10, 1)));
		addChild(star, Z_VALUE_STARS);

		CCSprite glow = CCSprite.spriteWithSpriteFrameName("levelend_star_"
				+ starNumber + "_shine.png");
		glow.setScale(0);
		// The shine is centred on the star, which must already have been positioned.
		glow.setPosition(star.position.x, star.position.y);

		CCActionInterval action1 = CCActionInterval.CCFadeTo
				.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.7f, 100);
		CCActionInterval action2 = CCActionInterval.CCFadeTo
				.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.7f, 1);
		CCActionInterval seq = CCActionInterval.CCSequence.actions(action1,
				action2);

		glow.runAction(CCActionEase.CCEaseElasticOut.actionWithAction(
				CCActionEase.CCEaseElasticOut.class,
				CCScaleTo.actionWithDuration(CCScaleTo.class, 10, 1)));
		glow.runAction(CCAction.CCRepeatForever.actionWithAction(
				CCRepeatForever.class, seq));
		addChild(glow, Z_VALUE_GLOW);
	}

	private void createMenuBackground(final int screen) {

		// A full-screen layer at alpha 220: blue for the won and carnage screens, red for both
		// lost screens. Any other id, including -1, keeps blue.
		ccColor4B color = new ccColor4B(0, 0, 200, 220);

		switch (screen) {
		case SCREEN_LEVEL_WON:
			break;
		case SCREEN_LEVEL_LOST:
		case SCREEN_ALREADY_FINISHED_LEVEL_LOST:
			color = new ccColor4B(200, 0, 0, 220);
			break;
		}

		CCLayerColor background = CCLayerColor.layerWithColor(
				CCLayer.CCLayerColor.class, color);
		addChild(background, Z_VALUE_MENU_BACKGROUND);
	}

	/**
	 * Draws an already-earned filled star at once over its outline, with no growth and no shine.
	 */
	private void showStar(CGPoint pos, int starNumber) {
		CCSprite star = CCSprite.spriteWithSpriteFrameName("levelend_star_"
				+ starNumber + ".png");
		star.setPosition(pos);
		addChild(star, Z_VALUE_STARS);
	}
	
	/**
	 * Builds every label and button first, then adds only those the screen id needs; items that
	 * are not needed are never added. The leaderboard button is added only on the carnage screen.
	 */
	private void createMenuElements(final int screen) {
		if(MainActivity.hasOpenFeint) {
			final int padding = 3;
			openFeintButton = CCSprite.spriteWithSpriteFrameName("button_openfeint.png");
			// Top-right corner with a 3-unit margin; half the button's size is subtracted because
			// the sprite is positioned by its centre.
			openFeintButton.setPosition(Util.width-openFeintButton.contentSize().width/2f-padding, Util.height-openFeintButton.contentSize().height/2f-padding);
		}
		
		// Level label
		String levelLabelString = ResHandler.getString(R.string.T_TRANSITION_LEVEL) + " "
				+ Integer.toString(GameScene.getInstance().getCurrentLevel());

		// The label is as wide as the screen, so centre alignment centres the text; it reads the
		// localized level string followed by the level number.
		CCLabelTTF labelLevel = LabelTTF.labelWithString(
				levelLabelString, Util.width,
				Align.CENTER, "Fonts/Chewy.ttf", 60,
				Game.FONT_COLOR_BLUE);
		labelLevel.setPosition(Util.width / 2, Util.height * 0.88f);

		// Mainmenu items
		CCSprite buttonForwardNormal = CCSprite
				.spriteWithSpriteFrameName("button_arrow.png");
		CCSprite buttonForwardSelected = CCSprite
				.spriteWithSpriteFrameName("button_arrow_pushed.png");
		// Menu items call their handler by method name on this scene, so onClickForward,
		// onClickExit and onClickRepeat must keep those names.
		CCMenuItemImage buttonForward = CCMenuItemImage.itemFromNormalSprite(
				buttonForwardNormal, buttonForwardSelected, this,
				"onClickForward");
		buttonForward.setScale(0.9f);

		CCSprite buttonExitNormal = CCSprite
				.spriteWithSpriteFrameName("button_exit.png");
		CCSprite buttonExitSelected = CCSprite
				.spriteWithSpriteFrameName("button_exit_pushed.png");
		CCMenuItemImage buttonExit = CCMenuItemImage.itemFromNormalSprite(
				buttonExitNormal, buttonExitSelected, this, "onClickExit");
		buttonExit.setScale(0.9f);

		CCSprite buttonRepeatNormal = CCSprite
				.spriteWithSpriteFrameName("button_repeat.png");
		CCSprite buttonRepeatSelected = CCSprite
				.spriteWithSpriteFrameName("button_repeat_pushed.png");
		CCMenuItemImage buttonRepeat = CCMenuItemImage.itemFromNormalSprite(
				buttonRepeatNormal, buttonRepeatSelected, this,
				"onClickRepeat");
		buttonRepeat.setScale(0.9f);

		// Princess label
		CCLabelAtlas labelPrincesses = CCLabelAtlas.labelWithString(
				CCLabelAtlas.class,
				Integer.toString(GameScene.getInstance().getNumberOfPrincessesFreed())
						+ "/"
						+ Integer.toString(GameScene.getInstance()
								.getNumberOfPrincesses()), "hud_font_pink.png",
				24, 32, '.');
		// The princess icon and the freed/total counter share a y at 30% of the height and are
		// both anchored at their left edge; the counter starts 5 units right of the icon. For
		// example, 3 freed of 5 reads 3/5 in the atlas font, using 24 by 32 cells starting at '.'.
		CCSprite princess = CCSprite
				.spriteWithSpriteFrameName("hud_princess_1.png");
		princess.setAnchorPoint(0, 0.5f);
		princess.setPosition(Util.width*0.15f, Util.height * 0.3f);
		labelPrincesses.setAnchorPoint(0, 0.5f);
		labelPrincesses.setPosition(princess.position.x
				+ princess.contentSize().width + 5, Util.height * 0.3f);
		// Screens narrower than 480 units shrink the counter to 80% in mode 0 only.
		if(Game.gameMode==0 && Util.width <480) {
			labelPrincesses.setScale(0.8f);
		}

		// Points label
		CCLabelAtlas labelPoints = CCLabelAtlas.labelWithString(
				CCLabelAtlas.class,
				Integer.toString(GameScene.getInstance().getLevelPoints()),
				"hud_font_blue.png", 24, 32, '.');
		// Anchored at its right edge, so the points end at 85% of the width however many digits
		// they have.
		labelPoints.setAnchorPoint(1, 0.5f);
		labelPoints.setPosition(Util.width * 0.85f,
				Util.height * 0.3f);
		// Logs the screen width as both tag and message.
		Log.i("" + Util.width, "" + Util.width);
		if(Game.gameMode==0 && Util.width <480) {
			labelPoints.setScale(0.8f);
		}
		
		// The default menu holds only the exit button; every known screen id replaces it below.
		CCMenu menu = CCMenu.menuWithItems(CCMenu.class, buttonExit);

		switch (screen) {
		case SCREEN_LEVEL_WON:
		case SCREEN_ALREADY_FINISHED_LEVEL_LOST:
			addChild(labelLevel, Z_VALUE_MENU);
			addChild(princess, Z_VALUE_MENU);
			addChild(labelPrincesses, Z_VALUE_MENU);
			addChild(labelPoints, Z_VALUE_MENU);
			// Won and already-finished screens: exit at top-left, repeat at bottom-left and
			// forward at bottom-right. Each anchor puts the button's corner flush with its screen
			// corner.
			buttonExit.setAnchorPoint(0, 1);
			buttonExit.setPosition(0, Util.height);
			buttonRepeat.setAnchorPoint(0, 0);
			buttonRepeat.setPosition(0, 0);
			buttonForward.setAnchorPoint(1, 0);
			buttonForward.setPosition(Util.width, 0);
			menu = CCMenu.menuWithItems(CCMenu.class, buttonExit,
					buttonForward, buttonRepeat);
			break;
		case SCREEN_LEVEL_LOST:
			addChild(labelLevel, Z_VALUE_MENU);
			addChild(princess, Z_VALUE_MENU);
			addChild(labelPrincesses, Z_VALUE_MENU);
			addChild(labelPoints, Z_VALUE_MENU);
			// A plain loss gets no forward button: exit at bottom-left and repeat at bottom-right.
			buttonExit.setAnchorPoint(0, 0);
			buttonExit.setPosition(0, 0);
			buttonRepeat.setAnchorPoint(1, 0);
			buttonRepeat.setPosition(Util.width, 0);
			menu = CCMenu.menuWithItems(CCMenu.class, buttonExit,
					buttonRepeat);
			break;

		case SCREEN_CARNAGEMODE:
			// Carnage screen: mode logo at the top, the leaderboard button when it exists, and the
			// round's points enlarged to 1.5 in the middle.
			CCSprite carnageSign = CCSprite.spriteWithSpriteFrameName("gamemode_logo_carnage.png");
			carnageSign.setScale(1.4f);
			carnageSign.setAnchorPoint(.5f, .5f);
			carnageSign.setPosition(Util.width / 2, Util.height * 0.9f);
			addChild(carnageSign, Z_VALUE_MENU);
			
			if(MainActivity.hasOpenFeint) {
				addChild(openFeintButton, Z_VALUE_MENU);
			}
						
			labelPoints.setScale(1.5f);
			labelPoints.setAnchorPoint(0.5f, 0.5f);
			labelPoints.setPosition(Util.width / 2, Util.height * 0.52f);
			addChild(labelPoints, Z_VALUE_MENU);
			
			int points = GameScene.getInstance().getLevelPoints();
			
			// Compared before saveCarnageModeHighscore below, so this sees the old best. A new
			// best shows a pulsing label in the middle and moves the points down to 32% of the
			// height; otherwise a caption and the old best are shown.
			if (points > Savegame.getCarnageModeHighscore()) {
				final String newHighscore = ResHandler.getString(R.string.T_GAME_NEW_HIGHSCORE);
				CCLabelTTF labelNewHighscore = LabelTTF.labelWithString(newHighscore, Util.width, Align.CENTER,
						"Fonts/Chewy.ttf", 55, new ccColor3B(3, 0, 100));
				labelNewHighscore.setColor(29, 167, 254);
				labelNewHighscore.setAnchorPoint(0.5f, 0.5f);
				labelNewHighscore.setPosition(Util.width / 2,
						Util.height * 0.55f);
				labelNewHighscore.setOpacity(200);
				// Both loops have a 1.6 s period, so the label reaches full size just as it
				// finishes fading in.
				CCAction repScale = CCRepeatForever
						.actionWithAction(CCRepeatForever.class,
								CCSequence.actions(
										CCScaleTo.actionWithDuration(
												CCScaleTo.class, 0.8f, 1f),
										CCScaleTo.actionWithDuration(
												CCScaleTo.class, 0.8f, 0.95f)));
				CCAction repFade = CCRepeatForever.actionWithAction(
						CCRepeatForever.class,
						CCSequence.actions(
								CCFadeIn.actionWithDuration(CCFadeIn.class, 0.8f),
								CCFadeOut.actionWithDuration(CCFadeOut.class, 0.8f)));
				labelNewHighscore.runAction(repScale);
				labelNewHighscore.runAction(repFade);
				addChild(labelNewHighscore, Z_VALUE_MENU);
				labelPoints.setPosition(Util.width / 2, Util.height * 0.32f);
			} else {
				final String highscore = ResHandler.getString("T_CARNAGE_TRANSITION_HIGHSCORE");
				CCLabelTTF labelhighscore = LabelTTF.labelWithString(highscore, Util.width, Align.CENTER,
						"Fonts/Chewy.ttf", 30, Game.FONT_COLOR_BLUE);
				labelhighscore.setAnchorPoint(0, 0.5f);
				CCLabelAtlas currentHighscore = CCLabelAtlas.labelWithString(CCLabelAtlas.class, Integer.toString(Savegame.getCarnageModeHighscore()),
						"hud_font_blue.png", 24, 32, '.');
				currentHighscore.setAnchorPoint(0, 0.5f);
				// Centres the caption and the number as one line. On a 480-wide screen with a
				// 200-wide caption and a 72-wide number, posX = (480 - 200 - 72) / 2 = 104, and
				// the number starts where the caption ends.
				float posX = (Util.width-labelhighscore.contentSize().width-currentHighscore.contentSize().width)/2.f;
				labelhighscore.setPosition(posX, Util.height * 0.3f);
				addChild(labelhighscore, Z_VALUE_MENU);
				currentHighscore.setPosition(labelhighscore.position.x+labelhighscore.contentSize().width, labelhighscore.position.y);
				addChild(currentHighscore, Z_VALUE_MENU);
			}

			buttonExit.setAnchorPoint(0, 0);
			buttonExit.setPosition(0, 0);
			buttonRepeat.setAnchorPoint(1, 0);
			buttonRepeat.setPosition(Util.width, 0);
			menu = CCMenu.menuWithItems(CCMenu.class, buttonExit,
					buttonRepeat);
			// The score is passed for every carnage round; the comparison above is the only check
			// in this class.
			Savegame.saveCarnageModeHighscore(
					GameScene.getInstance().getLevelPoints(), false);
			
			break;

		}
		// Items are placed relative to the menu, so putting the menu at the origin makes their
		// positions above screen coordinates.
		menu.setPosition(0, 0);
		addChild(menu, Z_VALUE_MENU);
	}

	/**
	 * Every forward click makes a regular rate-me request. After the final level it leads to the
	 * main menu; otherwise the overlay is popped and Game.startNextLevel takes over. The game
	 * scene is cleaned up only in mode 0.
	 */
	public void onClickForward() {
		Sound.startSound(Sound.button_click);
		onSuggestRateMe(false);
		if (Game.currentLevel == LevelSelectionScene.MAXIMAL_NUMBER_OF_LEVELS) {
			MenuScene newMenuScene = MenuScene
					.node(MenuScene.class);
			// The menu is created first. popScene exposes the game scene, which is cleaned up, and
			// replaceScene then swaps it for the menu.
			CCDirector.sharedDirector().popScene();
			GameScene.getInstance().cleanup();
			CCDirector.sharedDirector().replaceScene(newMenuScene);
			newMenuScene.skipIntro();
		} else {
			CCDirector.sharedDirector().popScene();
			if (Game.gameMode == 0) {
				GameScene.getInstance().cleanup();
			}
			Game.startNextLevel();
		}
	}

	public void onClickExit() {
		Sound.startSound(Sound.button_click);
		// Stops drawing the game scene before it is cleaned up, and shows the ad close button that
		// init hid.
		visitGameScene = false;
		MainActivity.instance.showXButtonOnAd();
		
		switch (Game.gameMode) {
		case 0:
			CCDirector.sharedDirector().popScene();
			GameScene.getInstance().cleanup();
			LevelSelectionScene.showLevelSelectionScene();
			break;
		case 1:
			MenuScene newMenuScene = MenuScene.node(MenuScene.class);
			CCDirector.sharedDirector().popScene();
			GameScene.getInstance().cleanup();
			CCDirector.sharedDirector().replaceScene(newMenuScene);
			newMenuScene.skipIntro();
			break;
		}
	}

	public void onClickRepeat() {
		// Pops the overlay and cleans up the game scene before the click sound and the restart.
		// Mode 1 also makes a regular rate-me request before starting a new carnage round.
		CCDirector.sharedDirector().popScene();
		GameScene.getInstance().cleanup();

		Sound.startSound(Sound.button_click);

		switch (Game.gameMode) {
		case 0:
			Game.restartLevel();
			break;
		case 1:
			onSuggestRateMe(false);
			Game.onStartCarnageMode();
			break;
		}
	}

	@Override
	public void onExit() {
		// Writes the Savegame changes made in init and createMenuElements when the scene leaves,
		// then removes the touch delegate added in onEnter so the popped scene no longer gets
		// touches.
		Savegame.writeToFile();
		super.onExit();

		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
	}

	// *************************************************************************************************
	// Callback: animate stars
	// *************************************************************************************************
	public void firstStarNew() {
		// Sets the slot to the same values createStars used before the filled star is animated
		// there.
		pStar1.set(Util.width * 0.25f, Util.height * 0.6f);
		runStarAnimation(pStar1, 1);
	}

	public void secondStarNew() {
		pStar2.set(Util.width * 0.5f, Util.height * 0.55f);
		runStarAnimation(pStar2, 2);
	}

	public void thirdStarNew() {
		pStar3.set(Util.width * 0.75f, Util.height * 0.6f);
		runStarAnimation(pStar3, 3);
	}

	/**
	 * Preference key, in the activity's private preferences, written true by setRateMeShown.
	 */
	public static final String P_FORCED_RATEME = "FinishedFirstLevelRated";

	private void setRateMeShown() {
		// remember that the user has seen the forced rate me dialog before
		mHasShownRateMe = true;
		// commit writes the flag synchronously, before the method returns.
		SharedPreferences prefs = MainActivity.instance
				.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(P_FORCED_RATEME, true);
		edit.commit();
	}

	/**
	 * Show the Rate Me dialog to suggest the user to rate the game
	 * 
	 * @param forcedRateMe
	 *            true if the forced notification should be requested,
	 *            false for a regular notification request
	 */
	public void onSuggestRateMe(boolean forcedRateMe) {
		// A forced request is made at most once per scene instance: the first forced call marks it
		// shown and asks for the forced notification. Later forced calls, and every regular call,
		// use requestNotification, and its true result marks it shown the first time. Every call
		// in this class passes false.
		if (forcedRateMe && mHasShownRateMe == false) {
			setRateMeShown();
			MoreGames.Notifications.requestForcedNotification(
					MainActivity.instance, Notification.class);
		} else {
			boolean shown = MoreGames.Notifications
					.requestNotification(MainActivity.instance);
			if (shown && mHasShownRateMe == false) {
				setRateMeShown();
			}
		}
	}
	
	// Open Feint
	private void handleTouchEvents(UITouch event, int change) {
		// locationInView gives view coordinates with y growing down; convertToGL turns them into
		// the scene's upward y before the hit test.
		CGPoint touchPointFlipped = event.locationInView();
		CGPoint touchPoint = CCDirector.sharedDirector().convertToGL(
				touchPointFlipped);

		// Enlarge the button when is pressed
		if (MainActivity.hasOpenFeint && 1 == Game.gameMode) {
			openFeintButton.setScale(1.0f);
			if (Util.isPointInRect(openFeintButton, touchPoint)) {
				openFeintButton.setScale(1.2f);
				if(!Util.isPointInRect(openFeintButton, touchPoint)) {
					// We are outside the button
					change = GameScene.TOUCH_EVENT_CANCELLED;
				}
				
				if(change == GameScene.TOUCH_EVENT_ENDED) {
					this.schedule("setScaleToOne", 0.1f);
					Sound.startSound(Sound.button_click);
					MainActivity.instance.sendCarnageScore(Savegame.getCarnageModeHighscore());
					MainActivity.instance.sendCandyScore(Savegame.getHighscore());
					Dashboard.openLeaderboard(MainActivity.instance.leaderboardIdCarnage);
					MainActivity.instance.tracker.trackEvent("menuButtons", "openFeint", "clicked", 0);
				}
			}
		}

	}
	
	@Override
	public boolean ccTouchBegan(UITouch event) {
		handleTouchEvents(event, GameScene.TOUCH_EVENT_BEGAN);
		// Returning true claims the touch, which the dispatcher needs before it sends the moved,
		// ended and cancelled events to this scene.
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
	
	@Override
	public void onEnter() {
		super.onEnter();
		// Priority 1, with the touch swallowed once claimed; onExit removes this registration.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 1, true);
	}

	// Scheduled after a click on the OpenFeint button to reset its scale
	public void setScaleToOne(float dt) {
		// Restores the normal size after a leaderboard click, then unschedules itself so it runs
		// only once.
		if (MainActivity.hasOpenFeint)
			openFeintButton.setScale(1.0f);
		this.unschedule("setScaleToOne");
	}
	
}
