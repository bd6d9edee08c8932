// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.opengl;

import javax.microedition.khronos.opengles.GL10;

/** Image size only: pixels are never loaded. */
public class Texture2D {
	private final String name;
	private final float width, height;
	private float maxS = 1;

	public Texture2D(String n, float w, float h) {
		name = n;
		width = w;
		height = h;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public float get_maxS() {
		return maxS;
	}

	public void set_maxS(float s) {
		maxS = s;
	}

	public void releaseTexture(GL10 gl) {
	}

	/** The image's asset name. */
	@Override
	public String toString() {
		return name;
	}
}
