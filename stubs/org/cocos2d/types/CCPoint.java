// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.types;

public class CCPoint {
	public float x, y;

	private CCPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public static CCPoint ccp(float x, float y) {
		return new CCPoint(x, y);
	}

	public static CCPoint zero() {
		return new CCPoint(0, 0);
	}
}
