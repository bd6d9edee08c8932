// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.FiniteTimeAction;
import org.cocos2d.nodes.CocosNode;

/** Restarts its action for each of the times. */
public class Repeat extends IntervalAction {
	private final FiniteTimeAction inner;
	private final int times;
	private int done;
	private boolean started;

	public static Repeat action(FiniteTimeAction a, int times) {
		return new Repeat(a, times);
	}

	protected Repeat(FiniteTimeAction a, int times) {
		super(a.getDuration() * times);
		inner = a;
		this.times = times;
	}

	@Override
	public void start(CocosNode aTarget) {
		super.start(aTarget);
		done = 0;
		started = false;
	}

	@Override
	public void update(float t) {
		float now = t >= 1 ? times : t * times;
		while (done < times) {
			if (!started) {
				inner.start(target);
				started = true;
			}
			if (now - done < 1) {
				inner.update(now - done);
				return;
			}
			inner.update(1);
			done++;
			started = false;
		}
	}
}
