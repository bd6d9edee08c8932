// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.layers;

import android.view.MotionEvent;

import java.util.ArrayList;

import org.cocos2d.menus.Menu;
import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Director;
import org.cocos2d.types.CCPoint;

public class Layer extends CocosNode {
	protected boolean isTouchEnabled_;

	public boolean ccTouchesBegan(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesMoved(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesEnded(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesCancelled(MotionEvent event) {
		return false;
	}

	/** The touch in engine coordinates, less the world position of this layer. */
	public CCPoint convertTouchToNodeSpace(MotionEvent event) {
		CCPoint p = Director.sharedDirector().convertCoordinate(event.getX(), event.getY());
		for (CocosNode n = this; n != null; n = n.getParent()) {
			p.x -= n.getPositionX();
			p.y -= n.getPositionY();
		}
		return p;
	}

	/**
	 * Gives the event to every running, shown, touch-enabled layer of the tree, the top-most
	 * first; no layer swallows it. Only a menu drawn under another menu's item that took the touch
	 * leaves it alone, so a tap presses one button.
	 */
	public static void dispatch(CocosNode root, MotionEvent event) {
		ArrayList<Layer> layers = new ArrayList<Layer>();
		collect(root, layers);
		boolean pressed = false;
		for (int i = layers.size() - 1; i >= 0; i--) {
			Layer l = layers.get(i);
			if (!l.isTouchEnabled_ || !l.isRunning() || !l.shown() || (pressed && l instanceof Menu)) {
				continue;
			}
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					pressed |= l.ccTouchesBegan(event) && l instanceof Menu;
					break;
				case MotionEvent.ACTION_MOVE:
					l.ccTouchesMoved(event);
					break;
				case MotionEvent.ACTION_UP:
					l.ccTouchesEnded(event);
					break;
				case MotionEvent.ACTION_CANCEL:
					l.ccTouchesCancelled(event);
					break;
			}
		}
	}

	private static void collect(CocosNode n, ArrayList<Layer> out) {
		if (n == null) {
			return;
		}
		if (n instanceof Layer) {
			out.add((Layer) n);
		}
		for (CocosNode c : n.getChildren()) {
			collect(c, out);
		}
	}

	private boolean shown() {
		for (CocosNode n = this; n != null; n = n.getParent()) {
			if (!n.isVisible()) {
				return false;
			}
		}
		return true;
	}
}
