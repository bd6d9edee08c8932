package com.Galtalix.MrFang;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.cocos2d.menus.MenuItem;
import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Director;
import org.cocos2d.nodes.Scene;
import org.cocos2d.nodes.TextureNode;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Launches MrfangMain as a fresh process would (the game's singletons reset), drives it with taps
 * on the game view and with time on the main looper (and real time for the level clock).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected ActivityController<MrfangMain> controller;
	protected MrfangMain activity;

	static Object field(Object owner, String name) {
		try {
			Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			while (true) {
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return f.get(owner instanceof Class ? null : owner);
				} catch (NoSuchFieldException e) {
					c = c.getSuperclass();
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** The host's part for music: every asset file descriptor is one source the media player knows. */
	static void knownMusicSource() {
		DataSource.setFileDescriptorTransform((fd, offset) -> "music");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("music"), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** A new process: every singleton of the game and the engine starts empty. */
	@Before
	public void newProcess() throws Exception {
		if (field(Director.class, "_director") != null) {
			Director.sharedDirector().end();
		}
		setStatic(Director.class, "_director", null);
		Director.me = null;
		for (Class<?> c : new Class<?>[] {CGameLoader.class, CGameStateManager.class, CSoundManager.class,
				CDBManager.class, CGameData.class, CLevelData.class}) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		setStatic(ReadPlist.class, "mInstance", null);
		setStatic(CGameSceneTransition.class, "_loading", null);
		((HashMap<?, ?>) field(CResourceMgr.class, "_textures")).clear();
		CLevelMgr.n_maxPassedLevel = 0;
	}

	@After
	public void stopLevelClock() {
		CGameState game = game();
		if (game != null && game.m_pLevelMgr != null) {
			game.m_pLevelMgr.destroy();
		}
	}

	/** Starts the app and lets the title come up. */
	protected void launch() {
		controller = Robolectric.buildActivity(MrfangMain.class).setup();
		activity = controller.get();
		run(2.0f);
	}

	/** Game time on the main looper. */
	protected void run(float seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/** Real time and game time together, until cond holds; the level clock ticks in real time. */
	protected boolean waitFor(BooleanSupplier cond, float seconds) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			run(0.04f);
		}
		return true;
	}

	protected CBaseState state() {
		Scene s = (Scene) field(CGameStateManager.getInstance(), "_scene");
		return s == null || s.getChildren().isEmpty() ? null : (CBaseState) s.getChildren().get(0);
	}

	protected CGameState game() {
		return field(CGameStateManager.class, "_state") != null && state() instanceof CGameState ? (CGameState) state() : null;
	}

	/** The state that is shown once its transition is over. */
	protected CBaseState shown() {
		run(1.5f);
		return state();
	}

	View view() {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** A touch at engine coordinates (y grows upward). */
	protected void touch(int action, float x, float y) {
		float h = Director.sharedDirector().winSize().height;
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, h - y, 0);
		view().dispatchTouchEvent(e);
		e.recycle();
	}

	protected void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		run(0.05f);
	}

	/** World position of a node's centre, following its parents' positions and scales. */
	protected float[] centre(CocosNode n) {
		float x = n.getBoundingBox().origin.x + n.getBoundingBox().size.width / 2;
		float y = n.getBoundingBox().origin.y + n.getBoundingBox().size.height / 2;
		for (CocosNode p = n.getParent(); p != null; p = p.getParent()) {
			float w = p.getWidth() * (float) field(p, "anchorX");
			float h = p.getHeight() * (float) field(p, "anchorY");
			x = p.getPositionX() + (x - w) * p.getScaleX();
			y = p.getPositionY() + (y - h) * p.getScaleY();
		}
		return new float[] {x, y};
	}

	protected void tap(CocosNode n) {
		float[] c = centre(n);
		tap(c[0], c[1]);
	}

	/** Taps the shown menu item whose selector is given. */
	protected void tapItem(String selector) {
		MenuItem item = item(selector);
		if (item == null) {
			throw new AssertionError("no item " + selector);
		}
		tap(item);
	}

	protected MenuItem item(String selector) {
		for (CocosNode n : nodes(Director.sharedDirector().getRunningScene())) {
			if (n instanceof MenuItem && selector.equals(field(n, "selector")) && n.isVisible()) {
				return (MenuItem) n;
			}
		}
		return null;
	}

	protected CCube cube(int x, int y) {
		return game().m_pCubeMgr.m_ppGrids.get(x).get(y).getCube();
	}

	protected int status() {
		return game().m_pLevelMgr.getGameStatus();
	}

	protected int score() {
		return game().m_pLevelMgr.getLevelScore();
	}

	/** From the title through the stage select of a mode (0 classic, 5 puzzle) into a stage. */
	protected CGameState openStage(int nMode, int nLevel) {
		launch();
		if (nMode == 0 && nLevel > 0) {
			CDBManager.getInstance().modifyGameData(0, nLevel, 0);
		}
		tapItem(nMode == 0 ? "normalGameMode" : "aiGameMode");
		CStageSelect select = (CStageSelect) shown();
		tap(select.m_pStageImage.get(nLevel));
		return (CGameState) shown();
	}

	/** Start (classic), then the countdown on the level clock until play begins. */
	protected void play() {
		if (item("okDown") != null) {
			tapItem("okDown");
		}
		if (!waitFor(() -> status() == CLevelMgr.GAME_GO, 8)) {
			throw new AssertionError("play did not begin");
		}
	}

	static ArrayList<CocosNode> nodes(CocosNode root) {
		ArrayList<CocosNode> out = new ArrayList<CocosNode>();
		if (root != null) {
			out.add(root);
			for (CocosNode c : root.getChildren()) {
				out.addAll(nodes(c));
			}
		}
		return out;
	}

	static String image(CocosNode n) {
		return n instanceof TextureNode && ((TextureNode) n).getTexture() != null
				? ((TextureNode) n).getTexture().toString() : null;
	}

	/** Whether a node with this image is in the running tree and shown. */
	protected boolean showing(String image) {
		for (CocosNode n : nodes(Director.sharedDirector().getRunningScene())) {
			if (image.equals(image(n)) && n.isVisible()) {
				return true;
			}
		}
		return false;
	}
}
