// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CocosNode;

public class RotateTo extends IntervalAction {
	protected float from, to;

	public static RotateTo action(float d, float angle) {
		return new RotateTo(d, angle);
	}

	protected RotateTo(float d, float angle) {
		super(d);
		to = angle;
	}

	@Override
	public void start(CocosNode aTarget) {
		super.start(aTarget);
		from = aTarget.getRotation();
	}

	@Override
	public void update(float t) {
		target.setRotation(from + (to - from) * t);
	}
}
