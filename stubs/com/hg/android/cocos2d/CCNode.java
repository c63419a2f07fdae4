// Stand-in for the game engine: the scene-graph node (children, transform, actions, timers, drawing).
package com.hg.android.cocos2d;

import android.graphics.Canvas;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreTypes.NSObject;

import java.util.ArrayList;

public class CCNode extends NSObject {
	public static final int kCCNodeTagInvalid = -1;

	public CGPoint position = new CGPoint();
	protected ArrayList<CCNode> children_ = new ArrayList<CCNode>();
	protected CCNode parent_;
	protected CGPoint anchorPoint_ = new CGPoint();
	protected CGSize contentSize_ = new CGSize();
	protected float rotation_, scaleX_ = 1, scaleY_ = 1;
	protected boolean visible_ = true, isRunning_;
	protected int tag_ = kCCNodeTagInvalid, zOrder_;

	public CCNode() {
	}

	public static <T extends CCNode> T node(Class<T> cls) {
		T n = alloc(cls);
		n.init();
		return n;
	}

	public void init() {
	}

	public void dealloc() {
	}

	// ---- properties

	public void setPosition(float x, float y) {
		position.set(x, y);
	}

	public void setPosition(CGPoint p) {
		position.set(p.x, p.y);
	}

	public CGPoint anchorPoint() {
		return anchorPoint_;
	}

	public void setAnchorPoint(float x, float y) {
		anchorPoint_.set(x, y);
	}

	public void setAnchorPoint(CGPoint p) {
		anchorPoint_.set(p.x, p.y);
	}

	public CGSize contentSize() {
		return contentSize_;
	}

	public void setContentSize(CGSize s) {
		contentSize_.set(s.width, s.height);
	}

	public void setContentSize(float w, float h) {
		contentSize_.set(w, h);
	}

	public float rotation() {
		return rotation_;
	}

	public void setRotation(float r) {
		rotation_ = r;
	}

	public float scale() {
		// This returns scaleX_ even when the two scales differ, unlike cocos2d, which asserts that
		// scaleX and scaleY are equal.
		return scaleX_;
	}

	public void setScale(float s) {
		scaleX_ = scaleY_ = s;
	}

	public float scaleX() {
		return scaleX_;
	}

	public void setScaleX(float s) {
		scaleX_ = s;
	}

	public float scaleY() {
		return scaleY_;
	}

	public void setScaleY(float s) {
		scaleY_ = s;
	}

	public boolean visible() {
		return visible_;
	}

	public void setVisible(boolean v) {
		visible_ = v;
	}

	public int tag() {
		return tag_;
	}

	public void setTag(int t) {
		tag_ = t;
	}

	public int zOrder() {
		return zOrder_;
	}

	public CCNode parent() {
		return parent_;
	}

	public boolean isRunning() {
		return isRunning_;
	}

	// ---- children

	/** The live child list (the game sorts it itself). */
	public ArrayList<CCNode> children() {
		return children_;
	}

	public void addChild(CCNode child) {
		addChild(child, child.zOrder_, child.tag_);
	}

	public void addChild(CCNode child, int z) {
		addChild(child, z, child.tag_);
	}

	public void addChild(CCNode child, int z, int tag) {
		// A child that already has a parent is moved here silently, unlike cocos2d, which asserts
		// that the child has no parent.
		if (child.parent_ != null)
			child.parent_.removeChild(child, false);
		int i = 0;
		while (i < children_.size() && children_.get(i).zOrder_ <= z)
			i++;
		children_.add(i, child);
		child.zOrder_ = z;
		child.tag_ = tag;
		child.parent_ = this;
		if (isRunning_) {
			child.onEnter();
			child.onEnterTransitionDidFinish();
		}
	}

	public CCNode getChildByTag(int tag) {
		// A tag of kCCNodeTagInvalid is searched for like any other tag, unlike cocos2d, which
		// asserts against that tag.
		for (CCNode c : children_)
			if (c.tag_ == tag)
				return c;
		return null;
	}

	public void removeChild(CCNode child, boolean cleanup) {
		if (child == null || !children_.contains(child))
			return;
		if (child.isRunning_)
			child.onExit();
		if (cleanup)
			child.cleanup();
		child.parent_ = null;
		children_.remove(child);
	}

	public void removeChildByTag(int tag, boolean cleanup) {
		removeChild(getChildByTag(tag), cleanup);
	}

	public void removeAllChildrenWithCleanup(boolean cleanup) {
		for (CCNode c : new ArrayList<CCNode>(children_))
			removeChild(c, cleanup);
	}

	public void removeFromParentAndCleanup(boolean cleanup) {
		if (parent_ != null)
			parent_.removeChild(this, cleanup);
	}

	// ---- lifecycle

