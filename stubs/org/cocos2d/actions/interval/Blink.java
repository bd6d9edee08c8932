// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CocosNode;

/** Toggles visibility times times, then restores it. */
public class Blink extends IntervalAction {
	private final int times;
	private boolean wasVisible;

	public static Blink action(float d, int times) {
		return new Blink(d, times);
	}

	protected Blink(float d, int times) {
		super(d);
		this.times = times;
	}

	@Override
	public void start(CocosNode aTarget) {
		super.start(aTarget);
		wasVisible = aTarget.isVisible();
	}

	@Override
	public void update(float t) {
		float slice = 1f / times;
		target.setVisible(t >= 1 ? wasVisible : t % slice > slice / 2);
	}
}
