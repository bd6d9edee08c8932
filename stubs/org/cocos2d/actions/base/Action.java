// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CocosNode;

/** The node steps a running action every frame and drops it once it is done. */
public abstract class Action {
	protected CocosNode target;

	public void start(CocosNode aTarget) {
		target = aTarget;
	}

	public abstract void step(float dt);

	public abstract boolean isDone();

	public Action copy() {
		throw new UnsupportedOperationException();
	}
}
