// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.TextureNode;

/** Opacity 0 to 255. */
public class FadeIn extends IntervalAction {
	public static FadeIn action_2(float d) {
		return new FadeIn(d);
	}

	protected FadeIn(float d) {
		super(d);
	}

	@Override
	public void update(float t) {
		if (target instanceof TextureNode) {
			((TextureNode) target).setOpacity((int) (255 * t));
		}
	}
}
