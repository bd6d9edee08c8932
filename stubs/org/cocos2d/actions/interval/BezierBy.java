// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CocosNode;
import org.cocos2d.types.CCBezierConfig;

/** Moves along a cubic bezier relative to the start position. */
public class BezierBy extends IntervalAction {
	private final CCBezierConfig config;
	private float startX, startY;

	public static BezierBy action(float d, CCBezierConfig c) {
		return new BezierBy(d, c);
	}

	protected BezierBy(float d, CCBezierConfig c) {
		super(d);
		config = c;
	}

	@Override
	public void start(CocosNode aTarget) {
		super.start(aTarget);
		startX = aTarget.getPositionX();
		startY = aTarget.getPositionY();
	}

	@Override
	public void update(float t) {
		float u = 1 - t, a = 3 * u * u * t, b = 3 * u * t * t, c = t * t * t;
		target.setPosition(startX + a * config.controlPoint_1.x + b * config.controlPoint_2.x + c * config.endPosition.x,
				startY + a * config.controlPoint_1.y + b * config.controlPoint_2.y + c * config.endPosition.y);
	}
}
