// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.actions.interval;

import java.util.Arrays;

import org.cocos2d.actions.base.FiniteTimeAction;

/** Restarts its action for each of the times: a sequence of that one action. */
public class Repeat extends Sequence {
	public static Repeat action(FiniteTimeAction a, int times) {
		return new Repeat(a, times);
	}

	protected Repeat(FiniteTimeAction a, int times) {
		super(copies(a, times));
	}

	private static FiniteTimeAction[] copies(FiniteTimeAction a, int times) {
		FiniteTimeAction[] parts = new FiniteTimeAction[times];
		Arrays.fill(parts, a);
		return parts;
	}
}
