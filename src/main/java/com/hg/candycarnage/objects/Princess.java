/*
 * Builds and drives one hostage sprite that moves along the map toward the meat grinder: a shadow
 * sprite carries randomly chosen back hair, body and head, and the head carries an animated face,
 * top hair and headdress. Each frame, update counts her once when she first shows on screen and
 * lifts her upward once freed. It also makes her untouchable near the map's right edge, and either
 * kills her past the grinder or advances her movement. A touch frees her, and a death reports to
 * GameScene, spawns splatter and plays a sound. Face swaps go through setHostageFace, which also
 * rebuilds the headdress.
 */
package com.hg.candycarnage.objects;

import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCRotateTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.candycarnage.effects.SplatterEffect;
import com.hg.candycarnage.map.Map;
import com.hg.candycarnage.scenes.GameScene;
import com.hg.candycarnage.sound.Sound;
import com.hg.candycarnage.util.Util;

import java.util.ArrayList;

public class Princess extends GameObject {

	// Definition of z-order
	private static final int Z_ORDER_HAIR_BACK = 10;
	private static final int Z_ORDER_BODY = 20;
	private static final int Z_ORDER_HEAD = 30;
	private static final int Z_ORDER_FACE = 40;
	private static final int Z_ORDER_HAIR_TOP = 80;
	private static final int Z_ORDER_HAIR_DRESS = 100;

	/**
	 * Numbers of art variants per part; initSprites draws an index from 1 to the count, so 3 hair
	 * variants give girl_hair_1 to girl_hair_3.
	 */
	public static final int EXISTING_GIRL_HAIR = 3;
	public static final int EXISTING_GIRL_BODIES = 4;
	public static final int EXISTING_GIRL_HAIRDRES = 4;
	
	/**
	 * Upward speed of a freed princess in points per second; at dt 0.016 she rises 5.6 points.
	 */
	public static final int PRINCESS_ASCENDING_VELOCITY = 350;
	/**
	 * Incremented in the constructor and decremented in finalize, so it counts instances not yet
	 * garbage-collected, including ones already removed from the scene.
	 */
	public static int instances = 0;

	public static final int SPLATTER_PER_PRINCESS = 12;
	public static final float SPLATTER_EFFECTS_DURATION = 1.5f;

	private CCSprite headdress;
	public CCSprite hostageHead;
	private CCSprite hairTop;
	public CCSprite hostageFace;
	
	private int randHair;
	private int randHeaddress;
	
	/**
	 * Set only when the random scared face is chosen; changeHappienesToHappy reads it to pick the
	 * green-eyed happy face.
	 */
	boolean hostageHasGreenEyes = false;
	/**
	 * Guards the shown counter so each princess adds to it once.
	 */
	private boolean wasCounted = false;

	int counter = 0;
	
	/**
	 * Once set, normal movement stops and touches are ignored while she drifts right and down.
	 */
	private boolean isOffMap = false;

	public Princess()
	{
		instances++;
		points = 1;
		initSprites();
	}

	@Override
	protected void finalize() throws Throwable
	{
		instances--;
		super.finalize();
	}
	
	@Override
	public void update(float dt)
	{
		super.update(dt);
		if(GameScene.getInstance().hasToUpdate && startedMoving)
		{
			// Counts her when her right half first crosses x = 0; for example, with width 80 at x
			// = -30, -30 + 40 = 10 > 0.
			if(!wasCounted && position.x + contentSize().width / 2f > 0f)
			{
				GameScene.getInstance().increaseCounterPrincessShown();
				wasCounted = true;
			}
			// freed princess is moving upwards
			if (isFreed) {
				setPosition(position.x, position.y + PRINCESS_ASCENDING_VELOCITY
						* dt);
				
				// Removed only after she has risen past the screen top by her full height, so she
				// leaves the view before the node goes away.
				if(position.y > Util.height + contentSize().height)
				{
					removeAllChildrenWithCleanup(true);
					removeFromParentAndCleanup(true);
				}
			}
			
			// Touches stop when 80% of her width is left before the map edge; with mapWidth 1000
			// and width 80, that is past x = 984.
			if(position.x > Map.mapWidth - contentSize().width * 0.2)
			{
				isTouchable = false;
			}
			
			if(position.x > Map.mapWidth)
			{
				isOffMap = true;
				// Drifts 200 points per second right and 250 down.
				setPosition(position.x + 200 * dt, position.y - 250 * dt);
			}
			
			// 95 is the width of the meat grinder
			if(position.x > GameScene.getInstance().meatgrinder.MEATGRINDER_X + 95f / 2f && isActive && !isFreed)
			{
				// Past the grinder's x plus half its 95-point width, an active, unfreed princess
				// is killed, splattered and removed, which ends her updates.
				died();
				SplatterEffect.splatterForPrincess(this);
				Sound.startRandomSound(Sound.soundpoolMeatgrinderSplatter);
				this.removeFromParentAndCleanup(true);
			}
			else if(!isOffMap && !isFreed)
			{
				// performMovement runs only while she is still on the map and not freed.
				performMovement(dt);
			}
		}
	}

