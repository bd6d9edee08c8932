// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CocosNode;

public class MoveTo extends IntervalAction {
	protected float startX, startY, endX, endY;

	public static MoveTo action(float d, float x, float y) {
		return new MoveTo(d, x, y);
	}

	protected MoveTo(float d, float x, float y) {
		super(d);
		endX = x;
		endY = y;
	}

	@Override
	public void start(CocosNode aTarget) {
		super.start(aTarget);
		startX = aTarget.getPositionX();
		startY = aTarget.getPositionY();
	}

	@Override
	public void update(float t) {
		target.setPosition(startX + (endX - startX) * t, startY + (endY - startY) * t);
	}
}
