// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CocosNode;

public class ScaleBy extends ScaleTo {
	private final float by;

	public static ScaleBy action_2(float d, float s) {
		return new ScaleBy(d, s);
	}

	protected ScaleBy(float d, float s) {
		super(d, s);
		by = s;
	}

	@Override
	public void start(CocosNode aTarget) {
		super.start(aTarget);
		endX = startX * by;
		endY = startY * by;
	}

	public ScaleBy reverse() {
		return new ScaleBy(duration, 1 / by);
	}
}