	@Override
	public void onTouch()
	{
		// A touch frees her only if all four flags allow it, so a second tap after freeing does
		// nothing.
		if (isActive && !isOffMap && !isFreed && isTouchable)
		{
			freed();
		}
	}

	private void freed()
	{
		// stop moving..
		stopAllActions();
		// The face swap happens before isFreed is set.
		changeHappienesToHappy();
			
		// hide the node and stop the actions of its children
		setOpacity(0);
		// Stops the wobble of the direct children (back hair, body, head); the face is a child of
		// the head, so its animation keeps running.
		for (int i = 0; i < children().size(); i++)
		{
			children().get(i).stopAllActions();
		}

		isActive = false;
		isFreed = true;

		GameScene.getInstance().onPrincessFreed(this);
	}
	
	public void died() {
		// The isActive guard makes onPrincessDied fire at most once, even if both update and die()
		// reach this.
		if(isActive)
		{
			isActive = false;			
			stopAllActions();
			
			GameScene.getInstance().onPrincessDied();
		}
	}
	
	public void initSprites()
	{		
		// Shadow
		this.initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("girl_shadow.png"));
		
		randHair = Util.rand.nextInt(EXISTING_GIRL_HAIR) + 1;
		randHeaddress = Util.rand.nextInt(EXISTING_GIRL_HAIRDRES) + 1;
		
		//Back part of the hair
		CCSprite hairBackSide = CCSprite.spriteWithSpriteFrameName("girl_hair_" + randHair + "_back.png");
		// Every part gets the same (40, 53) offset, so the layers line up over the shadow frame.
		hairBackSide.setPosition(hairBackSide.position.x + 40f, hairBackSide.position.y + 53f);
		addRotation(hairBackSide, true);
		this.addChild(hairBackSide, Z_ORDER_HAIR_BACK);
		
		// Body
		int randBody = Util.rand.nextInt(EXISTING_GIRL_BODIES)+1;
		CCSprite body = CCSprite.spriteWithSpriteFrameName("girl_body_" + randBody + ".png");
		body.setPosition(body.position.x + 40f, body.position.y + 53f);
		addRotation(body, false);
		this.addChild(body, Z_ORDER_BODY);
		
		// Head
		hostageHead = CCSprite.spriteWithSpriteFrameName("girl_head_1.png");
		hostageHead.setPosition(hostageHead.position.x + 40f, hostageHead.position.y + 53f);
		addRotation(hostageHead, true);

		// Face
		hostageFace = createCryingGirlFaceAnimation();
		// nextInt(2) yields 0 or 1: 0 keeps a crying face, and 1 tosses again between the scared
		// face and its green-eyed form.
		int randFace = Util.rand.nextInt(2);
		switch (randFace) {
		case 0:
			hostageFace = createCryingGirlFaceAnimation();
			break;
		case 1:
			{
				randFace = Util.rand.nextInt(2);
				if(randFace == 1)
				{
					hostageHasGreenEyes  = false;
					hostageFace = setFaceAnimation("girl_face_scared.png", "girl_face_crying_1.png");
				}
				else
				{
					hostageHasGreenEyes = true;
					hostageFace = setFaceAnimation("girl_face_scared_green.png", "girl_face_crying_1.png");
				}
				break;
			}
		default:
			break;
		}
		
		hostageFace.setPosition(hostageFace.position.x + 40f, hostageFace.position.y + 53f);
		// Face, top hair and headdress are children of the head, so they wobble with it.
		hostageHead.addChild(hostageFace, Z_ORDER_FACE);
		
		// Hair
		hairTop = CCSprite.spriteWithSpriteFrameName("girl_hair_" + randHair + "_top.png");
		hairTop.setPosition(hairTop.position.x + 40f, hairTop.position.y + 53f);
		hostageHead.addChild(hairTop, Z_ORDER_HAIR_TOP);
		
		//Headdress
		headdress = CCSprite.spriteWithSpriteFrameName("girl_headdress_" + randHeaddress + ".png");
		headdress.setPosition(headdress.position.x + 40f, headdress.position.y + 53f);
		hostageHead.addChild(headdress, Z_ORDER_HAIR_DRESS);		
		
