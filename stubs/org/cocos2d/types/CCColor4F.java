// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.types;

public class CCColor4F {
	public float r, g, b, a;
}
