/*
 * Moves a cocos2d sprite along one of several scripted paths across the map, pausing and jumping
 * on request. setMoveType stores the pattern and reads its settings from a string-keyed map.
 * performMovement takes the elapsed time and hands it to one per-pattern method, which first asks
 * stopMovement whether to hold still and otherwise sets a new position. Positions are compared
 * with fractions of Map.mapWidth and Map.mapHeight after adding movementXOffset and
 * movementYOffset. setStartPosition records the baseline y that the circle, diagonal and wave
 * paths build on. setMovementOffset must come after setMoveType, because setMoveType clears the
 * offsets unless that pattern's "_block" flag is true.
 */
package com.hg.candycarnage.objects;

import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import com.hg.candycarnage.map.Map;
import com.hg.candycarnage.util.Util;

import java.util.HashMap;

/**
 * Generic Game Object which extends CCSprite and can move
 */
public abstract class GameObject extends CCSprite {
	
	/**
	 * performMovement does nothing for NONE and RANDOM_TYPE; setRandomMoveType replaces
	 * RANDOM_TYPE with a drawn value.
	 */
	public static enum MoveType {
		NONE, LINEAR, WAVE, DIAGONAL, PLATEAU, CIRCLE, RANDOM_TYPE, PYRAMID
	}
	
	/**
	 * Duration in seconds of the jump action that stopMovement starts.
	 */
	public final float timeForJump = 0.5f;
	/**
	 * XORed into the first pause test in stopMovement, which inverts it: with true, no pause
	 * happens at stopMovementPosition.
	 */
	public boolean bypassPauseMethod = false;
	/**
	 * One-shot request; the next stopMovement call plays the jump and clears it.
	 */
	public boolean haveToJump = false;
	public boolean isTouchable = true;
	public double timeSpend = 0f; // spent time
	protected MoveType moveType = MoveType.NONE;
	
	public abstract void onTouch();
	/**
	 * Each step advances x by velocity * delta, e.g. 300 * 0.02 = 6 pixels.
	 */
	public float velocity = 300f; // pixel/sec		
	public CCActionInterval.CCMoveTo actionMove;
	// moveTypeCircle progress and start height
	private float moveT = 0f;
	/**
	 * Baseline y from setStartPosition; the circle, diagonal and wave paths offset from it.
	 */
	private float startY = 0f;
	// movement offsets for all move types
	private float movementXOffset = 0f;
	/**
	 * Added to the current position before it is compared with map-fraction thresholds, so an
	 * object can act as if it were further along its path.
	 */
	private float movementYOffset = 0f;
	/**
	 * Scratch values for the wave: progress across the map and vertical displacement.
	 */
	private float t;
	private float diffY;
	public int points = 0;
	// moveTypePlateau
	private float movementCounter = 0f;
	private boolean movementAdder = false;
	/**
	 * Stop positions are fractions of Map.mapWidth, where 0 disables that stop; stop times are in
	 * seconds, and the TimeSpend fields accumulate delta against them.
	 */
	public float stopMovementPosition = 0f;
	public float stopMovementTime = 0f;
	public float stopMovementPosition2 = 0f;
	public float stopMovementTime2 = 0f;
	public float stopMovementTimeSpend = 0f;		
	public float stopMovementTimeSpend2 = 0f;		
	// moveTypePyramid
	private boolean moveTypePyramidRising = true;
	private boolean moveTypePyramidSetterBool = true;
	private float moveTypePyramidStepWidth = 0f;
	private float moveTypePyramidCounterMultiplier = 0f;
	private float moveTypePyramidPeriods = 1f;
	private float moveTypePyramidUp = 1f;
	private float moveTypePyramidDown = 0f;
	float moveTypePyramidUpMov = 0f;
	/**
	 * Per-step scratch values for the target point and the horizontal move.
	 */
	private float xGoToPos;
	private float yGoToPos;
	private float dtx;
	/**
	 * Fraction of map height that the diagonal reaches at the right map edge.
	 */
	private float moveTypeDiagonalEnd = 0.7f;
	/**
	 * Wave amplitude in pixels, defaulting to a third of the map height.
	 */
	private float moveTypeWaveAmplitude = Map.mapHeight / 3f;
	private float moveTypeWavePeriods = 2f;
	private boolean moveTypeWaveMirror = false;
	private boolean moveTypeWaveSinus = false;
	private float moveTypePlateauPeriods = 2f;
	private float moveTypePlateauBottom = 0f;
	private float moveTypePlateauTop = 1f;
	private boolean moveTypePlateauMirror = true;
	/**
	 * Circle start is an x position; the "diameter" scales the sin and cos terms, so the loop is
	 * twice this value tall.
	 */
	private float moveTypeCircleStart = 2f;
	private float moveTypeCircleDiameter = 50f;
	private boolean moveTypeCircleMirror = true;
	public boolean startedMoving = false;
	public boolean isActive = true;
	public boolean isFreed = false;
	private float x;
	private float y;
	private float circle_length;
	private float circle_duration;
	public boolean movementImpossible = false;
	
