/*
 * Swaps the game between its main menu, stage select and play screens, each shown through a
 * CGameSceneTransition; getInstance creates one shared manager lazily.
 */
package com.Galtalix.MrFang;

import org.cocos2d.nodes.Director;
import org.cocos2d.nodes.Scene;

public class CGameStateManager {
	private static CGameStateManager _state = null;
	private Scene _scene = null;

	public final static int MAIN_STATE      = 0;
	public final static int STAGE_SEL_STATE = 1;
	public final static int GAME_STATE      = 2;

	public static CGameStateManager getInstance() {
		if (_state == null) {
			_state = new CGameStateManager();
		}
		return _state;
	}

	public void switchNextScene(int nState) {
		// The old scene's children are removed and every cached texture is released before the new
		// state loads its own.
		if (_scene != null) {
			_scene.removeAllChildren(true);
			_scene = null;
			CResourceMgr.clearTexture();
		}

		_scene = Scene.node_2();
		CBaseState state = null;
		
		switch (nState) {
			case MAIN_STATE: {
				state = new CMainState();
				_scene.addChild(state);
			}
				break;
			case STAGE_SEL_STATE: {
				state = new CStageSelect();
				_scene.addChild(state);
			}
				break;
			case GAME_STATE: {
				state = new CGameState();
				_scene.addChild(state);
			}
				break;
		}
		
		CGameSceneTransition transition = CGameSceneTransition.createGameTransition(0.5f, _scene);
		Director.sharedDirector().replaceScene(transition);
		
		// stateInit runs after replaceScene, and sceneAdded comes last to start the loading
		// image's fade-out; an unknown nState leaves an empty scene with no stateInit.
		if (state != null) {
			state.stateInit();
		}
		
		transition.sceneAdded();
	}
}
