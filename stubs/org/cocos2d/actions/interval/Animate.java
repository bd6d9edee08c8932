// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.actions.interval;

import java.util.ArrayList;

import org.cocos2d.nodes.Animation;
import org.cocos2d.nodes.TextureNode;
import org.cocos2d.opengl.Texture2D;

/** Shows each frame of the animation in turn, delay seconds each. */
public class Animate extends IntervalAction {
	private final Animation animation;

	public static Animate action(Animation a) {
		return new Animate(a);
	}

	protected Animate(Animation a) {
		super(a.getDelay() * a.getFrames().size());
		animation = a;
	}

	@Override
	public void update(float t) {
		ArrayList<Texture2D> frames = animation.getFrames();
		int i = Math.min(frames.size() - 1, (int) (t * frames.size()));
		if (i >= 0 && frames.get(i) != null && target instanceof TextureNode) {
			((TextureNode) target).setTexture(frames.get(i));
		}
	}
}
