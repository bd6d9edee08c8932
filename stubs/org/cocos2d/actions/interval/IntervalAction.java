// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.FiniteTimeAction;

public abstract class IntervalAction extends FiniteTimeAction {
	protected IntervalAction(float d) {
		duration = d;
	}
}
