/*
 * Builds one randomly dressed butcher from layered sprites and drives it across the map, jumping
 * it into the meat grinder or, after it is tapped, into a fast punishment run. initSprites picks
 * arms, body, face, hair and hat from random draws and starts looping sway actions on the parts.
 * Each frame, update checks the x position against the grinder edge, the far side and the screen
 * edge, and moves the butcher only while no jump is running. A tap goes through onTouch to
 * punishmentForTappingButcher, which schedules shockwaveAndSound and then the two timed shockwave
 * frame steps.
 */
package com.hg.candycarnage.objects;

import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInstant.CCHide;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCJumpBy;
import com.hg.android.cocos2d.CCActionInterval.CCRotateTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.candycarnage.Game;
import com.hg.candycarnage.map.Map;
import com.hg.candycarnage.scenes.GameScene;
import com.hg.candycarnage.sound.Sound;
import com.hg.candycarnage.util.Util;

import java.util.ArrayList;

public class Butcher extends GameObject {
// ----------------------------------------------------------
// constants, enums
// ----------------------------------------------------------
	private final static int Z_ORDER_BACK_HAIR = 10;
	/**
	 * Arms and body are direct children of the butcher, so the body (20) is drawn under both arms
	 * (30, 31) and the head (40). Face, hair and hat are added to the head, so their orders rank
	 * only among the head's children, with back hair (10) behind the face (45).
	 */
	private final static int Z_ORDER_BODY = 20;
	private final static int Z_ORDER_LEFT_ARM = 30;
	private final static int Z_ORDER_RIGHT_ARM = 31;
	private final static int Z_ORDER_HEAD = 40;
	private final static int Z_ORDER_FACE = 45;
	private final static int Z_ORDER_HAIR = 50;
	private final static int Z_ORDER_HAT = 100;

// ----------------------------------------------------------
// global variables
// ----------------------------------------------------------
	private CCSprite shockwave;
	/**
	 * Raised in the constructor and lowered only in finalize, so it counts butchers until the
	 * garbage collector finalizes them, not just those still on screen.
	 */
	public static int instances = 0;
	/**
	 * Compared with a draw of 0 to 99, so values 0 to 4 give a stealth butcher, and only above
	 * level 5.
	 */
	private int percentOfStealthButcher = 5; //in percent
	boolean isStealth = false;
	int counter = 0;
	private boolean isJumping = false;
	private boolean reachedMeatGrinder = false;
	private boolean reachedFarSide = false;
	private final int EXISTING_BUTCHER_ARMS = 3;
	private final int EXISTING_BUTCHER_BODIES = 3;
	private final int EXISTING_BUTCHER_FACEES = 6;	//0 - 5
	private final int EXISTING_BUTCHER_HAIR = 2;
	
// ----------------------------------------------------------
// constructors / inits
// ----------------------------------------------------------
	public Butcher() {
		// Keeps the live count in step with finalize below.
		Butcher.instances++;
		isActive = true;
		initSprites();
	}
	
	@Override
	protected void finalize() throws Throwable {
		Butcher.instances--;
		super.finalize();
	}
	
	/**
	 * The node's own frame is the shadow, and every visible part is a child sprite. The random
	 * draws happen in a fixed order, so adding or removing one changes all later choices for the
	 * same seed.
	 */
	private void initSprites() {
		//Achtung - Random für Butcher
		int randStealth = Util.rand.nextInt(100);
		
		//1. Schatten
		initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("butcher_shadow.png"));
		
		//2. Arm
		CCSprite arm2;
		int randArm = Util.rand.nextInt(EXISTING_BUTCHER_ARMS) + 1;
		CCSprite arm1 = CCSprite.spriteWithSpriteFrameName("butcher_arm_"+randArm + "_left.png");
		
