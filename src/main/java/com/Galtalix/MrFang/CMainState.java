/*
 * Builds the title screen: a scaled background, an animated logo, three mode buttons and a sound
 * toggle. The buttons and toggle are attached only once the logo animation calls
 * backgroundLoadDone, so no mode can be chosen before then. Each mode button stores its game mode
 * in CGameData and asks CGameStateManager for the next screen.
 */
package com.Galtalix.MrFang;

import android.view.MotionEvent;

import org.cocos2d.actions.instant.CallFunc;
import org.cocos2d.actions.interval.DelayTime;
import org.cocos2d.actions.interval.FadeIn;
import org.cocos2d.actions.interval.IntervalAction;
import org.cocos2d.actions.interval.ScaleTo;
import org.cocos2d.actions.interval.Sequence;
import org.cocos2d.actions.interval.Spawn;
import org.cocos2d.menus.Menu;
import org.cocos2d.menus.MenuItem;
import org.cocos2d.menus.MenuItemImage;
import org.cocos2d.nodes.Director;
import org.cocos2d.nodes.Sprite;
import org.cocos2d.types.CCPoint;
import org.cocos2d.types.CCRect;
import org.cocos2d.types.CCSize;

public class CMainState  extends CBaseState {
	Menu menu = null;
	Sprite m_pSoundOpt = null;
	
	public CMainState() {
		isTouchEnabled_ = true;
	}
	
	@Override
	public void stateInit() {
		CCSize winSize = Director.sharedDirector().winSize();
		
		Sprite pMainBg = Sprite.sprite(CResourceMgr
				.createTexture("@main_bg_1.png"));
		
		pMainBg.setPosition(winSize.width / 2, winSize.height / 2);
		addChild(pMainBg);
		
		// As on the play screen, the background is stretched per axis only when the window is
		// larger than the design size.
		if (winSize.width > CGameLoader.ST_WIDTH) {
			pMainBg.setScaleX(winSize.width/CGameLoader.ST_WIDTH);
		}
		if (winSize.height > CGameLoader.ST_HEIGHT) {
			pMainBg.setScaleY(winSize.height/CGameLoader.ST_HEIGHT);
		}
		

		Sprite pMainBg_Logo = Sprite.sprite(CResourceMgr
				.createTexture("@main_logo.png"));
		pMainBg_Logo.setPosition(winSize.width / 2, winSize.height / 2);
		addChild(pMainBg_Logo);
		// The logo starts invisible at scale 0 so the sequence below can grow it in.
		pMainBg_Logo.setScale(0.0f);

		// show logo.
		{
			ScaleTo pScale2 = ScaleTo.action(0.2f, 1.1f);
			ScaleTo pScale3 = ScaleTo.action(0.2f, 1.0f);
			FadeIn pMainBgFadeIn2 = FadeIn.action_2(0.3f);
			Spawn pSpa2 = Spawn.actions(pScale2, pMainBgFadeIn2);
			// Timeline: a 0.4 s delay, then a 0.2 s scale to 1.1 alongside a 0.3 s fade-in (the
			// Spawn lasts 0.3 s, the longer of the two), then 0.2 s back to 1.0, so
			// backgroundLoadDone fires about 0.9 s after the start.
			IntervalAction pSeq2 = Sequence.actions(DelayTime.action_2(0.4f),
													pSpa2, pScale3, 
													CallFunc.action(this, "backgroundLoadDone"));
			pMainBg_Logo.runAction(pSeq2);
		}

		MenuItem normalGameMenuItem = MenuItemImage.itemByTexture2D(
											CResourceMgr.createTexture("@normal_game.png"), 
											CResourceMgr.createTexture("@normal_game_down.png"),
											null, this, "normalGameMode");
		
		normalGameMenuItem.setPosition(winSize.width / 6, 25);
		normalGameMenuItem.setAnchorPoint(0.5f, 0.5f);
		MenuItem aiGameMenuItem = MenuItemImage.itemByTexture2D(
										CResourceMgr.createTexture("@ai_mode.png"),
										CResourceMgr.createTexture("@ai_mode_down.png"), 
									    null, this, "aiGameMode");
		
		aiGameMenuItem.setPosition(winSize.width / 2 - 40.0f, 70.0f);
		aiGameMenuItem.setAnchorPoint(0.5f, 0.5f);
		
		MenuItem timeGameMenuItem = MenuItemImage.itemByTexture2D(
										CResourceMgr.createTexture("@time_mode.png"),
										CResourceMgr.createTexture("@time_mode_down.png"),
										null, this, "timeGameMode");
										
		timeGameMenuItem.setPosition(winSize.width *4/5 - 10.0f, 25.0f);
		
		timeGameMenuItem.setAnchorPoint(0.5f, 0.5f);
		
		// The menu and sound sprite are built here but added later in backgroundLoadDone.
		menu = Menu.menu(normalGameMenuItem, aiGameMenuItem, timeGameMenuItem);
	    menu.setPosition(0, 0);
	    
	    m_pSoundOpt = Sprite.sprite(
				CSoundManager.getInstance().getSoundTexture());
	    // Top-left corner: a twentieth of the width in and a tenth of the height down.
	    m_pSoundOpt.setPosition(winSize.width / 20, winSize.height - winSize.height / 10);
		CSoundManager.getInstance().playBackgroundMusic("bg_credit.mp3");
	}
	
	public void backgroundLoadDone() {
		addChild(menu);
		addChild(m_pSoundOpt);
	}
	
	public void normalGameMode() {
		CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_MENUCLICK,0);
		CGameData.getInstance().setGameMode(CGameData.GAME_ARCADE_MODE);
		
		CGameStateManager.getInstance().switchNextScene(CGameStateManager.STAGE_SEL_STATE);
	}
	
	public void aiGameMode() {
		CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_MENUCLICK,0);
		CGameData.getInstance().setGameMode(CGameData.GAME_IQ_MODE);
		
		CGameStateManager.getInstance().switchNextScene(CGameStateManager.STAGE_SEL_STATE);
	}
	
	/**
	 * Time attack skips stage select and opens the play screen directly; CGameState loads whatever
	 * level CGameData holds as selected.
	 */
	public void timeGameMode() {
		CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_MENUCLICK,0);
		CGameData.getInstance().setGameMode(CGameData.GAME_TIME_ATTACK);
		
		CGameStateManager.getInstance().switchNextScene(CGameStateManager.GAME_STATE);
	}
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		CCPoint location = convertTouchToNodeSpace(event);
		// The parent check matters because the sprite exists from stateInit but is attached only
		// after the logo animation, so touches before then are ignored.
		if (m_pSoundOpt.getParent() != null && m_pSoundOpt.isVisible() && (CCRect.containsPoint(m_pSoundOpt.getBoundingBox(), location)) ) {
			CSoundManager.getInstance().setSoundOpt();
			m_pSoundOpt.setTexture(CSoundManager.getInstance().getSoundTexture());
		}
		return true;
	}
}
