// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.nodes;

import java.util.ArrayList;

import org.cocos2d.opengl.Texture2D;

public class Animation {
	private final float delay;
	private final ArrayList<Texture2D> frames = new ArrayList<Texture2D>();

	public Animation(String name, float delay) {
		this.delay = delay;
	}

	public void addFrame(Texture2D tex) {
		frames.add(tex);
	}

	public float getDelay() {
		return delay;
	}

	public ArrayList<Texture2D> getFrames() {
		return frames;
	}
}