		// Stealth butchers show the left arm twice, with the copy mirrored by scaleX -1, and
		// variant 3 is capped to 2. So the variant-3 branch further down can only run for a normal
		// butcher.
		if (randStealth < percentOfStealthButcher && Game.currentLevel > 5) {
			if (randArm >=3) {
				randArm =2;
			}
			arm1 = CCSprite.spriteWithSpriteFrameName("butcher_arm_"+randArm + "_left.png");
			arm2 = CCSprite.spriteWithSpriteFrameName("butcher_arm_"+randArm + "_left.png");
			arm2.setScaleX(-1);
			
			addRotation(arm1, false);
			addRotation(arm2, false);
		} else {
			arm2 = CCSprite.spriteWithSpriteFrameName("butcher_arm_"+randArm + "_right.png");
			// A normal butcher's right arm gets no body sway here, because it receives a weapon
			// swing below.
			addRotation(arm1, false);
		}
		
		
		//Arm 3: versetzt ansetzen und eigene Waffenrotation
		if (randArm == 3) {
			// Variant 3 arms sit 18 pixels further out and 8 higher, and they swing 35 degrees in
			// opposite directions.
			arm2.setPosition(arm2.position.x+18, arm2.position.y+8);
			arm1.setPosition(arm1.position.x-18, arm1.position.y+8);
			
			addWeaponRotation(arm1, false);
			addWeaponRotation(arm2, true);
		}
		else if (!(randStealth < percentOfStealthButcher) || Game.currentLevel <= 5) {
			addWeaponRotation(arm2);
		}
		
		
		//3. Körper
		CCSprite body;
		boolean randBodyMirror = Util.rand.nextBoolean(); //Ob der Körper mirrored ist oder nicht
		// Both branches draw a body variant from 1 to 3. Only a false draw flips the sprite.
		if (randBodyMirror) {
			int randBody = Util.rand.nextInt(EXISTING_BUTCHER_BODIES) + 1;
			body = CCSprite.spriteWithSpriteFrameName("butcher_body_" + randBody + ".png");

			addRotation(body, false);
		} else {
			int randBody = Util.rand.nextInt(EXISTING_BUTCHER_BODIES) + 1;
			body = CCSprite.spriteWithSpriteFrameName("butcher_body_" + randBody + ".png");
			body.setScaleX(-1);

			addRotation(body, false);
		}
		
		//4. Kopf
		CCSprite head = CCSprite.spriteWithSpriteFrameName("butcher_head_1.png");
		// The head gets the slower 0.2 second sway, against 0.1 for the arms and body.
		head.setTag(89);
		addRotation(head, true);
		
		//5. Gesicht
		CCSprite face = createFaceAnimation();
		face.setPosition(face.position.x+45, face.position.y+53);
		
		CCSprite hair;
		CCSprite hair_back;
		// randStealth is 0 to 4 here, so randStealth%3 gives 0, 1, 2, 0, 1. Remainders 0 and 1
		// pick the front and back pair of variant 1 or 2. For example, 4 gives
		// "butcher_hair_fake_2_front.png". Remainder 2 picks the single variant 3 sprite.
		if (randStealth < percentOfStealthButcher && Game.currentLevel > 5) {
			isStealth = true;
			if (randStealth %3 <= 1) {
				//5.1 Haare (vorne)
				hair = CCSprite.spriteWithSpriteFrameName("butcher_hair_fake_"+( randStealth%3 + 1) + "_front.png");
				hair.setPosition(hair.position.x+45, hair.position.y+53);
				head.addChild(hair, Z_ORDER_HAIR);
				//5.2 Haare (hinten)
				hair_back = CCSprite.spriteWithSpriteFrameName("butcher_hair_fake_"+( randStealth%3 + 1) + "_back.png");
				hair_back.setPosition(hair_back.position.x+45, hair_back.position.y+53);
				head.addChild(hair_back, Z_ORDER_BACK_HAIR);
			}
			else {
				hair = CCSprite.spriteWithSpriteFrameName("butcher_hair_fake_"+( randStealth%3 + 1) +".png");
				hair.setPosition(hair.position.x+45, hair.position.y+53);
				head.addChild(hair, Z_ORDER_HAIR);
			}
		}
		
