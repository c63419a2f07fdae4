/*
 * Shows a game object's points as a bitmap-font label that rises 100 pixels and fades over half a
 * second, and counts live instances in a static field.
 */
package com.hg.candycarnage.objects;

import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCNode;
import com.hg.candycarnage.scenes.GameScene;

public class Label extends CCNode {

	/**
	 * Incremented in init and decremented in finalize, so it counts nodes initialised but not yet
	 * finalised.
	 */
	public static int instances = 0;
	
	@Override
	protected void finalize() throws Throwable {
		instances --;
		super.finalize();
	}
	
	
	@Override
	public void init() {
		instances ++;
		super.init();
	}
	
	public void showScore(GameObject go, int characterPoints, boolean showReward) {
		CCLabelAtlas pointsLabel;
		String s = Integer.toString(characterPoints);
		pointsLabel = CCLabelAtlas.labelWithString(CCLabelAtlas.class, s, "hud_font_blue.png",
				24, 32, '.');
		// Reward points use the pink font at 1.4 times the normal scale.
		if (showReward) {
			pointsLabel = CCLabelAtlas.labelWithString(CCLabelAtlas.class, s, "hud_font_pink.png",
					24, 32, '.');
			pointsLabel.setScale(1.4f);
		}
		pointsLabel.setAnchorPoint(0.5f,0.5f);
		// Shifts the object's x by the scene's current map offset, centring the label on the
		// object.
		pointsLabel.setPosition(go.position.x + GameScene.mapCurrentOffsetX, go.position.y);
		// The rise and the fade run at the same time, each over 0.5 s.
		pointsLabel.runAction(CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 0.5f, 0f, 100));
		pointsLabel.runAction(CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f));
		addChild(pointsLabel);
	}
	
}