	/**
	 * sets the move type and reads its parameters from param
	 * @param moveType the move type to use
	 * @param param the parameters of the move type
	 */
	public void setMoveType(MoveType moveType, HashMap<String, Object> param) {
		// Values are read through toString and then parsed, so strings and boxed numbers both
		// work. A missing key throws NullPointerException and unparsable text throws
		// NumberFormatException. Boolean.parseBoolean treats anything except "true" (ignoring
		// case) as false.
		this.moveType = moveType;		
		
		switch (moveType) {
		case PYRAMID:
			moveTypePyramidPeriods = Float.parseFloat(param.get("pyramid_periods").toString());
			moveTypePyramidDown = Float.parseFloat(param.get("pyramid_bottom").toString());
			moveTypePyramidUp = Float.parseFloat(param.get("pyramid_top").toString());			
			// The mirror setting becomes the initial rising direction.
			moveTypePyramidRising = Boolean.parseBoolean(param.get("pyramid_mirror").toString());
			stopMovementPosition = Float.parseFloat(param.get("stopPosition").toString());
			stopMovementTime = Float.parseFloat(param.get("stopTime").toString());
			stopMovementPosition2 = Float.parseFloat(param.get("stopPosition2").toString());
			stopMovementTime2 = Float.parseFloat(param.get("stopTime2").toString());
			// Only a true block flag preserves offsets set earlier.
			if (!Boolean.parseBoolean(param.get("pyramid_block").toString())) {
				movementXOffset = 0f;
				movementYOffset = 0f;					
			}
			break;				
		case WAVE:
			moveTypeWavePeriods = Float.parseFloat(param.get("wave_periods").toString());
			moveTypeWaveAmplitude = Float.parseFloat(param.get("wave_amplitude").toString());
			moveTypeWaveMirror = Boolean.parseBoolean(param.get("wave_mirror").toString());
			moveTypeWaveSinus = Boolean.parseBoolean(param.get("wave_sinus").toString());
			stopMovementPosition = Float.parseFloat(param.get("stopPosition").toString());
			stopMovementTime = Float.parseFloat(param.get("stopTime").toString());
			stopMovementPosition2 = Float.parseFloat(param.get("stopPosition2").toString());
			stopMovementTime2 = Float.parseFloat(param.get("stopTime2").toString());	
			if (!Boolean.parseBoolean(param.get("wave_block").toString())) {
				movementXOffset = 0f;
				movementYOffset = 0f;					
			}
			break;				
		// Plateau has no block key, so earlier offsets always survive.
		case PLATEAU:
			moveTypePlateauPeriods = Float.parseFloat(param.get("plateau_periods").toString());
			moveTypePlateauBottom = Float.parseFloat(param.get("plateau_bottom").toString());
			moveTypePlateauTop = Float.parseFloat(param.get("plateau_top").toString());			
			moveTypePlateauMirror = Boolean.parseBoolean(param.get("plateau_mirror").toString());
			stopMovementPosition = Float.parseFloat(param.get("stopPosition").toString());
			stopMovementTime = Float.parseFloat(param.get("stopTime").toString());
			stopMovementPosition2 = Float.parseFloat(param.get("stopPosition2").toString());
			stopMovementTime2 = Float.parseFloat(param.get("stopTime2").toString());	
			break;				
		case CIRCLE:
			moveTypeCircleStart = Float.parseFloat(param.get("circle_start").toString());
			moveTypeCircleDiameter = Float.parseFloat(param.get("circle_diameter").toString());			
			moveTypeCircleMirror = Boolean.parseBoolean(param.get("circle_mirror").toString());
			stopMovementPosition = Float.parseFloat(param.get("stopPosition").toString());
			stopMovementTime = Float.parseFloat(param.get("stopTime").toString());
			stopMovementPosition2 = Float.parseFloat(param.get("stopPosition2").toString());
			stopMovementTime2 = Float.parseFloat(param.get("stopTime2").toString());	
			if (!Boolean.parseBoolean(param.get("circle_block").toString())) {
				movementXOffset = 0f;
				movementYOffset = 0f;					
			}
			break;				
		case LINEAR:
			stopMovementPosition = Float.parseFloat(param.get("stopPosition").toString());
			stopMovementTime = Float.parseFloat(param.get("stopTime").toString());
			stopMovementPosition2 = Float.parseFloat(param.get("stopPosition2").toString());
			stopMovementTime2 = Float.parseFloat(param.get("stopTime2").toString());
			if (!Boolean.parseBoolean(param.get("linear_block").toString())) {
				movementXOffset = 0f;
				movementYOffset = 0f;					
			}
			break;	
		case DIAGONAL:
			stopMovementPosition = Float.parseFloat(param.get("stopPosition").toString());				
			stopMovementTime = Float.parseFloat(param.get("stopTime").toString());
			stopMovementPosition2 = Float.parseFloat(param.get("stopPosition2").toString());
			stopMovementTime2 = Float.parseFloat(param.get("stopTime2").toString());
			moveTypeDiagonalEnd = Float.parseFloat(param.get("diagonal_end").toString());
			if (!Boolean.parseBoolean(param.get("diagonal_block").toString())) {
				movementXOffset = 0f;
				movementYOffset = 0f;					
			}
			break;				
		// NONE and RANDOM_TYPE only change the type; all parameters keep their previous values.
		default:
			break;
		}
	}
	
