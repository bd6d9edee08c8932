/*
 * Runs the play screen: stateInit builds the background, bottom frame, rotate and menu buttons and
 * sound toggle, creates the level and cube managers, loads the selected level and schedules
 * stateUpdate every frame. Buttons and touches change the level manager's status, and stateUpdate
 * reacts to that status by clearing the cube stage and loading the same or the next level before
 * stepping the cube manager. The game mode from CGameData picks the background texture and music
 * for each level.
 */
package com.Galtalix.MrFang;

import android.view.MotionEvent;

import org.cocos2d.actions.base.RepeatForever;
import org.cocos2d.actions.interval.Animate;
import org.cocos2d.menus.Menu;
import org.cocos2d.menus.MenuItem;
import org.cocos2d.menus.MenuItemImage;
import org.cocos2d.nodes.Director;
import org.cocos2d.nodes.Sprite;
import org.cocos2d.opengl.Texture2D;
import org.cocos2d.types.CCPoint;
import org.cocos2d.types.CCRect;
import org.cocos2d.types.CCSize;

/**
 * Play screen. CLevelMgr and CCubeMgr drive the level. Rotation and cube touches are accepted only
 * in GAME_GO. GAME_RETRY reloads the level and GAME_NEXT advances to the next one.
 */
public class CGameState extends CBaseState {

	Sprite                 m_pBackgroundSprite;
	Animate                m_pBackgroundAnimate;
	RepeatForever          repeat_runbackground;
	
	CCubeMgr               m_pCubeMgr;
	CLevelData             m_pLevelData;
	CLevelMgr              m_pLevelMgr;
	
	Sprite                 m_pSoundOpt;
	Sprite                 m_pMenu;
	Sprite                 m_pGameBG;
	Texture2D              m_pNormalGameBG;
	Sprite                 m_pTimer;
	
	Sprite                 m_pRotLeft;
	Sprite                 m_pRotRight;
	Sprite                 m_pRetry;
	int                    m_nLevel;
	int                    m_nPreLevel;
	
	public CGameState() {
		isTouchEnabled_ = true;
	}
	
	@Override
	public void stateInit() {
		// m_nPreLevel is the level that stateUpdate reloads on retry.
		m_nLevel     = CGameData.getInstance().getSelectLevel();
		m_nPreLevel  = m_nLevel;
		CCSize size  = Director.sharedDirector().winSize();
		
		m_pNormalGameBG = CResourceMgr.createTexture("@bg.png");
		m_pGameBG       = Sprite.sprite(m_pNormalGameBG);
		m_pGameBG.setPosition(size.width/2, size.height/2);
		
		// The background is stretched only when the window exceeds the design size, so a window
		// twice the design width gets scaleX 2; smaller windows keep scale 1.
		if (size.width > CGameLoader.ST_WIDTH) {
			m_pGameBG.setScaleX(size.width/CGameLoader.ST_WIDTH);
		}
		
		if (size.height > CGameLoader.ST_HEIGHT) {
			m_pGameBG.setScaleY(size.height/CGameLoader.ST_HEIGHT);
		}
		addChild(m_pGameBG);
		
		Sprite  pBottom  = Sprite.sprite(CResourceMgr.createTexture("@frame.png"));
	    pBottom.setScale(CCubeMgr._game_scale);
		// Anchored at its bottom centre so the frame sits on the bottom edge at any window height.
		pBottom.setAnchorPoint(0.5f, 0);
		pBottom.setPosition(size.width/2, 0);
		addChild(pBottom);	  
		
		m_pSoundOpt = Sprite.sprite(CSoundManager.getInstance().getSoundTexture());

		// The level manager is set up first because setupCube receives it.
		m_pLevelMgr = new CLevelMgr();
		m_pLevelMgr.setupLevel(this);
		
		m_pCubeMgr  = new CCubeMgr();
		m_pCubeMgr.setupCube(this, m_pLevelMgr); 
		
		MenuItem rotateRightMenuItem = MenuItemImage.itemByTexture2D(CResourceMgr.createTexture("@rotate_right.png"),
																	 CResourceMgr.createTexture("@rotate_right_down.png"), 
																		null, this, "rotateRight");
		
		// This button sits near the left edge, a tenth of the width in, and rotateLeftMenuItem
		// mirrors it on the right.
		rotateRightMenuItem.setPosition(size.width / 10, size.height / 2);

		MenuItem rotateLeftMenuItem = MenuItemImage.itemByTexture2D( CResourceMgr.createTexture("@rotate_left.png"), 
																	 CResourceMgr.createTexture("@rotate_left_down.png"), 
																	 null, this, "rotateLeft");
		
		rotateLeftMenuItem.setPosition(size.width-size.width / 10, size.height / 2);
		
		MenuItem MenuMenuItem = MenuItemImage.itemByTexture2D( CResourceMgr.createTexture("@menu.png"), 
																	    CResourceMgr.createTexture("@menu_down.png"), 
																	    null, this, "selectMenuItem");

		MenuMenuItem.setPosition(size.width-size.width / 10, size.height / 10);
		
		// The sound toggle is a plain sprite, not a menu item, so ccTouchesBegan hit-tests it
		// itself.
		m_pSoundOpt.setPosition(size.width / 10 , size.height / 10);
		addChild(m_pSoundOpt);
		
		Menu gameMenu = Menu.menu( rotateRightMenuItem, rotateLeftMenuItem, MenuMenuItem);
		gameMenu.setPosition(0, 0);
		addChild(gameMenu, 1); 
		
		m_pLevelData = new CLevelData();
		setupLevel(m_nLevel, CGameData.getInstance().getGameMode());
		schedule("stateUpdate");
	}
	
