// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.actions.instant;

/** Calls the public method name(node) of its receiver with the node that runs it. */
public class CallFuncN extends CallFunc {
	public static CallFuncN action_2(Object receiver, String name) {
		return new CallFuncN(receiver, name);
	}

	protected CallFuncN(Object receiver, String name) {
		super(receiver, name);
	}

	@Override
	protected void execute() {
		call(receiver, name, target);
	}
}
