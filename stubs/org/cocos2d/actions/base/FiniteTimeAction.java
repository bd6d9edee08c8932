// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CocosNode;

/** update(t) gets the progress, 0 to 1, of duration seconds. */
public abstract class FiniteTimeAction extends Action {
	protected float duration;
	private float elapsed;

	public float getDuration() {
		return duration;
	}

	@Override
	public void start(CocosNode aTarget) {
		super.start(aTarget);
		elapsed = 0;
	}

	public void update(float t) {
	}

	@Override
	public void step(float dt) {
		elapsed += dt;
		update(duration > 0 ? Math.min(1, elapsed / duration) : 1);
	}

	@Override
	public boolean isDone() {
		return elapsed >= duration;
	}
}