		addChild(arm1, Z_ORDER_LEFT_ARM);
		addChild(arm2, Z_ORDER_RIGHT_ARM);
		addChild(body, Z_ORDER_BODY);
		addChild(head, Z_ORDER_HEAD);
		// Places the butcher node itself using the head's position plus the same 45/53 offset that
		// the parts use.
		setPosition(head.position.x+45, head.position.y+53);
		
		//5.1 Haare (vorne)
		int randHairRand = Util.rand.nextInt(2) + 1;
		if (!isStealth && randHairRand == 1) {
			int randHair = Util.rand.nextInt(EXISTING_BUTCHER_HAIR) + 1;
			hair = CCSprite.spriteWithSpriteFrameName("butcher_hair_"+randHair + ".png");
			hair.setPosition(hair.position.x+45, hair.position.y+53);
			head.addChild(hair, Z_ORDER_HAIR);
		}
		
		//6. Gesicht
		head.addChild(face,Z_ORDER_FACE);
			
		//7. Hut
		if (!isStealth) {
			CCSprite hat;
			int randHat = Util.rand.nextInt(3) + 1;
			// A butcher without regular hair always gets the plain hat. With hair, a roll of 2
			// gives the mirrored hat and a roll of 3 gives no hat.
			if (randHat == 1 || randHairRand != 1) {
				hat = CCSprite.spriteWithSpriteFrameName("butcher_hat_1.png");
				hat.setPosition(hat.position.x+45, hat.position.y+53);
				head.addChild(hat, Z_ORDER_HAT);
			}
			else if (randHat == 2) {
				hat = CCSprite.spriteWithSpriteFrameName("butcher_hat_1.png");
				hat.setPosition(hat.position.x+45, hat.position.y+53);
				hat.setScaleX(-1);
				head.addChild(hat, Z_ORDER_HAT);
			}
		}
		
		
		//alle childs des Butchers verschieben
		ArrayList<CCNode> childList = this.children();
		CCNode child;
		// Only direct children move here: the arms, body and head. The head's own children were
		// already offset within the head.
		for (int i=0;i<childList.size();i++) {
			child = childList.get(i);
			child.setPosition(child.position.x+45, child.position.y+53);
		}
	}
	
