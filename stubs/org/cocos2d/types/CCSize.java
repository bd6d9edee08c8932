// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.types;

public class CCSize {
	public float width, height;

	public CCSize(float w, float h) {
		width = w;
		height = h;
	}
}
