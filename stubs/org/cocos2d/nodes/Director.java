// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.nodes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.types.CCPoint;
import org.cocos2d.types.CCSize;

/**
 * Runs the frames: a Handler on the main looper posts one every animation interval. A frame
 * first swaps in the pending scene, then steps the actions and timers of the running tree.
 */
public class Director {
	public static Activity me;
	public static GL10 myGL;
	private static Director _director;

	private View view;
	private Scene running, next;
	private Handler handler;
	private long interval = 17, last;
	private final Runnable frame = new Runnable() {
		public void run() {
			handler.postDelayed(this, interval);
			long now = SystemClock.uptimeMillis();
			float dt = (now - last) / 1000f;
			last = now;
			setNextScene();
			Scene s = running;
			if (s != null) {
				Scene in = s.inner();
				s.visit(dt);
				if (in != null) {
					in.visit(dt);
				}
			}
		}
	};

	public static Director sharedDirector() {
		if (_director == null) {
			_director = new Director();
		}
		return _director;
	}

	/** The view's context becomes me, the activity. */
	public void attachInView(View v) {
		view = v;
		me = (Activity) v.getContext();
	}

	public void setLandscape(boolean on) {
	}

	public void setDisplayFPS(boolean on) {
	}

	public void setAnimationInterval(double seconds) {
		interval = Math.max(1, Math.round(seconds * 1000));
	}

	public void runWithScene(Scene s) {
		replaceScene(s);
	}

	/** s becomes the running scene at the start of the next frame; starts the frames if need be. */
	public void replaceScene(Scene s) {
		next = s;
		if (handler == null || !handler.hasCallbacks(frame)) {
			handler = new Handler(Looper.getMainLooper());
			last = SystemClock.uptimeMillis();
			handler.postDelayed(frame, interval);
		}
	}

	/** The pending scene, if any, becomes the running one now. */
	public void setNextScene() {
		Scene s = next;
		if (s != null) {
			next = null;
			setRunningScene(s);
		}
	}

	/** s runs from now on: the old scene exits, s enters unless it is running already. */
	public void setRunningScene(Scene s) {
		Scene old = running;
		running = s;
		if (old != null && old != s && old.isRunning()) {
			old.onExit();
		}
		if (!s.isRunning()) {
			s.onEnter();
		}
	}

	public Scene getRunningScene() {
		return running;
	}

	/** The display size in pixels. */
	public CCSize winSize() {
		if (view == null) {
			return new CCSize(0, 0);
		}
		DisplayMetrics m = view.getResources().getDisplayMetrics();
		return new CCSize(m.widthPixels, m.heightPixels);
	}

	/** View to engine coordinates: y grows upward. */
	public CCPoint convertCoordinate(float x, float y) {
		return CCPoint.ccp(x, winSize().height - y);
	}

	public Activity getActivity() {
		return me;
	}

	/** Stops the frames; the running scene exits. */
	public void end() {
		if (handler != null) {
			handler.removeCallbacks(frame);
			handler = null;
		}
		next = null;
		Scene s = running;
		running = null;
		if (s != null && s.isRunning()) {
			s.onExit();
		}
	}
}
