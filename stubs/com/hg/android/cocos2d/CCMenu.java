// Stand-in for the game engine: a node holding menu items; presses are hit-tested in world space.
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.support.UITouch;

public class CCMenu extends CCLayer implements CCTargetedTouchDelegate {
	public static final int kCCMenuTouchPriority = -128;

	protected CCMenuItem selectedItem_;

	public static <T extends CCMenu> T menuWithItems(Class<T> cls, CCMenuItem... items) {
		T m = alloc(cls);
		m.initWithItems(items);
		return m;
	}

	/**
	 * The menu stays at (0,0) with the base node's zero anchor, unlike cocos2d, whose menu init
	 * centres the menu in the window.
	 */
	public void initWithItems(CCMenuItem... items) {
		init();
		for (CCMenuItem item : items)
			addChild(item);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, kCCMenuTouchPriority, true);
	}

	@Override
	public void onExit() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		if (selectedItem_ != null) {
			selectedItem_.unselected();
			selectedItem_ = null;
		}
		super.onExit();
	}

	/** The topmost visible, enabled item under the touch, or null. */
	protected CCMenuItem itemForTouch(UITouch touch) {
		CGPoint p = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		for (int i = children_.size() - 1; i >= 0; i--) {
			CCNode c = children_.get(i);
			if (!(c instanceof CCMenuItem) || !c.visible() || !((CCMenuItem) c).isEnabled())
				continue;
			CGPoint l = c.convertToNodeSpace(p);
			if (l.x >= 0 && l.y >= 0 && l.x <= c.contentSize().width && l.y <= c.contentSize().height)
				return (CCMenuItem) c;
		}
		return null;
	}

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		// Any touch that hits an item is taken, even while another touch is still held. Cocos2d
		// instead refuses a new touch until the menu is back in its waiting state.
		for (CCNode n = this; n != null; n = n.parent())
			if (!n.visible())
				return false;
		selectedItem_ = itemForTouch(touch);
		if (selectedItem_ == null)
			return false;
		selectedItem_.selected();
		return true;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		CCMenuItem item = itemForTouch(touch);
		if (item == selectedItem_)
			return;
		if (selectedItem_ != null)
			selectedItem_.unselected();
		selectedItem_ = item;
		if (item != null)
			item.selected();
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		CCMenuItem item = selectedItem_;
		selectedItem_ = null;
		if (item != null) {
			item.unselected();
			item.activate();
		}
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		if (selectedItem_ != null)
			selectedItem_.unselected();
		selectedItem_ = null;
	}
}
