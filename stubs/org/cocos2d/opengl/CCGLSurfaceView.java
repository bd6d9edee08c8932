// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.opengl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.cocos2d.layers.Layer;
import org.cocos2d.nodes.Director;

/** A plain view (no GL) that hands its touches to the running scene's layers. */
public class CCGLSurfaceView extends View {
	public CCGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Layer.dispatch(Director.sharedDirector().getRunningScene(), event);
		return true;
	}
}
