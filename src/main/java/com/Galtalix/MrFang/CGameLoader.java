/*
 * A singleton that boots the cocos2d engine inside an Android activity. startGame stores the
 * activity that other singletons read and builds a fullscreen GL view driven by the shared
 * Director. It then starts an empty scene and asks CGameStateManager to switch to the main state.
 * onDestroy ends the Director and kills the process, and the other lifecycle hooks do nothing.
 */
package com.Galtalix.MrFang;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import org.cocos2d.nodes.Director;
import org.cocos2d.nodes.Scene;
import org.cocos2d.opengl.CCGLSurfaceView;

public class CGameLoader implements IGameLoader
{
	public static int ST_WIDTH = 800;
	public static int ST_HEIGHT = 480;
			
	private static CGameLoader _loader = null;
	
	public static CGameLoader getInstance()
	{
		if (_loader == null) {
			_loader = new CGameLoader();
		}
		
		return _loader;
	}
	
	public static void startGame(Activity context) {
		// The activity is stored before the engine starts, since later code such as the CDBManager
		// constructor reads it through get_activity.
		getInstance().set_activity(context);
		getInstance().cocosStart(context);
		CGameStateManager.getInstance().switchNextScene(CGameStateManager.MAIN_STATE);
	}

	@Override
	public void onDestroy() {
		Director.sharedDirector().end();
        android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onStart() {
	}

	/**
	 * cocos engine start
	 */
	private void cocosStart(Activity context)
	{
		// Android requires window features to be requested before setContentView, which is why
		// this comes first.
		context.requestWindowFeature(Window.FEATURE_NO_TITLE);

		context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		mGLSurfaceView = new CCGLSurfaceView(context);
		
		context.setContentView(mGLSurfaceView);
		
		//Director
		Director.sharedDirector().attachInView(mGLSurfaceView);
		Director.sharedDirector().setLandscape(false);
		
        Director.sharedDirector().setDisplayFPS(false);
        // An interval of 1/60 second targets 60 frames per second.
        Director.sharedDirector().setAnimationInterval(1 / 60.0f);
        
		//Scene
		Scene scene = Scene.node_2();
		// An empty scene is started first, and CGameStateManager then replaces it with the main
		// state.
		Director.sharedDirector().runWithScene(scene);
		
		Director.sharedDirector().setNextScene();
	}
	
	//CCGLSurfaceView
	private CCGLSurfaceView mGLSurfaceView = null;
	private Activity _activity = null;
	
	public void set_activity(Activity _activity) {
		this._activity = _activity;
	}

	public Activity get_activity() {
		return _activity;
	}

}
