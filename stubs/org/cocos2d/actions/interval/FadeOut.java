// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.TextureNode;

/** Opacity 255 to 0. */
public class FadeOut extends IntervalAction {
	public static FadeOut action_2(float d) {
		return new FadeOut(d);
	}

	protected FadeOut(float d) {
		super(d);
	}

	@Override
	public void update(float t) {
		if (target instanceof TextureNode) {
			((TextureNode) target).setOpacity((int) (255 * (1 - t)));
		}
	}
}
