// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.FiniteTimeAction;
import org.cocos2d.nodes.CocosNode;

/** Starts each part when its turn comes, so one action may stand twice in it. */
public class Sequence extends IntervalAction {
	private final FiniteTimeAction[] parts;
	private int cur;
	private float begin;
	private boolean started;

	public static Sequence actions(FiniteTimeAction... parts) {
		return new Sequence(parts);
	}

	protected Sequence(FiniteTimeAction[] parts) {
		super(total(parts));
		this.parts = parts;
	}

	private static float total(FiniteTimeAction[] parts) {
		float d = 0;
		for (FiniteTimeAction a : parts) {
			d += a.getDuration();
		}
		return d;
	}

	@Override
	public void start(CocosNode aTarget) {
		super.start(aTarget);
		cur = 0;
		begin = 0;
		started = false;
	}

	@Override
	public void update(float t) {
		float now = t >= 1 ? Float.MAX_VALUE : t * duration;
		while (cur < parts.length) {
			FiniteTimeAction a = parts[cur];
			if (!started) {
				a.start(target);
				started = true;
			}
			float d = a.getDuration();
			if (now - begin < d) {
				a.update((now - begin) / d);
				return;
			}
			a.update(1);
			begin += d;
			cur++;
			started = false;
		}
	}
}
