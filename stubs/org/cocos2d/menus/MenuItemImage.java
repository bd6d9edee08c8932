// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.menus;

import org.cocos2d.nodes.Sprite;
import org.cocos2d.opengl.Texture2D;

/** Shows its normal image, or the selected one while pressed; sized as the normal image. */
public class MenuItemImage extends MenuItem {
	private final Sprite normal, selected;

	public static MenuItemImage itemByTexture2D(Texture2D normal, Texture2D selected, Texture2D disabled,
			Object target, String selector) {
		return new MenuItemImage(normal, selected, target, selector);
	}

	protected MenuItemImage(Texture2D n, Texture2D s, Object target, String selector) {
		super(target, selector);
		normal = image(n);
		selected = s == null ? null : image(s);
		setSelected(false);
		width = normal.getWidth();
		height = normal.getHeight();
	}

	private Sprite image(Texture2D t) {
		Sprite s = Sprite.sprite(t);
		s.setAnchorPoint(0, 0);
		addChild(s);
		return s;
	}

	@Override
	void setSelected(boolean on) {
		if (selected != null) {
			selected.setVisible(on);
			normal.setVisible(!on);
		}
	}
}
