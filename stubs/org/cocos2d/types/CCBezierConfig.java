// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.types;

public class CCBezierConfig {
	public CCPoint endPosition, controlPoint_1, controlPoint_2;
}
