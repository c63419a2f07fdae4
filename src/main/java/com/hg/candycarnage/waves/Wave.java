/*
 * Groups game objects that are released together and tracks their lifecycle. start adds each
 * object to the map's game-world child and sets it moving, update marks the wave finished once no
 * object is still active, and clear detaches the objects and empties the list.
 */
package com.hg.candycarnage.waves;

import com.hg.android.cocos2d.CCNode;
import com.hg.candycarnage.objects.GameObject;

import java.util.HashMap;
import java.util.Vector;

public class Wave extends Object{
	public Vector<GameObject> waveObjects;
	
	public long timeToNextWave = 2000;
	
	public boolean isLastWave = false;
	public boolean isActive = false;
	public boolean isFinished = false;
	
	public Wave(Vector<GameObject> waveObjects){
		this.waveObjects = waveObjects;
	}
	
	public void clear(){
		for(GameObject w : waveObjects){
			w.removeAllChildrenWithCleanup(true);
			w.removeFromParentAndCleanup(true);
		}
		waveObjects.removeAllElements();
	}
	
	public void setMoveTypes(GameObject.MoveType moveType, HashMap<String, Object> parameters){
		for(GameObject go : waveObjects){
			go.setMoveType(moveType, parameters);
		}
	}
	
	public void setVelocities(float velocity){
		for(GameObject go : waveObjects){
			go.velocity = velocity;
		}
	}
	
	public void setTimeToNextWave(long timeToNextWave){
		this.timeToNextWave = timeToNextWave;
	}
	
	public void start(CCNode map, boolean isLastWave){
		this.isLastWave = isLastWave;
		isActive = true;
		
		CCNode gameWorld = map.getChildByTag(30);
		
		for(GameObject go : waveObjects){
			// The z order is the rounded y position, so an object with a larger y gets a higher z
			// and is drawn above one with a smaller y.
			gameWorld.addChild(go, (int)Math.round(go.position.y));
			go.startMoving();
		}
	}
	
	public void update(float dt){
		// An empty wave has nothing active, so it counts as finished on its first update.
		boolean allWaveObjectsInactive = true;
		for(GameObject go : waveObjects){
			if(go.isActive){
				allWaveObjectsInactive = false;
			}
		}
		
		if(allWaveObjectsInactive){
			isFinished = true;
			isActive = false;
		}
	}
}
