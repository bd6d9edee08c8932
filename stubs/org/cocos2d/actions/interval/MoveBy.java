// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CocosNode;

public class MoveBy extends MoveTo {
	private final float byX, byY;

	public static MoveBy action_2(float d, float x, float y) {
		return new MoveBy(d, x, y);
	}

	protected MoveBy(float d, float x, float y) {
		super(d, x, y);
		byX = x;
		byY = y;
	}

	@Override
	public void start(CocosNode aTarget) {
		super.start(aTarget);
		endX = startX + byX;
		endY = startY + byY;
	}

	public MoveBy reverse() {
		return new MoveBy(duration, -byX, -byY);
	}
}
