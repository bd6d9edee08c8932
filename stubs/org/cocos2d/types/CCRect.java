// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.types;

public class CCRect {
	public CCPoint origin;
	public CCSize size;

	public static CCRect make(float x, float y, float w, float h) {
		CCRect r = new CCRect();
		r.origin = CCPoint.ccp(x, y);
		r.size = new CCSize(w, h);
		return r;
	}

	public static boolean containsPoint(CCRect r, CCPoint p) {
		return p.x >= r.origin.x && p.x < r.origin.x + r.size.width
			&& p.y >= r.origin.y && p.y < r.origin.y + r.size.height;
	}
}