	/**
	 * sets the movement offset so not every animation start at bottom left
	 * @param x offset on x axis
	 * @param y offset on y axis
	 */
	public void setMovementOffset(float x, float y) {
		movementXOffset = x;
		movementYOffset = y;		
	}
	
	/**
	 * calls the movement of the current moveType
	 * @param delta elapsed time
	 */
	public void performMovement(float delta) {
		
		switch(moveType) {
		case WAVE:
			performMovementTypeWave(delta);
			break;
		case PLATEAU:
			performMovementTypePlateau(delta);
			break;
		case LINEAR:
			performMovementTypeLinear(delta);
			break;
		case CIRCLE:
			performMovementTypeCircle(delta);
			break;
		case DIAGONAL:
			performMovementTypeDiagonal(delta);
			break;
		case PYRAMID:
			performMovementTypePyramid(delta);
			break;
		default:
			break;
		}
	}
	
	/**
	 * marks the movement as started
	 */ 
	public void startMoving() {
		// Only sets the flag; performMovement does not check it.
		startedMoving = true;
	}
	
	public void removeMe() {
		// Passing true also stops this node's running actions and schedules, which is the standard
		// cocos2d behaviour.
		this.removeFromParentAndCleanup(true);			
	}
	
	public void setStartPosition(float x, float y) {
		startY = y;
		setPosition(x, y);			
	}	
	
	/**
	 * simple flat line movement in x with current velocity
	 */
	public void performMovementTypeLinear(float delta) {		
		// Moves right at a constant speed and keeps y.
		if (!stopMovement(delta)) {
			setPosition(position.x + velocity * delta, position.y);		
		}
	}
	
	/**
	 * sinus like circle movements in x mirrored or not
	 */
	public void performMovementTypeCircle(float delta) {
		// One loop is 2π·d long, and the time to trace it is length / velocity; with d 50 and
		// velocity 300 that gives ≈314.16 pixels and ≈1.047 s.
		circle_length = (float) ( 2f * moveTypeCircleDiameter * Math.PI );
		circle_duration = circle_length / velocity;
		
		if (!stopMovement(delta)) {
			
			// With moveT at 0 the object moves linearly until x plus offset reaches the circle
			// start, and then the clock begins. Once moveT exceeds the duration it moves linearly
			// again, and since moveT is never reset the loop plays only once.
			if (moveT == 0f || moveT > circle_duration) {
				setPosition(position.x + velocity * delta, position.y);
				if (position.x + movementXOffset >= moveTypeCircleStart) {
					moveT +=delta;
				}
			} else {
				if (moveTypeCircleMirror) {
					moveT += delta;			
					// Loops above the baseline: at a quarter of the duration x = start − offset +
					// d and y = startY + d; at half, x is back at start − offset and y = startY +
					// 2d.
					setPosition(moveTypeCircleStart - movementXOffset + (float)(Math.sin(moveT / circle_duration * Math.PI * 2f) * moveTypeCircleDiameter), startY + (float)((1f - Math.cos(moveT / circle_duration * Math.PI * 2f)) * moveTypeCircleDiameter) );
				} else {
					moveT += delta;			
					// The same loop mirrored below the baseline, using cos − 1.
					setPosition(moveTypeCircleStart - movementXOffset + (float)(Math.sin(moveT / circle_duration * Math.PI * 2f) * moveTypeCircleDiameter), startY + (float)((-1f + Math.cos(moveT / circle_duration * Math.PI * 2f)) * moveTypeCircleDiameter) );

				}
			}
		}
	}

