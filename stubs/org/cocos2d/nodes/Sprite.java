// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.nodes;

import org.cocos2d.opengl.Texture2D;

public class Sprite extends TextureNode {
	public static Sprite sprite(Texture2D tex) {
		return new Sprite(tex);
	}

	protected Sprite(Texture2D tex) {
		setTexture(tex);
		setAnchorPoint(0.5f, 0.5f);
	}
}
