/*
 * Launches the main activity through Robolectric and runs it for the start.seconds property, 3 by
 * default. It then prints the running state's class, whether music is playing, and the visible
 * node tree. print() skips hidden nodes together with their subtrees. Each printed line gives a
 * node's class, its image and integer size, any LabelAtlas text, and its position, with children
 * indented two spaces deeper.
 */
package com.Galtalix.MrFang;

import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Director;
import org.cocos2d.nodes.LabelAtlas;
import org.junit.Test;

/**
 * The start: launches the game and prints what is on screen. Run by the README's start command,
 * left out of the test run.
 */
public class StartGame extends GameTest {
	@Test
	public void start() {
		knownMusicSource();
		controller = org.robolectric.Robolectric.buildActivity(MrfangMain.class).setup();
		activity = controller.get();
		run(Float.parseFloat(System.getProperty("start.seconds", "3")));
		System.out.println("running state: " + state().getClass().getSimpleName());
		System.out.println("music playing: " + CSoundManager.getInstance().mediaPlayer.isPlaying());
		print(Director.sharedDirector().getRunningScene(), "");
	}

	static void print(CocosNode n, String indent) {
		if (!n.isVisible()) {
			return;
		}
		String image = image(n);
		System.out.println(indent + n.getClass().getSimpleName()
				+ (image != null ? " " + image + " " + (int) n.getWidth() + "x" + (int) n.getHeight() : "")
				+ (n instanceof LabelAtlas ? " \"" + ((LabelAtlas) n).getString() + "\"" : "")
				+ " at " + (int) n.getPositionX() + "," + (int) n.getPositionY());
		for (CocosNode c : n.getChildren()) {
			print(c, indent + "  ");
		}
	}
}
