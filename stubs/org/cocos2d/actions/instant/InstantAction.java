// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.FiniteTimeAction;

/** Does its work in start(); takes no time. */
public abstract class InstantAction extends FiniteTimeAction {
}
