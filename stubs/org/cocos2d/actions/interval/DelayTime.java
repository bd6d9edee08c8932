// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.actions.interval;

public class DelayTime extends IntervalAction {
	public static DelayTime action_2(float d) {
		return new DelayTime(d);
	}

	protected DelayTime(float d) {
		super(d);
	}
}