	/**
	 * linear movement with breaks at the top and the bottom screen
	 * or custom settings
	 *
	 */
	public void performMovementTypePlateau(float delta) {
		// The step width is W/(periods+1); with W 960 and periods 2 it is 320. The object moves
		// right until x plus offset reaches 320 + counter, then climbs until it reaches
		// mapHeight·top. The counter then becomes 320, the next threshold is 640, and the
		// following vertical leg descends to mapHeight·bottom.
		if (!stopMovement(delta)) {
			if (position.x + movementXOffset < (Map.mapWidth/(moveTypePlateauPeriods + 1f)) + movementCounter) {
				if (movementAdder) {
					movementAdder = false;
				}
				setPosition(position.x + velocity * delta, position.y);
			} else if (position.x + movementXOffset >= (Map.mapWidth/(moveTypePlateauPeriods + 1f)) + movementCounter && moveTypePlateauMirror) {
				setPosition(position.x, position.y+(velocity * delta));			
				if (position.y + movementYOffset >= Map.mapHeight*moveTypePlateauTop && !movementAdder) {
					movementCounter +=Map.mapWidth/(moveTypePlateauPeriods + 1f);
					movementAdder = true;
					moveTypePlateauMirror = false;
				}
			} else if (position.x + movementXOffset >= (Map.mapWidth/(moveTypePlateauPeriods + 1f)) + movementCounter && !moveTypePlateauMirror) {				
				setPosition(position.x, position.y-(velocity * delta));
				if (position.y + movementYOffset <= Map.mapHeight*moveTypePlateauBottom && !movementAdder) {
					movementCounter += Map.mapWidth/(moveTypePlateauPeriods + 1f);
					movementAdder = true;
					moveTypePlateauMirror = true;
				}
			}					
		} 
	}  
	
	
	/**
	 * If you want to stop an animation at a certain point or certain intervals
	 * you can set start and stops with this method 
	 * important: use it for every moveType 
	 */
	public boolean stopMovement(float delta) {
		
		// jump once and play the head wobble on child 89
		if (haveToJump == true) {
			// The jump has height 150, makes one hop and lasts 0.5 s.
			CCActionInterval.CCJumpBy jump = CCActionInterval.CCJumpBy.actionWithDuration(CCActionInterval.CCJumpBy.class, timeForJump, 0f, 0f, 150, 1);
			
			// The delay is stopTime − 0.3, so the 0.2 s dip plus the 0.1 s rise end
			// stopMovementTime seconds after this call.
			CCActionInterval.CCDelayTime delay = CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, stopMovementTime - 0.3f);

			//creation of the animation
			CCActionInterval.CCMoveTo headWobbleDown = CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 0.2f, 0f, -15); // the head dip
			CCActionInterval.CCMoveTo headWobbleUp = CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 0.1f, 0f, 15);
			
			CCActionInterval.CCSequence seq = CCActionInterval.CCSequence.actions(delay, headWobbleDown, headWobbleUp);
			
			//play them
			runAction(jump); //play jump animation
			// Hides this sprite while the child runs the wobble; a child tagged 89 must exist or
			// the next line throws NullPointerException.
			setOpacity(0);
			getChildByTag(89).runAction(seq); // play head wobble
			haveToJump = false;
		}
		
		// stop object at stopMovementPosition for stopMovementTime 
		if ((stopMovementPosition != 0f && position.x + movementXOffset >= Map.mapWidth*stopMovementPosition)^bypassPauseMethod && 
				(stopMovementTimeSpend <= stopMovementTime)) {
			// With mapWidth 960 and stopPosition 0.5, the object pauses once x plus offset reaches
			// 480. Because the test uses ≤, the pause lasts until the accumulated time exceeds
			// stopTime. With bypass true, time accrues before the point and the method falls
			// through to return false.
			stopMovementTimeSpend += delta;
			// stop movement during delta
			if (bypassPauseMethod == false) return true;
		// stop again at stopMovementPosition2 for stopMovementTime2
		} else if (stopMovementPosition2 != 0f && position.x + movementXOffset >= Map.mapWidth*stopMovementPosition2 && 
				(stopMovementTimeSpend2 <= stopMovementTime2)) {
			// The second stop has its own counter and ignores bypass. It is reached only when the
			// first branch is not taken.
			stopMovementTimeSpend2 += delta;
			return true;
		}
		// False tells the caller to move this step.
		return false;
	}
	
	/**
	 * diagonal movement 
	 */
	public void performMovementTypeDiagonal(float delta) {
		if (!stopMovement(delta)) {
			// y interpolates linearly from startY to end·H + offsetY as x plus offset goes from 0
			// to W. With H 640, end 0.7 and startY 100, at mid-map y = 100 + 348·0.5 = 274.
			x = position.x + velocity * delta;
			y = startY + ((moveTypeDiagonalEnd + movementYOffset / Map.mapHeight) - startY / Map.mapHeight) * Map.mapHeight * ((x + movementXOffset) / Map.mapWidth); 
			setPosition(x,  y);
		}
	}
	
	/**
	 * Targets lie at x = W/(p+1)·(1+n) once the first step width is saved; with W 960 and p 2 they
	 * are 320, 640 and 960. The target y is top·H while rising and bottom·H while falling. The
	 * slope is recomputed from the current position on every call, so the object heads straight
	 * for the current target.
	 */
	public void performMovementTypePyramid(float delta) {
		// target point of the current slope
		if (moveTypePyramidRising) {
			xGoToPos = (Map.mapWidth/(moveTypePyramidPeriods + 1f))+(moveTypePyramidStepWidth*moveTypePyramidCounterMultiplier);
			yGoToPos = Map.mapHeight * moveTypePyramidUp;
		} else {
			xGoToPos = (Map.mapWidth/(moveTypePyramidPeriods + 1f))+(moveTypePyramidStepWidth*moveTypePyramidCounterMultiplier);
			yGoToPos = Map.mapHeight * moveTypePyramidDown;
		}
		if (moveTypePyramidSetterBool) {
			moveTypePyramidStepWidth = xGoToPos;
			moveTypePyramidSetterBool = false;
		}
		// Offsets shift the target itself, not the current position.
		xGoToPos -=movementXOffset;
		yGoToPos +=movementYOffset;
		
		dtx = velocity * delta;
		moveTypePyramidUpMov = (yGoToPos-position.y) / (xGoToPos-position.x);
		if (!stopMovement(delta)) {
			// Any case that fails this rising test takes the else branch, which moves along the
			// same slope and sets rising to true on reaching the target x.
			if (position.x < xGoToPos && position.y <yGoToPos && moveTypePyramidRising) {
				x = position.x + velocity * delta;
				y = position.y + moveTypePyramidUpMov * dtx;
				setPosition(x, y);
				if (position.x >= xGoToPos) {
					moveTypePyramidRising = false;		
					moveTypePyramidCounterMultiplier +=1;
				} 
			} else {
				x = position.x + velocity * delta;
				y = position.y + moveTypePyramidUpMov * dtx;
				setPosition(x,  y);
				if (position.x >= xGoToPos) {
					moveTypePyramidRising = true;
					moveTypePyramidCounterMultiplier +=1;
				} 
			}	
		} 
	}
	
	public void performMovementTypeWave(float delta) {
		// While the object is stopped, it stays where it is, as in the other move types.
		if (stopMovement(delta)) return;
		// t is the fraction of map width covered, and the phase is t·periods·2π. With periods 2
		// and t 0.25 the phase is π, so cos gives −amplitude and sin gives 0.
		x = position.x + velocity * delta;
		t = (x + movementXOffset) / Map.mapWidth;
		if (moveTypeWaveSinus)
			diffY = moveTypeWaveAmplitude * (float) Math.sin(t * moveTypeWavePeriods * Math.PI * 2f);
		else
			diffY = moveTypeWaveAmplitude * (float)Math.cos(t * moveTypeWavePeriods * Math.PI * 2f);
		// A local y that shadows the field; mirror flips the displacement about startY.
		float y = startY + diffY;
		if (moveTypeWaveMirror) {
			y = startY - diffY;
		}
		setPosition(x, y);
		
	}
	
	/**
	 * Draws until the result is not RANDOM_TYPE and may yield NONE. It does not read parameters
	 * the way setMoveType does.
	 */
	public void setRandomMoveType(){
		while (moveType.equals(MoveType.RANDOM_TYPE)) moveType = getRandomMoveType();
	}
	/**
	 * Each of the eight values is equally likely.
	 */
	public MoveType getRandomMoveType() {
		int randID = Util.rand.nextInt(MoveType.values().length); 
		return MoveType.values()[randID];
	}

	public void startMoving2() {
		// Switches to linear movement and keeps the current stop settings.
		this.moveType = MoveType.LINEAR;
		this.startMoving();
	}

}
