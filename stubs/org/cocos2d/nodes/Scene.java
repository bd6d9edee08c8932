// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.nodes;

public class Scene extends CocosNode {
	public static Scene node_2() {
		return new Scene();
	}

	/** A scene that runs along with this one (a transition's new scene). */
	protected Scene inner() {
		return null;
	}
}
