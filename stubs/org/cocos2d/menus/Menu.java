// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.menus;

import android.view.MotionEvent;

import java.util.ArrayList;

import org.cocos2d.layers.Layer;
import org.cocos2d.nodes.CocosNode;
import org.cocos2d.types.CCPoint;
import org.cocos2d.types.CCRect;

/** A tap that begins and ends on one visible item calls that item's selector. */
public class Menu extends Layer {
	private MenuItem pressed;

	public static Menu menu(MenuItem... items) {
		Menu m = new Menu();
		for (MenuItem i : items) {
			m.addChild(i);
		}
		return m;
	}

	protected Menu() {
		isTouchEnabled_ = true;
	}

	private MenuItem itemAt(MotionEvent event) {
		CCPoint p = convertTouchToNodeSpace(event);
		ArrayList<CocosNode> items = getChildren();
		for (int i = items.size() - 1; i >= 0; i--) {
			CocosNode n = items.get(i);
			// Hit-testing checks only visibility and the bounding box, and the topmost child wins;
			// the engine's own Menu also skips disabled items.
			if (n instanceof MenuItem && n.isVisible() && CCRect.containsPoint(n.getBoundingBox(), p)) {
				return (MenuItem) n;
			}
		}
		return null;
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		pressed = itemAt(event);
		if (pressed != null) {
			pressed.setSelected(true);
		}
		return pressed != null;
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		if (pressed == null) {
			return false;
		}
		pressed.setSelected(itemAt(event) == pressed);
		return true;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		MenuItem item = pressed;
		pressed = null;
		if (item == null) {
			return false;
		}
		item.setSelected(false);
		if (itemAt(event) == item) {
			item.activate();
		}
		return true;
	}

	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		if (pressed != null) {
			pressed.setSelected(false);
		}
		pressed = null;
		return false;
	}
}