// ----------------------------------------------------------
// operations, callbacks
// ----------------------------------------------------------	
	private void addRotation(CCSprite sprite, boolean isHead) {
		CCRotateTo actionRotateLeft = CCRotateTo.actionWithDuration(CCRotateTo.class, 0.2f, -6);
		CCRotateTo actionRotateRight = CCRotateTo.actionWithDuration(CCRotateTo.class, 0.2f, 6);
		CCRotateTo actionRotateMiddel = CCRotateTo.actionWithDuration(CCRotateTo.class, 0.2f, 0);
		
		CCSequence moveSequence;
		if (isHead) {
			moveSequence = CCSequence.actions(actionRotateLeft, actionRotateMiddel, actionRotateRight, actionRotateMiddel);
		} else {
			actionRotateLeft = CCRotateTo.actionWithDuration(CCRotateTo.class, 0.1f, -6);
			actionRotateRight = CCRotateTo.actionWithDuration(CCRotateTo.class, 0.1f, 6);
			actionRotateMiddel = CCRotateTo.actionWithDuration(CCRotateTo.class, 0.1f, 0);
			moveSequence = CCSequence.actions(actionRotateMiddel, actionRotateRight, actionRotateMiddel, actionRotateLeft);
		}
		
		CCRepeatForever action = CCRepeatForever.actionWithAction(CCRepeatForever.class, moveSequence);
		sprite.runAction(action);
	}
	
	/**
	 * Alternates between 0 and -35 degrees for the right arm and between 0 and 35 for the left,
	 * 0.4 seconds per loop. The arms therefore swing in mirror image.
	 */
	private void addWeaponRotation(CCSprite sprite, boolean rightArm) {
		
		CCRotateTo actionRotateLeft;
		CCRotateTo actionRotateRight;

		if (rightArm) {
			actionRotateLeft = CCRotateTo.actionWithDuration(CCRotateTo.class, 0.2f, -35);
			actionRotateRight = CCRotateTo.actionWithDuration(CCRotateTo.class, 0.2f, 0);
		} else {
			actionRotateLeft = CCRotateTo.actionWithDuration(CCRotateTo.class, 0.2f, 35);
			actionRotateRight = CCRotateTo.actionWithDuration(CCRotateTo.class, 0.2f, 0);
		}
		
		CCSequence moveSequence = CCSequence.actions(actionRotateRight, actionRotateLeft);
		CCRepeatForever action = CCRepeatForever.actionWithAction(CCRepeatForever.class, moveSequence);
		sprite.runAction(action);
	}
	
	/**
	 * Swings the weapon arm to -10, 0, 10 and 0 degrees in 0.1 second steps, a faster and smaller
	 * motion than the variant 3 swing.
	 */
	private void addWeaponRotation(CCSprite sprite) {
		CCRotateTo actionRotateLeft = CCRotateTo.actionWithDuration(CCRotateTo.class, 0.1f, -10);
		CCRotateTo actionRotateRight = CCRotateTo.actionWithDuration(CCRotateTo.class, 0.1f, 10);
		CCRotateTo actionRotateMiddel = CCRotateTo.actionWithDuration(CCRotateTo.class, 0.1f, 0);

		CCSequence moveSequence;
		moveSequence = CCSequence.actions(actionRotateLeft, actionRotateMiddel, actionRotateRight, actionRotateMiddel);
		
		CCRepeatForever action = CCRepeatForever.actionWithAction(CCRepeatForever.class, moveSequence);
		sprite.runAction(action);
	}

	/**
	 * Returns an empty sprite whose frames come only from the animation. It picks a face from 0 to
	 * 5 and shows its "_1" frame once, then its "_0" frame three or four times.
	 */
	private CCSprite createFaceAnimation() {
		
		ArrayList<CCSpriteFrame> animFrames = new ArrayList<CCSpriteFrame>();
		int randFace	= Util.rand.nextInt(EXISTING_BUTCHER_FACEES);
		CCSpriteFrame frame_1 = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("butcher_face_" + randFace + "_0.png");
		CCSpriteFrame frame_2 = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("butcher_face_" + randFace + "_1.png");
		

		animFrames.add(frame_2);
		int randFrameAmount = Util.rand.nextInt(2) + 3;
		
		for (int i = 0; i < randFrameAmount; i++) {
			animFrames.add(frame_1);
		}
		
		CCSprite sprite = CCSprite.node(CCSprite.class);

		CCAnimation animation = CCAnimation.animationWithFrames(CCAnimation.class, animFrames, 1.0f);
		
		// The whole frame list plays over 2 seconds, followed by a random pause of 0 to 1 second.
		// That pause keeps butchers spawned together from blinking in step.
		CCAnimate animate = CCAnimate.actionWithDuration( CCAnimate.class, 2f, animation, false);
		CCDelayTime delay = CCDelayTime.actionWithDuration(CCDelayTime.class, Util.rand.nextFloat());
		CCRepeatForever animationRepeatForever = CCRepeatForever.actionWithAction(CCRepeatForever.class, CCSequence.actions(animate, delay));

		sprite.runAction(animationRepeatForever);

		return sprite;
	
	}
	
	/**
	 * Turns the butcher untouchable and starts a single 0.8 second jump of 190 pixels right and 70
	 * high. The opacity change hides only the shadow frame, not the child parts.
	 */
	private void onReachedMeatGrinder() {
		reachedMeatGrinder = true;
		isTouchable = false;
		isJumping = true;
		haveToJump = false;
		moveType = GameObject.MoveType.LINEAR;
		
		runAction(CCJumpBy.actionWithDuration(CCJumpBy.class, 0.8f, 190, 0, 70, 1));
		setOpacity(0);
	}
	
// ----------------------------------------------------------
// events
// ----------------------------------------------------------
	@Override
	public void onTouch() {
		// punishmentForTappingButcher also requires isTouchable, so it must run before the flag is
		// cleared.
		if (isTouchable) {
			punishmentForTappingButcher();
			isTouchable = false;
			Sound.startRandomSound(Sound.soundpoolButcherLaugh);
			GameScene.getInstance().onPrincessDied();
		}
	}
	
