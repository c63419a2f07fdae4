/*
 * Builds two columns of spinning grinder wheels at the right of the screen over an animated blood
 * background, and stains single wheels with blood as the player touches them. createMeatGrinder
 * must run before any touch handling, since it fills meatGrinderArray and bloodCounter, which
 * addBlood indexes. handleTouchOnMeatGrinder hit-tests the touch against Map's static size and the
 * scene's scroll offset. It then turns the touch height into wheel rows through
 * addBloodToMeatGrinder and records the touch in GameScene's static flags.
 */
package com.hg.candycarnage.map;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCRotateBy;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.candycarnage.scenes.GameScene;
import com.hg.candycarnage.util.Util;

import java.util.ArrayList;

public class MeatGrinder extends CCNode{

	
	
	/**
	 * Amount of meat grinder axles
	 */
	public static final int MEATGRINDER_AXLES = 2;
	
    /**
     * Horizontal spacing between axle columns; Map derives its widths from this value and
     * MEATGRINDER_AXLES.
     */
    public static final float MEATGRINDER_AXLE_DISTANCE = 95F;
    /**
     * Counts initialized grinders that have not yet been finalized, the same way Map.instances
     * does.
     */
    public static int instances = 0;
	
	/**
	 * Position that defines the start of the meat grinder.
	 */
	public final float MEATGRINDER_X = Util.width - MEATGRINDER_AXLE_DISTANCE;
		
	/**
	 * Y position of the first axle
	 */
	public final int MEATGRINDER_Y = -20;
	
	/**
	 * Offset between meat grinder axles on y axis
	 */
	public final int MEATGRINDER_OFFSET_Y = 25; 
	
	/**
	 * Offset of the meat grinder axle back relative to the parent axle
	 */
	private final int MEATGRINDER_BACK_OFFSET_Y = (int) (MEATGRINDER_OFFSET_Y * 0.6f); 
	
	/**
	 * With the offset of 25, the back offset is (int)(15.0) = 15, so this comes to -15 / 3 = -5.
	 */
	private final int BLOOD_WAVES_OFFSET_Y = - MEATGRINDER_BACK_OFFSET_Y / 3; 
	
	
	
	/**
	 * Blood level per wheel, indexed [axle][row] over 8 rows; 0 means clean, and addBlood raises
	 * it up to 3.
	 */
	private int[][] bloodCounter = new int[MEATGRINDER_AXLES][8];
	
	
	// Holds all meat grinding axles
	private CCSprite meatGrinderArray[][] = new CCSprite[MEATGRINDER_AXLES][8];


