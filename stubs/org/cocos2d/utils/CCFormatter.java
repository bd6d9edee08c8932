// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.utils;

public class CCFormatter {
	public String format(String fmt, Object... args) {
		return String.format(fmt, args);
	}
}
