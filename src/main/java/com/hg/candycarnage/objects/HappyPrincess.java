/*
 * A sprite that starts at a random x 100 pixels below the origin and, on each scheduled update,
 * moves vertically at speed pixels per second, upward while moveUp is true.
 */
package com.hg.candycarnage.objects;

import com.hg.android.cocos2d.CCSprite;
import com.hg.candycarnage.util.Util;

public class HappyPrincess extends CCSprite {
	
	public int speed = 100;
	private boolean moveUp = true;


	public HappyPrincess() {
		initWithSpriteFrameName("hud_princess_1.png");
		setRandomPosition(this);
		scheduleUpdate();
	}


	private void setRandomPosition(HappyPrincess object) {
		float x = (float)(Util.width * Util.rand.nextDouble());
		this.setPosition(x, -100);
	}

	@Override
	public void update(float dt) {
		if (moveUp) { 
			moveUp(dt);
		} else { 
			moveDown(dt);
		}

	}

	private void moveDown(float dt) {
		float x = position.x;
		float y = position.y;
		y -= speed * dt;
		setPosition(x, y);
	}

	private void moveUp(float dt) {
		float x = position.x;
		float y = position.y;
		y += speed * dt;
		setPosition(x, y);
	}
}