	@Override
	protected void finalize() throws Throwable {
		instances--;
		super.finalize();
	}
	
	
	@Override
	public void init() {
		super.init();
		instances++;
	}
	
	
	public void createMeatGrinder(CCNode parentNode) {
		

		
		
		// Axles are built from the last to the first, and rows from 7 down to 0.
		for (int x = MEATGRINDER_AXLES - 1; x >= 0; x--) {
			

			// create the meat grinder axles backwards to gain proper z order
			for (int i = 7; i >= 0; i--) {
		   
				CCSprite sawBlock = CCSprite.spriteWithFile("test.png");
			    CCSprite back = CCSprite.spriteWithSpriteFrameName("meatgrinder_wheel_back.png");
			    CCSprite front = CCSprite.spriteWithSpriteFrameName("meatgrinder_wheel_front.png");
			    
			    CCSprite temporaryMeatGrinderPart = new CCSprite();
			    temporaryMeatGrinderPart.init();
			    
			    
			    // tag each saw block by axle and position
			    sawBlock.setTag(x*10 + i + 1);
			    
			    
			    // rotate meatgrinder axle forwards or backwards
				if (x % 2 == 1) { 
					// alternating turning back for every second axle
					
					float rand = (float) (Math.random() * 360);
				    // The middle layer first jumps to a random angle, then makes 3000 full turns
				    // over 6000 seconds, i.e. 180 degrees per second; odd axles turn the opposite
				    // way to even ones.
				    temporaryMeatGrinderPart = CCSprite.spriteWithSpriteFrameName("meatgrinder_wheel_middle.png");
				    temporaryMeatGrinderPart.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, 			
							CCSequence.actions(
		    					CCRotateBy.actionWithDuration(CCRotateBy.class, 0, rand),
			    					CCRotateBy.actionWithDuration(CCRotateBy.class, 6000, -3000 * 360) 
							)
				    ));					
					
	
				} else {
	
					float rand = (float) (Math.random() * 360);
				    temporaryMeatGrinderPart = CCSprite.spriteWithSpriteFrameName("meatgrinder_wheel_middle.png");
				    temporaryMeatGrinderPart.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, 			
							CCSequence.actions(
		    					CCRotateBy.actionWithDuration(CCRotateBy.class, 0, rand),
			    					CCRotateBy.actionWithDuration(CCRotateBy.class, 6000, 3000 * 360) 
							)
				    ));			
				}
				
				
				// Only the middle layer is kept, since addBlood swaps its frame, and every wheel
				// starts clean.
				meatGrinderArray[x][i] = temporaryMeatGrinderPart;
				bloodCounter[x][i] = 0;
				
				// The wheel at axle x, row i is centered at MEATGRINDER_X + 95x and 25i - 20, so
				// rows run from y -20 up to 155.
				back.setPosition(MEATGRINDER_X + MEATGRINDER_AXLE_DISTANCE*x, i * MEATGRINDER_OFFSET_Y + MEATGRINDER_Y);
				front.setPosition(MEATGRINDER_X + MEATGRINDER_AXLE_DISTANCE*x, i * MEATGRINDER_OFFSET_Y + MEATGRINDER_Y);
				meatGrinderArray[x][i].setPosition(MEATGRINDER_X + MEATGRINDER_AXLE_DISTANCE*x, i * MEATGRINDER_OFFSET_Y + MEATGRINDER_Y);
				
				// The back, middle and front layers all go into the container at z -1 in that
				// order.
				sawBlock.addChild(back, -1);
				sawBlock.addChild(meatGrinderArray[x][i], -1);
				sawBlock.addChild(front, -1);

				// Wheels are added at Map.Z_VALUE_MEATGRINDER, above the blood background that is
				// added at Map.Z_VALUE_MEATGRINDER_BG.
				parentNode.addChild(sawBlock, Map.Z_VALUE_MEATGRINDER);
		    
	
			}
			
		}
		
		// add bloody wave effect
		createMeatGrinderBg(parentNode);

	}
	

	/**
	 * Builds one blood column per gap between axles, so with 2 axles there is a single column
	 * centered 47.5, half the axle spacing, to the right of MEATGRINDER_X.
	 */
	private void createMeatGrinderBg(CCNode parentNode) {
		
		CCNode bloodWaves = CCNode.node(CCNode.class);
		bloodWaves.setPosition(0,0);			
		

    	ArrayList<CCSpriteFrame> animFrames1 = new ArrayList<CCSpriteFrame>();
    	ArrayList<CCSpriteFrame> animFrames2 = new ArrayList<CCSpriteFrame>();
    	 
 		CCSpriteFrame frame0 = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("meatgrinder_blood_0.png");
 		CCSpriteFrame frame1 = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("meatgrinder_blood_1.png");
 		CCSpriteFrame frame2 = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("meatgrinder_blood_2.png");
 		CCSpriteFrame frame3 = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("meatgrinder_blood_3.png");
 		 
 		animFrames1.add(frame0); 
 		animFrames1.add(frame1);
 		animFrames1.add(frame2);
 		animFrames1.add(frame3);

 		
 		// The same four frames rotated to start at frame 2, used for the extra animation on even
 		// rows.
 		animFrames2.add(frame2); 
 		animFrames2.add(frame3);
 		animFrames2.add(frame0);
 		animFrames2.add(frame1);
 		
 		final int wavesY = 5;
 		int wavesDiffY = 40;

 		
 		// The backing sprite sits at 145 + 15 = 160. The five waves are stacked 40 apart downward
 		// and shifted by -5, landing at y 140, 100, 60, 20 and -20.
 		float startY = 145.0f;
 		
		for (int x = 0; x < MEATGRINDER_AXLES - 1; x++) {
			float posX = MEATGRINDER_X + 47.5f + x * MEATGRINDER_AXLE_DISTANCE;
			
			CCSprite meatgrinderBack = CCSprite.spriteWithSpriteFrameName("meatgrinder_back.png");
			meatgrinderBack.setPosition(posX, MEATGRINDER_BACK_OFFSET_Y + startY);
			bloodWaves.addChild(meatgrinderBack);			
	 		
			for (int y = 0; y < wavesY; y++) {
				
		    	CCSprite wave = CCSprite.node(CCSprite.class);
		    	
		 		// Each wave cycles its four frames every 0.6 seconds, forever.
		 		CCAnimation anim = CCAnimation.animationWithFrames(CCAnimation.class, animFrames1);
		 		wave.runAction(
		 				   CCRepeatForever.actionWithAction(CCRepeatForever.class,
		 				      CCAnimate.actionWithDuration(CCAnimate.class, 0.6f, anim, false)
		 				   )
		 				);	 		
		 		
		 		float posY = startY - y * wavesDiffY;
		 		
				wave.setPosition(posX, posY + BLOOD_WAVES_OFFSET_Y);
				
				// Rows 0, 2 and 4 also run the rotated sequence alongside the first one.
				if(y % 2 == 0) {
					wave.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class,
			 				      CCAnimate.actionWithDuration(CCAnimate.class, 0.6f, CCAnimation.animationWithFrames(CCAnimation.class, animFrames2), false)
			 				   )
					);					
				}
				bloodWaves.addChild(wave);
				
			}


		}		

		parentNode.addChild(bloodWaves, Map.Z_VALUE_MEATGRINDER_BG);
	}
	
	/**
	 * Maps a touch height to grinder rows in 25-wide bands between 75 and 250 and adds blood to
	 * three or four rows around the band, one of them twice. For example, y = 130 falls in the
	 * band below 150 and hits rows 2, 3, 3 and 4. Anything below 75, including negative values,
	 * counts as the lowest band, and 250 or more adds nothing.
	 */
	public void addBloodToMeatGrinder(float y) {

		if (y < 75) {
			addBlood(0);
			addBlood(0);				
			addBlood(1);
		} else if (y < 100) {
			addBlood(0); 
			addBlood(1);
			addBlood(1); 
			addBlood(2); 				
		} else if (y < 125) {
			addBlood(1);
			addBlood(2); 
			addBlood(2);
			addBlood(3);
		} else if (y < 150) {
			addBlood(2);
			addBlood(3); 
			addBlood(3); 
			addBlood(4); 
		} else if (y < 175) {
			addBlood(3);
			addBlood(4); 
			addBlood(4);
			addBlood(5);
		} else if (y < 200) {
			addBlood(4);
			addBlood(5); 
			addBlood(5); 
			addBlood(6); 
		} else if (y < 225) {
			addBlood(5);
			addBlood(6); 
			addBlood(6);
			addBlood(7);
		} else if (y < 250) {
			addBlood(6);
			addBlood(7);
			addBlood(7); 
		}		
		
	}
	
	/**
	 * Picks axle 0 or 1 with even odds and steps that wheel's middle layer through three bloody
	 * frames, one per call; once the counter reaches 3, further calls change nothing. A row listed
	 * twice in one touch can therefore stain two wheels, or one wheel twice.
	 */
	private void addBlood(int y) {
		
		int x;
		if (Math.random() > 0.5) {
			x = 0;
		} else {
			x = 1;
		}
		
		switch (bloodCounter[x][y]) {
		case 0:
			meatGrinderArray[x][y].setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("meatgrinder_wheel_middle_bloody_1.png"));
			bloodCounter[x][y]++;
			break;
			
		case 1:
			meatGrinderArray[x][y].setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("meatgrinder_wheel_middle_bloody_2.png"));
			bloodCounter[x][y]++;
			break; 

		case 2:
			meatGrinderArray[x][y].setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("meatgrinder_wheel_middle_bloody_3.png"));
			bloodCounter[x][y]++;
			break; 


		}		
	}
	
	public void sawJump() {
	}
	
	
	/**
	 * @param evt  absolut position of click or touch event 
	 */
	public void handleTouchOnMeatGrinder(CGGeometry.CGPoint evt) {
		
		// A hit sets the touch flag and its time. A miss clears the flag only when more than 1500
		// ms have passed since the last hit, so the flag stays on for at least that long and is
		// never cleared here without a later miss.
		if(isPointOnMeatGrinder(evt)) {
			addBloodToMeatGrinder(evt.y);
			Util.vibrate(50);
			GameScene.touchedMeatgrinder = true;
			GameScene.touchedMeatgrinderAt = System.currentTimeMillis();
		}  else {
			if (System.currentTimeMillis() - GameScene.touchedMeatgrinderAt > 1500f) {
				GameScene.touchedMeatgrinder = false;
			}
		}
		
	}
	
	
	/**
	 * The hit band starts at Map.mapWidth plus the scene's horizontal offset, is one axle spacing
	 * wide, and reaches from any lower y up to mapHeight. For example, on a 480-wide screen with
	 * zero offset after Map.init, x runs from 395 to 490; before Map.init the band starts at the
	 * screen width.
	 */
	public boolean isPointOnMeatGrinder(CGGeometry.CGPoint p) {
		return (p.x >= Map.mapWidth + GameScene.mapCurrentOffsetX && p.x <= Map.mapWidth + GameScene.mapCurrentOffsetX + MEATGRINDER_AXLE_DISTANCE && p.y <= Map.mapHeight);
	}
	
}
