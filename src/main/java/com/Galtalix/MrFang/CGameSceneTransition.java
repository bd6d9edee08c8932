/*
 * Shows a shared full-screen loading image while one scene replaces another. createGameTransition
 * builds the loading node once and wraps the target scene. onEnter hides the incoming scene,
 * attaches the node and fades it in, and sceneAdded fades it out and finishes the transition. The
 * _bOnQuit flag lets either order work: if sceneAdded runs before the node is attached,
 * showLoadingAni repeats the call once the fade-in ends.
 */
package com.Galtalix.MrFang;

import org.cocos2d.actions.instant.CallFunc;
import org.cocos2d.actions.interval.FadeIn;
import org.cocos2d.actions.interval.FadeOut;
import org.cocos2d.actions.interval.IntervalAction;
import org.cocos2d.actions.interval.Sequence;
import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Director;
import org.cocos2d.nodes.Scene;
import org.cocos2d.nodes.Sprite;
import org.cocos2d.transitions.TransitionScene;

public class CGameSceneTransition extends TransitionScene {
	private static final int LOADING_BG = 1;
	private static final int LOADING_TITLE = 2;
	static CGameSceneTransition scene = null;

	/**
	 * Built on the first call only and reused by every later transition, so onExit detaches it
	 * without cleanup.
	 */
	public static CocosNode _loading = null;
	private static Sprite _loading_bg = null;

	boolean _bOnEnter = false;
	boolean _bOnQuit  = false;
	
	protected CGameSceneTransition(float t, Scene s) {
		super(t, s);
	}

	public static CGameSceneTransition createGameTransition(float t, Scene s) {
		if (null == _loading) {
			_loading = CocosNode.node();
			Director dir = Director.sharedDirector();
			String bg_name = "@loading_image.png";
			_loading_bg    = Sprite.sprite(CResourceMgr.createTexture(bg_name));
			_loading_bg.setPosition(dir.winSize().width/2, dir.winSize().height/2);
			_loading_bg.Name = "_loading_bg";
			_loading.addChild(_loading_bg, 0, LOADING_BG);
		}
		return new CGameSceneTransition(t, s);
	}
	
	public static CGameSceneTransition getCurrentGameTransition() {
		return scene;
	}
	
	public void sceneAdded() {
		_bOnQuit = true;
		CocosNode loadingNode = getChild(-86050082);
		if (null != loadingNode) {
			Sprite sprite = (Sprite) loadingNode.getChild(LOADING_BG);
			
			// The fade-out lasts duration/1.5; with the 0.5 passed by CGameStateManager that is
			// about 0.33 seconds.
			IntervalAction a_bg = Sequence.actions(	FadeOut.action_2(duration/1.5f),
					CallFunc.action(this, "disableLoadingAni"), 
					CallFunc.action(this, "finish")
					);
            sprite.runAction(a_bg);
            _bOnQuit = false;
		}
	}

	@Override
	public void onEnter(){
		super.onEnter();

		inScene.setVisible(false);    
		// The tag is how sceneAdded and onExit find the node again.
		addChild(_loading, 2, -86050082);

		CocosNode loadingNode = getChild(-86050082);

		Sprite sprite = (Sprite) loadingNode.getChild(LOADING_BG);

		IntervalAction a_bg = Sequence.actions( FadeIn.action_2(0.4f),
												CallFunc.action(this, "hideOutShowIn"),
												CallFunc.action(this, "showLoadingAni"));    
		sprite.runAction(a_bg);
	}

	public void showLoadingAni() {
		_bOnEnter = true;
		if (_bOnQuit) {
			sceneAdded();
		}
	}
	
	public void disableLoadingAni() {
		_bOnQuit = false;
	}

	@Override
	public void onExit(){
		super.onExit();
		removeChild(-86050082, false);
	}
}
