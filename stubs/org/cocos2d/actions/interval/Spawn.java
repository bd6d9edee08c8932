// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.FiniteTimeAction;
import org.cocos2d.nodes.CocosNode;

/** Runs its parts together for the longest one's duration. */
public class Spawn extends IntervalAction {
	private final FiniteTimeAction[] parts;

	public static Spawn actions(FiniteTimeAction... parts) {
		return new Spawn(parts);
	}

	protected Spawn(FiniteTimeAction[] parts) {
		super(longest(parts));
		this.parts = parts;
	}

	private static float longest(FiniteTimeAction[] parts) {
		float d = 0;
		for (FiniteTimeAction a : parts) {
			d = Math.max(d, a.getDuration());
		}
		return d;
	}

	@Override
	public void start(CocosNode aTarget) {
		super.start(aTarget);
		for (FiniteTimeAction a : parts) {
			a.start(aTarget);
		}
	}

	@Override
	public void update(float t) {
		for (FiniteTimeAction a : parts) {
			float d = a.getDuration();
			a.update(t >= 1 || d <= 0 ? 1 : Math.min(1, t * duration / d));
		}
	}
}
