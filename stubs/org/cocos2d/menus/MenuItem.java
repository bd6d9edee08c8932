// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.menus;

import org.cocos2d.actions.instant.CallFunc;
import org.cocos2d.nodes.CocosNode;

public class MenuItem extends CocosNode {
	private final Object target;
	private final String selector;

	protected MenuItem(Object target, String selector) {
		this.target = target;
		this.selector = selector;
		setAnchorPoint(0.5f, 0.5f);
	}

	void setSelected(boolean on) {
	}

	void activate() {
		CallFunc.call(target, selector);
	}
}
