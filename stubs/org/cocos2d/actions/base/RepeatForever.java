// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CocosNode;

public class RepeatForever extends Action {
	private final FiniteTimeAction inner;
	private float time;

	public static RepeatForever action(FiniteTimeAction a) {
		return new RepeatForever(a);
	}

	protected RepeatForever(FiniteTimeAction a) {
		inner = a;
	}

	@Override
	public void start(CocosNode aTarget) {
		super.start(aTarget);
		inner.start(aTarget);
		time = 0;
	}

	@Override
	public void step(float dt) {
		float d = inner.getDuration();
		time += dt;
		while (time >= d) {
			inner.update(1);
			inner.start(target);
			if (d <= 0) {
				return;
			}
			time -= d;
		}
		inner.update(time / d);
	}

	@Override
	public boolean isDone() {
		return false;
	}
}
