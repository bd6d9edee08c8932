// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CocosNode;

public class ScaleTo extends IntervalAction {
	protected float startX, startY, endX, endY;

	public static ScaleTo action(float d, float s) {
		return new ScaleTo(d, s);
	}

	protected ScaleTo(float d, float s) {
		super(d);
		endX = s;
		endY = s;
	}

	@Override
	public void start(CocosNode aTarget) {
		super.start(aTarget);
		startX = aTarget.getScaleX();
		startY = aTarget.getScaleY();
	}

	@Override
	public void update(float t) {
		target.setScaleX(startX + (endX - startX) * t);
		target.setScaleY(startY + (endY - startY) * t);
	}
}
