// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2d.actions.base.Action;
import org.cocos2d.actions.instant.CallFunc;
import org.cocos2d.types.CCPoint;
import org.cocos2d.types.CCRect;

/**
 * Scene-tree node. Lists are copy-on-write, so an action's or timer's callback may change them
 * while a frame walks them. Actions and timers advance only while the node is running.
 */
public class CocosNode {
	private static final int NO_TAG = Integer.MIN_VALUE;

	public String Name;
	private final CopyOnWriteArrayList<CocosNode> children = new CopyOnWriteArrayList<CocosNode>();
	private final CopyOnWriteArrayList<Action> actions = new CopyOnWriteArrayList<Action>();
	private final CopyOnWriteArrayList<Tick> ticks = new CopyOnWriteArrayList<Tick>();
	private CocosNode parent;
	private int tag = NO_TAG, z;
	private boolean running, visible = true;
	private float x, y, anchorX, anchorY, scaleX = 1, scaleY = 1, rotation;
	protected float width, height;

	private static class Tick {
		String name;
		float every, time;
	}

	public static CocosNode node() {
		return new CocosNode();
	}

	public void addChild(CocosNode n) {
		addChild(n, 0, n.tag);
	}

	public void addChild(CocosNode n, int z) {
		addChild(n, z, n.tag);
	}

	/** Keeps children sorted by z, in insertion order among equal z. */
	public void addChild(CocosNode n, int z, int tag) {
		if (n.parent != null) {
			n.parent.removeChild(n, false);
		}
		n.z = z;
		n.tag = tag;
		n.parent = this;
		synchronized (children) {
			int i = children.size();
			while (i > 0 && children.get(i - 1).z > z) {
				i--;
			}
			children.add(i, n);
		}
		if (running) {
			n.onEnter();
		}
	}

	public CocosNode getChild(int tag) {
		for (CocosNode c : children) {
			if (c.tag == tag) {
				return c;
			}
		}
		return null;
	}

	/** A copy of the child list. */
	public ArrayList<CocosNode> getChildren() {
		return new ArrayList<CocosNode>(children);
	}

	public CocosNode getParent() {
		return parent;
	}

	/** cleanup stops the actions and timers of the node and of its subtree. */
	public void removeChild(CocosNode n, boolean cleanup) {
		synchronized (children) {
			if (n == null || !children.remove(n)) {
				return;
			}
		}
		n.parent = null;
		if (n.running) {
			n.onExit();
		}
		if (cleanup) {
			n.cleanup();
		}
	}

	public void removeChild(int tag, boolean cleanup) {
		removeChild(getChild(tag), cleanup);
	}

	public void removeAllChildren(boolean cleanup) {
		for (CocosNode c : children) {
			removeChild(c, cleanup);
		}
	}

	private void cleanup() {
		actions.clear();
		ticks.clear();
		for (CocosNode c : children) {
			c.cleanup();
		}
	}

	public void onEnter() {
		running = true;
		for (CocosNode c : children) {
			c.onEnter();
		}
	}

	public void onExit() {
		for (CocosNode c : children) {
			c.onExit();
		}
		running = false;
	}

	public boolean isRunning() {
		return running;
	}

	public void runAction(Action a) {
		a.start(this);
		actions.add(a);
	}

	public void stopAllActions() {
		actions.clear();
	}

	/** Calls the public method name(float dt) every frame. */
	public void schedule(String name) {
		schedule(name, 0);
	}

	/** Calls the public method name(float dt) every interval seconds. */
	public void schedule(String name, float interval) {
		unschedule(name);
		Tick t = new Tick();
		t.name = name;
		t.every = interval;
		ticks.add(t);
	}

	public void unschedule(String name) {
		ticks.removeIf(t -> t.name.equals(name));
	}

	/** One frame for this node and its subtree. */
	void visit(float dt) {
		if (!running) {
			return;
		}
		for (Action a : actions) {
			if (!running) {
				return;
			}
			if (actions.contains(a)) {
				a.step(dt);
				if (a.isDone()) {
					actions.remove(a);
				}
			}
		}
		for (Tick t : ticks) {
			if (!running) {
				return;
			}
			if (ticks.contains(t)) {
				t.time += dt;
				if (t.time >= t.every) {
					float e = t.time;
					t.time = 0;
					CallFunc.call(this, t.name, e);
				}
			}
		}
		for (CocosNode c : children) {
			c.visit(dt);
		}
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public CCPoint getPosition() {
		return CCPoint.ccp(x, y);
	}

	public float getPositionX() {
		return x;
	}

	public float getPositionY() {
		return y;
	}

	public void setAnchorPoint(float x, float y) {
		anchorX = x;
		anchorY = y;
	}

	public void setScale(float s) {
		scaleX = s;
		scaleY = s;
	}

	public void setScaleX(float s) {
		scaleX = s;
	}

	public void setScaleY(float s) {
		scaleY = s;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setRotation(float r) {
		rotation = r;
	}

	public float getRotation() {
		return rotation;
	}

	public void setVisible(boolean v) {
		visible = v;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setTag(int t) {
		tag = t;
	}

	public int getTag() {
		return tag;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/** In the parent's space: position less anchor times the scaled size (rotation ignored). */
	public CCRect getBoundingBox() {
		float w = width * scaleX, h = height * scaleY;
		return CCRect.make(x - anchorX * w, y - anchorY * h, w, h);
	}
}