// ----------------------------------------------------------
// game loop
// ----------------------------------------------------------
	@Override
	public void update(float dt) {
		super.update(dt);
		
		if (GameScene.getInstance().hasToUpdate) {


			if (startedMoving) {
				// A butcher in a punishment run (haveToJump true) skips the grinder jump.
				if (position.x > (Map.mapWidth - (this.contentSize().width / 3.0f))) {
					if (reachedMeatGrinder == false) {
						if (haveToJump == false) {
							onReachedMeatGrinder();
						}
					}
				}
				// The 190 matches the jump's horizontal distance. Once the butcher is past that
				// point it moves normally again.
				if (position.x > Map.mapWidth + GameScene.mapCurrentOffsetX + 190) {
					if (reachedFarSide == false) {
						reachedFarSide = true;
						isJumping = false;
					}
				}
				
				if (position.x > Util.width - GameScene.mapCurrentOffsetX + (this.contentSize().width / 2.0f)) {
					isActive = false;
					removeFromParentAndCleanup(true);
				}
				// Movement is paused while the jump action carries the butcher.
				if (reachedFarSide || !isJumping) {
					performMovement(dt);
				}	
			}	
		}
	}// update ende
	
	/**
	 * Refuses while any action runs on the node, such as the grinder jump. Otherwise it sends the
	 * butcher right at velocity 400, keeps it moving during pause, and fires the shockwave after
	 * 0.5 seconds.
	 */
	public void punishmentForTappingButcher() {

		if (numberOfRunningActions() < 1 && isTouchable) {
			moveType = MoveType.LINEAR;
			velocity = 400;
			bypassPauseMethod = true; //Butcher bewegt sich weiter obwohl der Screen pausiert
			haveToJump = true;
			stopMovementTime = 0.5f;
			stopMovementTimeSpend = 0;
			schedule("shockwaveAndSound", stopMovementTime);
		}
	}
	
	/**
	 * Unscheduling keeps this from repeating every 0.5 seconds. It shows the shadow again, tells
	 * the scene to move the grinder left, and adds the shockwave at z 3, behind every body part.
	 */
	public void shockwaveAndSound(float dt) {
		setOpacity(255);
		GameScene.getInstance().onMeatGrinderMoveToTheLeft();
		
		unschedule("shockwaveAndSound");
		
		CCSpriteFrame frame_1 = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("butcher_shockwave_0.png");
		shockwave = CCSprite.spriteWithSpriteFrame(frame_1);
		shockwave.setAnchorPoint(0.2f, 0.2f);
		addChild(shockwave, 3);
		
		Sound.startSound(Sound.butcher_jump);
		
		// Both timers start now, so frame two appears after 0.07 seconds and frame three after
		// 0.12 seconds.
		schedule("showShockwaveFrameTwo", 0.07f);
		schedule("showShockwaveFrameThree", 0.12f);
	}
	
	public void showShockwaveFrameTwo(float dt) {
		unschedule("showShockwaveFrameTwo");
		CCSpriteFrame frame_2 = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("butcher_shockwave_1.png");
		shockwave.setDisplayFrame(frame_2);
	}
	
	/**
	 * Frame three stays 0.05 seconds and is then hidden, but the shockwave sprite stays a child of
	 * the butcher.
	 */
	public void showShockwaveFrameThree(float dt) {
		unschedule("showShockwaveFrameThree");
		
		CCSpriteFrame frame_3 = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("butcher_shockwave_2.png");
		shockwave.setDisplayFrame(frame_3);	
		
		//hide shockwave
		CCDelayTime delay = CCDelayTime.actionWithDuration(CCDelayTime.class,0.05f);
		CCHide hide = CCHide.action(CCHide.class);
		CCSequence ss = CCSequence.actions(delay,hide);
		shockwave.runAction(ss);
	}
	
	/**
	 * The node's own frame is the shadow, so zero opacity hides only the shadow.
	 */
	public void hideShadow() {
		setOpacity(0);
	}
}
