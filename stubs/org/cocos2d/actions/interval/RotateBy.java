// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CocosNode;

public class RotateBy extends RotateTo {
	private final float by;

	public static RotateBy action(float d, float angle) {
		return new RotateBy(d, angle);
	}

	protected RotateBy(float d, float angle) {
		super(d, angle);
		by = angle;
	}

	@Override
	public void start(CocosNode aTarget) {
		super.start(aTarget);
		to = from + by;
	}
}
