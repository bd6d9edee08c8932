// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.transitions;

import org.cocos2d.nodes.Director;
import org.cocos2d.nodes.Scene;

/**
 * Runs together with its new scene (inScene) until finish(). It draws nothing by itself and
 * never finishes on its own.
 */
public class TransitionScene extends Scene {
	protected float duration;
	protected Scene inScene, outScene;

	protected TransitionScene(float t, Scene s) {
		duration = t;
		inScene = s;
		outScene = Director.sharedDirector().getRunningScene();
	}

	@Override
	protected Scene inner() {
		return inScene;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		if (!inScene.isRunning()) {
			inScene.onEnter();
		}
	}

	/** inScene exits too, unless finish() made it the running scene. */
	@Override
	public void onExit() {
		super.onExit();
		if (Director.sharedDirector().getRunningScene() != inScene && inScene.isRunning()) {
			inScene.onExit();
		}
	}

	public void hideOutShowIn() {
		inScene.setVisible(true);
		if (outScene != null) {
			outScene.setVisible(false);
		}
	}

	/** inScene becomes the running scene now (entered once) and this transition exits. */
	public void finish() {
		Director d = Director.sharedDirector();
		if (d.getRunningScene() == this) {
			d.setRunningScene(inScene);
		}
	}
}