	public void onEnter() {
		for (CCNode c : new ArrayList<CCNode>(children_))
			c.onEnter();
		isRunning_ = true;
		CCScheduler.sharedScheduler().resumeTarget(this);
		CCActionManager.sharedManager().resumeTarget(this);
	}

	public void onEnterTransitionDidFinish() {
		for (CCNode c : new ArrayList<CCNode>(children_))
			c.onEnterTransitionDidFinish();
	}

	public void onExit() {
		CCScheduler.sharedScheduler().pauseTarget(this);
		CCActionManager.sharedManager().pauseTarget(this);
		isRunning_ = false;
		for (CCNode c : new ArrayList<CCNode>(children_))
			c.onExit();
	}

	/** Stops actions and timers of this node and its subtree. */
	public void cleanup() {
		stopAllActions();
		unscheduleAllSelectors();
		for (CCNode c : new ArrayList<CCNode>(children_))
			c.cleanup();
	}

	// ---- actions

	public CCAction runAction(CCAction action) {
		CCActionManager.sharedManager().addAction(action, this, !isRunning_);
		return action;
	}

	public void stopAllActions() {
		CCActionManager.sharedManager().removeAllActionsFromTarget(this);
	}

	public void stopAction(CCAction action) {
		CCActionManager.sharedManager().removeAction(action);
	}

	public int numberOfRunningActions() {
		return CCActionManager.sharedManager().numberOfRunningActionsInTarget(this);
	}

	// ---- timers

	public void schedule(String selector) {
		schedule(selector, 0);
	}

	public void schedule(String selector, float interval) {
		CCScheduler.sharedScheduler().schedule(this, selector, interval, !isRunning_);
	}

	public void unschedule(String selector) {
		CCScheduler.sharedScheduler().unschedule(this, selector);
	}

	public void scheduleUpdate() {
		CCScheduler.sharedScheduler().scheduleUpdate(this, !isRunning_);
	}

	public void unscheduleUpdate() {
		CCScheduler.sharedScheduler().unscheduleUpdate(this);
	}

	public void unscheduleAllSelectors() {
		CCScheduler.sharedScheduler().unscheduleAll(this);
	}

	public void update(float dt) {
	}

	// ---- drawing

	/** Draws this node's own content in local space (y up); the base node has none. */
	public void draw(Canvas canvas) {
	}

	public void visit() {
		Canvas canvas = CCDirector.sharedDirector().currentCanvas();
		// With no current canvas from the director, nothing is drawn. Cocos2d's visit draws into
		// its GL context without any such check.
		if (canvas == null || !visible_)
			return;
		canvas.save();
		canvas.translate(position.x, position.y);
		canvas.rotate(-rotation_);
		canvas.scale(scaleX_, scaleY_);
		canvas.translate(-anchorPoint_.x * contentSize_.width, -anchorPoint_.y * contentSize_.height);
		ArrayList<CCNode> list = new ArrayList<CCNode>(children_);
		int i = 0;
		for (; i < list.size() && list.get(i).zOrder_ < 0; i++)
			list.get(i).visit();
		draw(canvas);
		for (; i < list.size(); i++)
			list.get(i).visit();
		canvas.restore();
	}

	// ---- coordinates

	/** Converts a point in this node's local space (bottom-left of the content box) to world space. */
	public CGPoint convertToWorldSpace(CGPoint p) {
		float x = p.x, y = p.y;
		for (CCNode n = this; n != null; n = n.parent_) {
			x = (x - n.anchorPoint_.x * n.contentSize_.width) * n.scaleX_;
			y = (y - n.anchorPoint_.y * n.contentSize_.height) * n.scaleY_;
			double a = Math.toRadians(-n.rotation_);
			float c = (float) Math.cos(a), s = (float) Math.sin(a);
			float rx = x * c - y * s, ry = x * s + y * c;
			x = rx + n.position.x;
			y = ry + n.position.y;
		}
		return new CGPoint(x, y);
	}

	/** Converts a world point to this node's local space. */
	public CGPoint convertToNodeSpace(CGPoint p) {
		CGPoint q = parent_ == null ? new CGPoint(p.x, p.y) : parent_.convertToNodeSpace(p);
		float x = q.x - position.x, y = q.y - position.y;
		double a = Math.toRadians(rotation_);
		float c = (float) Math.cos(a), s = (float) Math.sin(a);
		float rx = x * c - y * s, ry = x * s + y * c;
		q.x = (scaleX_ == 0 ? Float.NaN : rx / scaleX_) + anchorPoint_.x * contentSize_.width;
		q.y = (scaleY_ == 0 ? Float.NaN : ry / scaleY_) + anchorPoint_.y * contentSize_.height;
		return q;
	}
}
