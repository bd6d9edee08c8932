// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.nodes;

import org.cocos2d.opengl.Texture2D;
import org.cocos2d.types.CCColor3B;

public class TextureNode extends CocosNode {
	protected Texture2D texture;
	/**
	 * Opacity and color are only stored here because nothing is drawn; the engine's node tints its
	 * texture with them.
	 */
	private int opacity = 255;
	private CCColor3B color = new CCColor3B(255, 255, 255);
	private float skewX, skewY, skewScaleX = 1, skewScaleY = 1;

	public Texture2D getTexture() {
		return texture;
	}

	/** The content size follows the texture (0 for none). */
	public void setTexture(Texture2D t) {
		texture = t;
		width = t == null ? 0 : t.getWidth();
		height = t == null ? 0 : t.getHeight();
	}

	public int getOpacity() {
		return opacity;
	}

	public void setOpacity(int o) {
		opacity = o;
	}

	public void setColor(CCColor3B c) {
		color = c;
	}

	public float getSkewX() {
		return skewX;
	}

	public float getSkewY() {
		return skewY;
	}

	public float getSkewScaleX() {
		return skewScaleX;
	}

	public float getSkewScaleY() {
		return skewScaleY;
	}

	public void setSkew(float x, float y) {
		skewX = x;
		skewY = y;
	}

	public void setSkewScale(float x, float y) {
		skewScaleX = x;
		skewScaleY = y;
	}
}