		// The head is added last, at Z_ORDER_HEAD, above the body.
		this.addChild(hostageHead, Z_ORDER_HEAD);
	}
	
	/**
	 * Each rotation step lasts 0.1 s, so one cycle takes 0.4 s; the head sequence starts at -6
	 * degrees while the body's starts at 0, so body and head tilt out of phase.
	 */
	private void addRotation(CCSprite sprite, boolean isHead)
	{
		CCRotateTo actionRotateLeft = CCRotateTo.actionWithDuration(CCRotateTo.class, 0.1f, -6f);
		CCRotateTo actionRotateRight = CCRotateTo.actionWithDuration(CCRotateTo.class, 0.1f, 6f);
		CCRotateTo actionRotateMiddle = CCRotateTo.actionWithDuration(CCRotateTo.class, 0.1f, 0f);
		
		CCSequence moveSequence;
		if(isHead)
		{
			moveSequence = CCSequence.actions(actionRotateLeft, actionRotateMiddle, actionRotateRight, actionRotateMiddle);
		}
		else
		{
			actionRotateLeft = CCRotateTo.actionWithDuration(CCRotateTo.class, 0.1f, -6f);
			actionRotateRight = CCRotateTo.actionWithDuration(CCRotateTo.class, 0.1f, 6f);
			actionRotateMiddle = CCRotateTo.actionWithDuration(CCRotateTo.class, 0.1f, 0f);
			moveSequence = CCSequence.actions(actionRotateMiddle, actionRotateRight, actionRotateMiddle, actionRotateLeft);
		}
		
		CCRepeatForever action = CCRepeatForever.actionWithAction(CCRepeatForever.class, moveSequence);
		sprite.runAction(action);
	}
	
	/**
	 * Loops crying frames 1 to 4 with a 0.1 s delay each, given a 0.4 s animate duration.
	 */
	private CCSprite createCryingGirlFaceAnimation() 
	{
		ArrayList<CCSpriteFrame> animFrames = new ArrayList<CCSpriteFrame>();
		
		for (int i = 1; i <= 4; i++) 
		{
			CCSpriteFrame frame = CCSpriteFrameCache
					.sharedSpriteFrameCache().spriteFrameByName("girl_face_crying_" + i
							+ ".png");
			animFrames.add(frame);
		}
		CCSprite faceAnimation = CCSprite.node(CCSprite.class);
		faceAnimation.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, CCAnimate.actionWithDuration(CCAnimate.class, 0.4f, CCAnimation
				.animationWithFrames(CCAnimation.class, animFrames, 0.1f), false)));
		return faceAnimation;
	}
	
	/**
	 * The frame list holds path2 once and then path1 six times, so path2 makes up one of every
	 * seven frames in the loop.
	 */
	public CCSprite setFaceAnimation(String path1, String path2) 
	{
		ArrayList<CCSpriteFrame> animFrames = new ArrayList<CCSpriteFrame>();

		CCSpriteFrame frame1 = CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName(path1);
		CCSpriteFrame frame2 = CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName(path2);
		animFrames.add(frame2);
		for (int i = 0; i < 6; i++) 
		{
			animFrames.add(frame1);
		}
		CCSprite faceAnimation = CCSprite.node(CCSprite.class);
		faceAnimation.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, CCAnimate.actionWithDuration(CCAnimate.class, 1f, CCAnimation
				.animationWithFrames(CCAnimation.class, animFrames, 1f), false)));

		return faceAnimation;
	}

	/**
	 * Each face change removes the old face with cleanup, builds a new one and hands it to
	 * setHostageFace for placement.
	 */
	public void changeHappienesToBad() 
	{
		hostageFace.removeFromParentAndCleanup(true);
		hostageFace = setFaceAnimation("girl_face_scared.png", "girl_face_crying_1.png");
		setHostageFace(hostageFace);
	}
	
	public void changeHappienesToHappy() 
	{
		if(hostageHasGreenEyes)
		{
			hostageFace.removeFromParentAndCleanup(true);
			hostageFace = setFaceAnimation("girl_face_happy_green.png", "girl_face_very-happy.png");
			setHostageFace(hostageFace);
		}
		else
		{
			hostageFace.removeFromParentAndCleanup(true);
			hostageFace = setFaceAnimation("girl_face_happy.png", "girl_face_very-happy.png");
			setHostageFace(hostageFace);
		}
	}
	
	public void changeHappienesToCrying() 
	{
		hostageFace.removeFromParentAndCleanup(true);
		hostageFace = createCryingGirlFaceAnimation();
		setHostageFace(hostageFace);
	}
	
	/**
	 * Adds the face at Z_ORDER_FACE, resets the top-hair frame and recreates the headdress at
	 * Z_ORDER_HAIR_DRESS, so the headdress stays above the new face. The (40, 53) offset is
	 * applied here, so callers must pass a face at its default position.
	 */
	private void setHostageFace(CCSprite face)
	{
		hostageHead.addChild(face, Z_ORDER_FACE);
		
		CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("girl_hair_"+randHair+"_top.png");
		hairTop.setDisplayFrame(frame);
		headdress.removeFromParentAndCleanup(true);
		headdress = CCSprite.spriteWithSpriteFrameName("girl_headdress_" + randHeaddress + ".png");
		headdress.setPosition(headdress.position.x + 40f, headdress.position.y + 53f);
		hostageHead.addChild(headdress, Z_ORDER_HAIR_DRESS);
		hostageFace.setPosition(hostageFace.position.x + 40f, hostageFace.position.y + 53f);
	}

	/**
	 * Same death sequence that update runs at the grinder, for callers outside the update loop.
	 */
	public void die()
	{
		died();
		SplatterEffect.splatterForPrincess(this);
		Sound.startRandomSound(Sound.soundpoolMeatgrinderSplatter);
		removeFromParentAndCleanup(true);
	}
}
