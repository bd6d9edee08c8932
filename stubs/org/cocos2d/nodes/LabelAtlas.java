// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.nodes;

/** Text drawn from a char map: width = length x item width, height = item height. */
public class LabelAtlas extends TextureNode {
	private final int itemW, itemH;
	private String string;

	public static LabelAtlas label(String text, String charMap, int itemW, int itemH, char startChar) {
		return new LabelAtlas(text, charMap, itemW, itemH);
	}

	protected LabelAtlas(String text, String charMap, int w, int h) {
		texture = TextureManager.sharedTextureManager().addImageRes(charMap);
		itemW = w;
		itemH = h;
		setString(text);
	}

	public void setString(String s) {
		string = s;
		width = s.length() * itemW;
		height = itemH;
	}

	public String getString() {
		return string;
	}
}