	public void rotateRight() {
		turnRight();
	}
	
	public void rotateLeft() {
		turnLeft();
	}
	
	/**
	 * Pauses only while no popup menu is open.
	 */
	public void selectMenuItem() {
		if (false == m_pLevelMgr.getPopMenuStatus()) {
			if (null != m_pLevelMgr) {
				CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_MENUCLICK, 0);
				m_pLevelMgr.gamePaused();
			}
		}
	}
	
	/**
	 * Retry is taken only in GAME_GO. Setting GAME_RETRY makes the next stateUpdate reload the same
	 * level.
	 */
	public void selectRetryItem() {
		if (m_pLevelMgr.getGameStatus() == CLevelMgr.GAME_GO) {
			CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_MENUCLICK, 0);
			m_pLevelMgr.setGameStatus(CLevelMgr.GAME_RETRY);
		}
	}
	
	/**
	 * Besides GAME_GO, a rotation also needs the popup menu closed.
	 */
	public void turnLeft() {
		if (m_pLevelMgr.getGameStatus() == CLevelMgr.GAME_GO && 
			m_pLevelMgr.getPopMenuStatus() == false       && 
			m_pCubeMgr != null ) {
			m_pCubeMgr.rotateLeft();
		}
	}
	
	public void turnRight() {
		if (m_pLevelMgr.getGameStatus() == CLevelMgr.GAME_GO && 
			m_pLevelMgr.getPopMenuStatus() == false       && 
			m_pCubeMgr != null ) {
			m_pCubeMgr.rotateRight();
		}
	}
	
	public void selectButtonForTouch(CCPoint touchLocation) {
	}
	
	/**
	 * Starts both managers on the level and records it in CGameData as the selected level, then
	 * picks visuals by mode. IQ mode gets its own background and music, and time attack gets the
	 * combo background. Other modes use the cached normal background for LEVEL_POINT levels and
	 * the time-attack background otherwise. Every mode other than IQ plays gamebg.mp3.
	 */
	public void setupLevel(int nLevel, int nGameMode) {
		m_pLevelMgr.runLevel(nLevel, nGameMode);
		m_pCubeMgr.setupLevel(nLevel, nGameMode);
		CGameData.getInstance().setSelectLevel(nLevel);
		
		if (CGameData.GAME_IQ_MODE == nGameMode) {
			m_pGameBG.setTexture(CResourceMgr.createTexture("@ai_bg.png"));
			CSoundManager.getInstance().playBackgroundMusic("iq_bg.mp3");
		} else {
			if (CGameData.GAME_TIME_ATTACK == nGameMode) {
				m_pGameBG.setTexture(CResourceMgr.createTexture("@combo_bg.png"));
			} else {
				int nType = CLevelData.getInstance().getLevelType(nLevel);
				if (nType == CLevelData.LEVEL_POINT) {
					m_pGameBG.setTexture(m_pNormalGameBG);
				} else {
					m_pGameBG.setTexture(CResourceMgr.createTexture("@timeattack_bg.png"));
				}
			}

			CSoundManager.getInstance().playBackgroundMusic("gamebg.mp3");
		}
	}

	public void stateUpdate(float dt) {
		// GAME_RETRY rebuilds m_nPreLevel, the level most recently started.
		if (m_pLevelMgr.getGameStatus() == CLevelMgr.GAME_RETRY) {
			// The old cubes are cleared before setupLevel builds the new stage.
			m_pCubeMgr.clearCubeStage();
			m_nLevel = m_nPreLevel;
			setupLevel(m_nLevel, CGameData.getInstance().getGameMode());
		}
		
		// GAME_NEXT moves to the next level and wraps to 0 after the last one; with getMaxLevel()
		// 30, level 29 goes to 0. The new level also becomes the retry target.
		if (m_pLevelMgr.getGameStatus() == CLevelMgr.GAME_NEXT ) {
			m_pCubeMgr.clearCubeStage();
			m_nLevel++;				
			int nMaxLevel = CLevelData.getInstance().getMaxLevel();
			if (m_nLevel > nMaxLevel-1) {
				m_nLevel = 0;
			}
			m_nPreLevel = m_nLevel;
			setupLevel(m_nLevel, CGameData.getInstance().getGameMode());
		}
		
		// Runs every frame after any level switch, so the cube manager steps the freshly set-up
		// stage.
		if (null != m_pCubeMgr) {
			m_pCubeMgr.update(dt);
		}
	}
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		// All screen input, the sound toggle included, is ignored while a popup menu is open; true
		// is returned either way.
		if (m_pLevelMgr.getPopMenuStatus() == false ) {
			CCPoint touchLocation = convertTouchToNodeSpace( event );
			// The level manager sees each touch first, in any status; the status is read again
			// after this call, so whether the cubes get the touch depends on the status it leaves.
			m_pLevelMgr.onTouchScreen(touchLocation);
			
			if (m_pLevelMgr.getGameStatus() == CLevelMgr.GAME_GO) { 
				selectButtonForTouch(touchLocation);
			}
			
			if(m_pLevelMgr.getGameStatus() == CLevelMgr.GAME_GO) {
				m_pCubeMgr.touchCube(touchLocation);
			}
			
			// The toggle works in any game status; its texture is refreshed from CSoundManager
			// after the option flips.
			if(CCRect.containsPoint(m_pSoundOpt.getBoundingBox(), touchLocation)) {
				CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_MENUCLICK, 0);
				CSoundManager.getInstance().setSoundOpt();
				m_pSoundOpt.setTexture(CSoundManager.getInstance().getSoundTexture());
			}    
		}
		return true;
	}

}
