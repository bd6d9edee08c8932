/*
 * Caches textures by lower-cased name, so names that differ only in case share one entry. Failed
 * loads return null and are not cached, so they are retried next time. clearTexture releases each
 * cached texture on the GL context and empties the cache.
 */
package com.Galtalix.MrFang;

import java.util.HashMap;

import org.cocos2d.nodes.Director;
import org.cocos2d.nodes.TextureManager;
import org.cocos2d.opengl.Texture2D;

public class CResourceMgr {
	private static HashMap<String, Texture2D> _textures = new HashMap<String, Texture2D>();
	
	public static Texture2D createTexture(String name) {
		String path = name.toLowerCase();
		Texture2D tex = null;
		if (null != _textures.get(path)) {
			tex = _textures.get(path);
		} else {
			tex = TextureManager.sharedTextureManager().addImageRes(path);
			if (null != tex) {
				_textures.put(path, tex);
			}
		}
		return tex;
	}
	
	public static void clearTexture() {
		for (Texture2D tex : _textures.values()) {
			if (null != tex) {
				tex.releaseTexture(Director.myGL);
			}
		}
		_textures.clear();
	}
}
