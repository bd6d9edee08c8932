// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.nodes;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;

import org.cocos2d.opengl.Texture2D;

public class TextureManager {
	private static TextureManager _manager;

	public static TextureManager sharedTextureManager() {
		if (_manager == null) {
			_manager = new TextureManager();
		}
		return _manager;
	}

	/** assets/<name> (a leading '@' dropped), sized from its PNG header; null if absent. */
	public Texture2D addImageRes(String name) {
		if (name.startsWith("@")) {
			name = name.substring(1);
		}
		try (DataInputStream in = new DataInputStream(Director.me.getAssets().open(name))) {
			in.readFully(new byte[16]);
			return new Texture2D(name, in.readInt(), in.readInt());
		} catch (IOException e) {
			Log.w("TextureManager", "no image: " + name);
			return null;
		}
	}
}
