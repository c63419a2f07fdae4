// Stand-in for the game engine: menu items that call a method by name on their target when released.
package com.hg.android.cocos2d;

import java.lang.reflect.Method;

public class CCMenuItem extends CCNode {
	protected Object target_;
	protected Method method_;
	protected boolean isEnabled_ = true, isSelected_;

	public CCMenuItem() {
		setAnchorPoint(0.5f, 0.5f);
	}

	public void initWithTarget(Object target, String selector) {
		target_ = target;
		method_ = target == null || selector == null ? null : CCScheduler.findMethod(target.getClass(), selector);
	}

	public boolean isEnabled() {
		return isEnabled_;
	}

	public void setIsEnabled(boolean enabled) {
		isEnabled_ = enabled;
	}

	public boolean isSelected() {
		return isSelected_;
	}

	public void selected() {
		isSelected_ = true;
	}

	public void unselected() {
		isSelected_ = false;
	}

	/** Calls the selector (a public no-argument method) on the target. */
	public void activate() {
		// The method is called with no arguments, unlike cocos2d, which passes the item itself as
		// the sender. There is no disabled image either, so a disabled item looks the same as an
		// enabled one.
		if (isEnabled_ && method_ != null)
			CCScheduler.invoke(method_, target_);
	}

	/** Shows the normal sprite, or the selected one while pressed. */
	public static class CCMenuItemImage extends CCMenuItem implements CCProtocols.CCRGBAProtocol {
		protected CCSprite normalImage_, selectedImage_;
		protected int opacity_ = 255;

		public static CCMenuItemImage itemFromNormalSprite(CCSprite normal, CCSprite selected, Object target, String selector) {
			CCMenuItemImage item = new CCMenuItemImage();
			item.initFromNormalSprite(normal, selected, target, selector);
			return item;
		}

		public void initFromNormalSprite(CCSprite normal, CCSprite selected, Object target, String selector) {
			initWithTarget(target, selector);
			normalImage_ = normal;
			selectedImage_ = selected;
			for (CCSprite s : new CCSprite[] { normal, selected }) {
				if (s == null)
					continue;
				s.setAnchorPoint(0, 0);
				s.setPosition(0, 0);
				addChild(s);
			}
			setContentSize(normal.contentSize());
			showImage();
		}

		private void showImage() {
			boolean sel = isSelected_ && selectedImage_ != null;
			normalImage_.setVisible(!sel);
			if (selectedImage_ != null)
				selectedImage_.setVisible(sel);
		}

		@Override
		public void selected() {
			super.selected();
			showImage();
		}

		@Override
		public void unselected() {
			super.unselected();
			showImage();
		}

		public int opacity() {
			return opacity_;
		}

		@Override
		public void setOpacity(int opacity) {
			opacity_ = opacity;
			normalImage_.setOpacity(opacity);
			if (selectedImage_ != null)
				selectedImage_.setOpacity(opacity);
		}
	}
}
