/*
 * Runs one level of a cocos2d game: it builds the on-screen score, combo, goal and clock display,
 * counts the level clock down once a second, turns hits and combos into progress towards a level
 * target, and shows the start, pause, fail, complete and unlock dialogs. setupLevel must run once
 * first, since it adds the sprites to the main layer and starts the repeating timer. runLevel is
 * then called for each level. Pressing start, or skipping the start dialog, sets the countdown
 * status, and the timer tick later switches to play and calls resetGame. From there AddScore,
 * addCombo and the time-out animation move the status to complete or fail and open the matching
 * menu. The status, pause and pop-menu fields are shared by the tick, the menu callbacks and
 * outside callers, and destroy stops the timer.
 */
package com.Galtalix.MrFang;

import android.app.Activity;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2d.actions.base.RepeatForever;
import org.cocos2d.actions.instant.CallFuncN;
import org.cocos2d.actions.interval.Blink;
import org.cocos2d.actions.interval.DelayTime;
import org.cocos2d.actions.interval.FadeIn;
import org.cocos2d.actions.interval.FadeOut;
import org.cocos2d.actions.interval.IntervalAction;
import org.cocos2d.actions.interval.MoveTo;
import org.cocos2d.actions.interval.Repeat;
import org.cocos2d.actions.interval.RotateBy;
import org.cocos2d.actions.interval.RotateTo;
import org.cocos2d.actions.interval.ScaleTo;
import org.cocos2d.actions.interval.Sequence;
import org.cocos2d.actions.interval.Spawn;
import org.cocos2d.layers.Layer;
import org.cocos2d.menus.Menu;
import org.cocos2d.menus.MenuItem;
import org.cocos2d.menus.MenuItemImage;
import org.cocos2d.nodes.Animation;
import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Director;
import org.cocos2d.nodes.LabelAtlas;
import org.cocos2d.nodes.Sprite;
import org.cocos2d.opengl.Texture2D;
import org.cocos2d.types.CCColor3B;
import org.cocos2d.types.CCPoint;
import org.cocos2d.types.CCSize;
import org.cocos2d.utils.CCFormatter;

/**
 * Menu items and CallFuncN actions name this class's methods by string ("gameRetry",
 * "dialogLoadDone" and others), so those methods must keep their exact names and parameter lists.
 * The CallFuncN targets take a CocosNode sender, and the menu targets take no arguments.
 */
public class CLevelMgr extends CocosNode
{	
	//游戏玩法
	int m_nGameType;
	
	//游戏模式
	int	m_nGameMode;
	
	/**
	 * Set by setupLevel, and every sprite this class creates is added under it. It stays null
	 * until then, so runLevel and the dialogs cannot run before setupLevel.
	 */
	Layer m_pMainLayer = null;
	
	/**
	 * Level data singleton, fetched at the end of setupLevel and read for each level's time,
	 * target count and type.
	 */
	CLevelData m_pLevelData;
	
	/**
	 * Remaining seconds on the level clock, lowered by one on each tick. The default of 60 only
	 * sizes m_fScaleStep at construction; resetGame loads the real value from the level data.
	 */
	int m_nLevelTime = 60;

	//当前分数
	int m_nScore = 0;
	
	//终点分数
	int m_nLevelScore;
	
	//进行中
	public static final int GAME_GO 	 = 0;
	
	//准备倒数
	public static final int GAME_COUNTDOWN = 2;
	
	//显示菜单
	public static final int GAME_OVER 	 = 1;
	
	//完成
	public static final int GAME_COMPLETE= 3;

	//失败
	public static final int GAME_FAIL= 6;
	
	//重玩
	public static final int GAME_RETRY = 4;
	
	//下一个
	public static final int GAME_NEXT = 5;
	
	/**
	 * Menu types stored in m_nMenuType and chosen by loadGameMenu. Their values overlap the GAME_*
	 * status codes, so the two sets must never be mixed.
	 */
	private static final int game_none = 0;
	private static final int game_pause = 1;
	private static final int game_failed = 2;
	private static final int game_complete = 3;
	private static final int new_record = 4;
	
	//游戏状态
	int m_nGameStatus = GAME_OVER;
	
	//连击数
	int m_nCombo = -1;
	
	/**
	 * Equals the length of g_fCombo. addCombo only indexes the table while the combo is below 19,
	 * so from combo 19 on the multiplier stays at the last value it set, 4.8.
	 */
	static final int MAX_COUNT_COMBO = 19;
	
	int m_nHitMode = -1;
	
	/**
	 * Score multiplier indexed by combo count. Combo 0 (the first hit) gives 1.0, and combo 3
	 * gives 2.0, so a 100-point hit at combo 3 adds 200 in a point level.
	 */
	float g_fCombo[] = 
	{1.0f,1.2f,1.5f,2.0f,2.2f,2.4f,2.6f,2.8f,3.0f
	 ,3.2f,3.4f,3.6f,3.8f,4.0f,4.2f,4.4f,4.6f,4.8f
	 ,5.0f,};
	
	//当前关卡ID
	int m_nCurrentLevelID = -1;
	
	//目标
	Sprite m_pGoalSprite;
	
	/**
	 * Countdown step run by the tick, from 2 down to -1. It goes back to GAME_COUNTDOWN (2) when
	 * play begins, so the next countdown starts fresh.
	 */
	int m_nCountDown = GAME_COUNTDOWN;
	
	/**
	 * Applied only by AddScore in point levels. addCombo sets it from g_fCombo, and a broken combo
	 * or runLevel sets it back to 1.0.
	 */
	float m_fMultiple = 1.0f;
	
	//暂停
	boolean		  m_bPause = false;
	
	/**
	 * Holds the menu built most recently. Each dialog builder replaces it, and the old one leaves
	 * the screen through removeAllChildren on m_pStageStartView, not through this field.
	 */
	Menu		  m_pMenu;
	
	//菜单类型
	int			  m_nMenuType  = game_none;
	
	//进度条
	Sprite		  m_progressSprite;
	
	///文字
	Sprite		  m_pGoalName_points,m_pGoalName_combo,m_pComboName,m_pPointName,m_pBestScoreName;
	/**
	 * Each atlas label draws digits from an image of fixed-size cells whose first character is
	 * '.'. Their strings are always zero-padded with CCFormatter, so the digit count stays fixed.
	 */
	LabelAtlas	  m_pGoalLabel,m_pCurrentScoreLabel,m_pScoreLabel,
			  	  m_pScaleLabel,m_pComboLabel,m_pLevelLabel,m_pTimerLabel,m_pTimeBestScoreLabel;
	
	//变化进度条
	float		  m_fProgressScale = 0.0f;
	/**
	 * Fraction of the bar added on each showProgressBar call. With the default 60 it is 1/600.
	 * runLevel recomputes it as 1/(levelTime*10), so a 30-second level gives 1/300, and 300 calls
	 * fill the bar.
	 */
	float		  m_fScaleStep = 1.0f/(m_nLevelTime*10);
	
	//游戏开始读取场景
	CocosNode	  m_pStageStartView;
	
	//开始按钮
	Sprite		  m_pGoBtn,m_pNextBtn,m_pRetryBtn;
	
	//开场图片
	Sprite		  m_pReadyGo_1,m_pReadyGo_2,m_pReadyGo_Go;
	
	//时间到图片
	Sprite		  m_pTimeOut_TimeSprite = null;
	/**
	 * Created by runLevel only for modes other than IQ and null before that. showTimeOut and
	 * showTimeOutDone use both sprites without a null check.
	 */
	Sprite		  m_pTimeOut_OutSprite = null;
	Animation	  m_pTimeOutAnimation = null;

	Sprite 		  m_pBgCover;
	
	
	//已通过关卡数
	static int	  n_maxPassedLevel = 0;
	
	/**
	 * Score that completes an IQ-mode level, set through setIQModeScoreTarget. It must be set
	 * before play, because AddScore compares against it and divides by it.
	 */
	int m_nIQModeScoreTarget;
	/**
	 * Mode chosen in openNewGameMode and read by dialogLoadDone_newMode. The IQ mode shows the
	 * puzzle unlock image, and any other value shows the time-attack image.
	 */
	int m_nNewGameMode = 0;
	
	/**
	 * Loaded in setupLevel and reused each time a dialog is built, so the dialogs do not create
	 * these textures again.
	 */
	Texture2D				m_pNextButtonTexture,
					   	    m_pRetryButtonTexture,
					   	    m_pGoButtonTexture,
					   	    m_pFailedTexture,
					   	    m_pCompleteTexture,
					   	    m_pPauseGameTexture,
					   	    m_pDialogBackground,
					   	    m_pCoverBGTexture,
					   	    m_pNewRecordTexture;
	
	///给定时器使用
	Timer m_pTimer;			   	   
	
	/**
	 * Does no setup of its own. setupLevel must be called before any other method.
	 */
	public CLevelMgr(){};
	
	/**
	 * Builds the display on mainLayer, mostly at z 2. Several sprites are placed from the position
	 * and height of a sprite made earlier, so the order of creation matters. It then starts the
	 * one-second timer and adds the dialog container at z 6, above the display.
	 */
	public void setupLevel(Layer mainLayer )
	{
		m_pMainLayer = mainLayer;
		
		CCSize size = Director.sharedDirector().winSize();	
		
		
		// The background frame is hidden at once, and only the layer keeps a reference to it.
		Sprite pProgressBG = Sprite.sprite(CResourceMgr.createTexture("@loadingprogbg.png"));
		pProgressBG.setPosition(size.width/2,size.height-23);
		m_pMainLayer.addChild(pProgressBG,2);
		pProgressBG.setVisible(false);		
		
		m_progressSprite = Sprite.sprite(CResourceMgr.createTexture("@bar1.png"));
		// Anchored at its left edge, so setScaleX grows the bar to the right from size.width/2-136
		// instead of from its centre.
		m_progressSprite.setAnchorPoint(0.0f, 0.5f);	
		m_progressSprite.setPosition(size.width/2-136, size.height-23);	
		m_progressSprite.setScaleX(m_fProgressScale);
		m_progressSprite.setVisible(false);
		m_pMainLayer.addChild(m_progressSprite,2);
				
		m_pPointName = Sprite.sprite(CResourceMgr.createTexture("@game_point.png"));
		m_pPointName.setPosition(size.width - size.width/10, size.height - size.height/6);
		m_pMainLayer.addChild(m_pPointName,2);
				
		m_pBestScoreName = Sprite.sprite(CResourceMgr.createTexture("@best.png"));
		m_pBestScoreName.setPosition(size.width/10,size.height);
		m_pBestScoreName.setAnchorPoint(0.5f, 1.0f);
		m_pMainLayer.addChild(m_pBestScoreName,2);
		m_pBestScoreName.setVisible(false);
				
		m_pTimeBestScoreLabel = LabelAtlas.label("000000", "@point_number.png", 20, 28, '.');
		// Depends on m_pBestScoreName being positioned first. The label sits 2.4 of that sprite's
		// heights below the top-anchored title.
		m_pTimeBestScoreLabel.setPosition(size.width/10, m_pBestScoreName.getPositionY() - m_pBestScoreName.getHeight()*2.4f);
		m_pTimeBestScoreLabel.setAnchorPoint(0.5f,0.5f);
		m_pMainLayer.addChild(m_pTimeBestScoreLabel,2);
		m_pTimeBestScoreLabel.setVisible(false);			
		
		m_pCoverBGTexture		=	CResourceMgr.createTexture("@bg01.png");
		m_pDialogBackground		=	CResourceMgr.createTexture("@kuang.png");
		
		m_pFailedTexture      	= CResourceMgr.createTexture("@level_failed.png");
		m_pCompleteTexture    	= CResourceMgr.createTexture("@level_complete.png");
		m_pNewRecordTexture		= CResourceMgr.createTexture("@new_record.png");
		
		m_pPauseGameTexture   = CResourceMgr.createTexture("@pause.png");		
				
		m_pGoalSprite = Sprite.sprite(CResourceMgr.createTexture("@goal.png"));
		m_pGoalSprite.setPosition(size.width/10,size.height);		
		m_pGoalSprite.setAnchorPoint(0.5f, 1.0f);
		m_pMainLayer.addChild(m_pGoalSprite,2);
		m_pGoalSprite.setVisible(false);
				
		m_pGoalName_points = Sprite.sprite(CResourceMgr.createTexture("@game_point.png"));
		// The goal sprite is anchored at its top and placed at the screen top, so this sits 1.4 of
		// its heights below the screen edge.
		m_pGoalName_points.setPosition(size.width/10,m_pGoalSprite.getPositionY() - m_pGoalSprite.getHeight()*1.4f);	
		m_pMainLayer.addChild(m_pGoalName_points,2);
		m_pGoalName_points.setVisible(false);
		
		m_pCurrentScoreLabel = LabelAtlas.label("000000", "@point_number.png", 20, 28, '.');
		m_pCurrentScoreLabel.setAnchorPoint(0.5f,0.5f);
		m_pCurrentScoreLabel.setPosition(size.width - size.width/10,m_pPointName.getPositionY() - m_pPointName.getHeight());
		m_pMainLayer.addChild(m_pCurrentScoreLabel,2);
				
		m_pComboName = Sprite.sprite(CResourceMgr.createTexture("@game_combo.png"));
		// Placed from m_pGoalName_points even though that sprite is hidden, because only its
		// position is used.
		m_pComboName.setPosition(size.width/10,m_pGoalName_points.getPositionY() - m_pGoalName_points.getHeight()*1.9f);
		m_pMainLayer.addChild(m_pComboName,2);
				
		m_pComboLabel = LabelAtlas.label("000", "@point_number.png", 20, 28, '.');
		m_pComboLabel.setAnchorPoint(0.5f,0.5f);
		m_pComboLabel.setPosition(size.width/10,m_pComboName.getPositionY() - m_pComboName.getHeight());
		m_pMainLayer.addChild(m_pComboLabel,2);
						
		m_pGoalName_combo = Sprite.sprite(CResourceMgr.createTexture("@game_combo.png"));
		m_pGoalName_combo.setPosition(size.width/10,m_pGoalSprite.getPositionY() - m_pGoalSprite.getHeight()*1.4f);
		m_pMainLayer.addChild(m_pGoalName_combo,2);
		m_pGoalName_combo.setVisible(false);
				
		m_pGoalLabel = LabelAtlas.label("000000", "@point_number.png", 20, 28, '.');
		m_pGoalLabel.setColor(new CCColor3B(255,255,255));
		m_pGoalLabel.setPosition(size.width/10,m_pGoalName_points.getPositionY() - m_pGoalName_points.getHeight());
		m_pGoalLabel.setAnchorPoint(0.5f,0.5f);
		m_pMainLayer.addChild(m_pGoalLabel,2);
		m_pGoalLabel.setVisible(false);			
		
		Sprite	pTimer = Sprite.sprite(CResourceMgr.createTexture("@time.png"));
		pTimer.setPosition(size.width - size.width/6,size.height - size.height/15);
		m_pMainLayer.addChild(pTimer,1);
			
		// Uses a larger 30x40 digit atlas. The anchor at x 0 makes the three digits extend
		// rightward from the clock icon.
		m_pTimerLabel	= LabelAtlas.label("000", "@number2.png", 30, 40, '.');
		m_pTimerLabel.setColor(new CCColor3B(255,255,255));
		m_pTimerLabel.setAnchorPoint(0.0f,0.5f);
		m_pTimerLabel.setPosition(size.width - size.width/7,size.height - size.height/15);
		m_pMainLayer.addChild(m_pTimerLabel,2);
				
					
		
		
		// Ticks start immediately and repeat every 1000 ms until destroy cancels the timer. Each
		// tick is handed to the thread that runs the game's frames and touches.
		m_pTimer = new Timer();
		// changeTime is a TimerTask, but here it only serves as the Runnable posted to
		// runOnUiThread, so its run method executes on the UI thread and not on the Timer's own
		// thread.
		final changeTime pTick = new changeTime();
		final Activity pActivity = Director.sharedDirector().getActivity();
		// The Timer thread only posts the work. schedule(task, 0, 1000) waits one second after
		// each run, so ticks can drift but never pile up on the timer side.
		m_pTimer.schedule(new TimerTask() { public void run() { pActivity.runOnUiThread(pTick); } }, 0, 1000);
		
		m_pLevelData = CLevelData.getInstance();
		
		// Empty container for every dialog. Each dialog builder clears it with
		// removeAllChildren(true) before adding new children.
		m_pStageStartView = CocosNode.node();
		m_pMainLayer.addChild(m_pStageStartView,6);	
		
	}
	
	/**
	 * Returns a new point just to the right of the label that tracks progress. For combo levels it
	 * is the combo label moved right by 20, and otherwise the score label moved right by 40. For
	 * example, a score label at x 432 gives x 472.
	 */
	public CCPoint getExperencePos()
	{
		CCPoint pos;		
		
		if( CLevelData.getInstance().getLevelType(m_nCurrentLevelID) == CLevelData.LEVEL_COMBO )
		{
			pos = CCPoint.ccp(m_pComboLabel.getPosition().x,m_pComboLabel.getPosition().y);
			pos.x+=20;
		}
		else
		{
			pos = CCPoint.ccp(m_pCurrentScoreLabel.getPositionX(),m_pCurrentScoreLabel.getPositionY());
			pos.x+=40;
		}
		
		return pos;		
	}
	
	/**
	 * Menu callback. It only records GAME_RETRY for whoever polls getGameStatus, since the tick
	 * neither counts down nor stops on that status.
	 */
	public void gameRetry()
	{
		CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_MENUCLICK,0);
		
		
		setGameStatus(GAME_RETRY);
		
		m_pStageStartView.removeAllChildren(true);
		
		m_bPopMenu = false;

		
	}
	
	/**
	 * Clearing m_bPause lets the next tick count the clock again. The dialog is removed at once.
	 */
	public void gameResume()
	{
		CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_MENUCLICK,0);
	
		m_bPause = false;
		
		m_pStageStartView.removeAllChildren(true);
		
		m_bPopMenu = false;
		
	}
	
	/**
	 * Uses the m_nGameMode field to choose the target: time attack returns to the main state, and
	 * every other mode returns to stage select.
	 */
	public void gameBacktoMain()
	{
		CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_MENUCLICK,0);
		
		m_pStageStartView.removeAllChildren(true);
		
		if( m_nGameMode == CGameData.GAME_TIME_ATTACK )
		{
			CGameStateManager.getInstance().switchNextScene(CGameStateManager.MAIN_STATE);		
		}
		else
		{
			CGameStateManager.getInstance().switchNextScene(CGameStateManager.STAGE_SEL_STATE);
		}
		
		m_bPopMenu = false;
		
	}
	
	/**
	 * Like gameRetry, it only records a status (GAME_NEXT) for an outside poller to act on.
	 */
	public void gameNext()
	{
		CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_MENUCLICK,0);
		
		m_pStageStartView.removeAllChildren(true);
		
		m_nGameStatus = GAME_NEXT;
		
		m_bPopMenu = false;

	}
	/**
	 * True while a dialog is up or after a time-out, read through getPopMenuStatus. Every menu
	 * callback sets it back to false.
	 */
	boolean			m_bPopMenu = false;	
	
	/**
	 * Called by the CallFuncN at the end of the dialog pop-in started by loadGameMenu. m_nMenuType
	 * must be game_pause, game_failed or game_complete here, because only those cases create
	 * pStatusSprite and m_pMenu, which are used after the switch.
	 */
	public void dialogLoadDone(CocosNode sender)
	{
		CCSize size = Director.sharedDirector().winSize();
		FadeIn	pFadeIn = FadeIn.action_2(0.2f);		
		
		Sprite	pMenuTitleSprite,pBestName;
		
		switch( m_nGameMode )
		{
			case CGameData.GAME_ARCADE_MODE:
				pMenuTitleSprite = Sprite.sprite(CResourceMgr.createTexture("@menu_title_classic.png"));
				pMenuTitleSprite.setPosition(size.width*0.35f,size.height - size.height/4);
				
				// Levels are shown starting from 1, so a level ID of 4 is drawn as "05".
				LabelAtlas label_level = LabelAtlas.label(new CCFormatter().format("%02d",m_nCurrentLevelID+1), "@point_number.png", 20, 28, '.');
				label_level.setAnchorPoint(0.5f,0.5f);
				label_level.setPosition(size.width*0.35f,pMenuTitleSprite.getPositionY() - pMenuTitleSprite.getHeight()*0.8f);
				m_pStageStartView.addChild(label_level);				
								
				break;
								
			case CGameData.GAME_IQ_MODE:
				pMenuTitleSprite = Sprite.sprite(CResourceMgr.createTexture("@menu_title_puzzle.png"));
				pMenuTitleSprite.setPosition(size.width*0.35f,size.height - size.height/4);
				
				LabelAtlas label_title = LabelAtlas.label(new CCFormatter().format("%02d",m_nCurrentLevelID+1), "@point_number.png", 20, 28, '.');
				label_title.setAnchorPoint(0.5f,0.5f);
				label_title.setPosition(size.width*0.35f,pMenuTitleSprite.getPositionY() - pMenuTitleSprite.getHeight()*0.8f);
				
				m_pStageStartView.addChild(label_title);				
				break;

			default:
				pMenuTitleSprite = Sprite.sprite(CResourceMgr.createTexture("@menu_title_time_attack.png"));
				pMenuTitleSprite.setPosition(size.width*0.38f,size.height - size.height*0.22f);
				
				pBestName = Sprite.sprite(CResourceMgr.createTexture("@new_best.png"));
				pBestName.setPosition(size.width*0.38f,size.height - size.height*0.25f);
				pBestName.setAnchorPoint(1.0f,1.0f);
				m_pStageStartView.addChild(pBestName);
				
				// A stored best of -1 means no record yet and is shown as 000000.
				int nScore = CDBManager.getInstance().getTimeAttackScore();
				if( nScore == -1 )
					nScore = 0;
				
				LabelAtlas label_best = LabelAtlas.label(new CCFormatter().format("%06d",nScore), "@point_number.png", 20, 28, '.');
				label_best.setAnchorPoint(0.0f,1.0f);
				label_best.setPosition(size.width*0.36f + pBestName.getWidth()*0.2f,size.height - size.height*0.25f);
				m_pStageStartView.addChild(label_best);
				break;
		}
		

		m_pStageStartView.addChild(pMenuTitleSprite);
		pMenuTitleSprite.runAction(pFadeIn);
				
		float		fmove = 0.7f;
		Sprite		pStatusSprite = null;
		
		// A screen exactly 480 wide spaces buttons one full button width apart, and any other
		// width uses 0.7. For a 100-pixel button, that is an offset of 100 versus 70.
		if( size.width == 480 )
		{
			fmove = 1.0f;
		}
		
		MenuItem    menubutton,retryButton,resumeButton,nextButton;
				
		switch(m_nMenuType)
		{
			case game_pause:	
				pStatusSprite = Sprite.sprite(m_pPauseGameTexture);	
				pStatusSprite.setScale(CCubeMgr._game_scale);
				
				retryButton = MenuItemImage.itemByTexture2D(CResourceMgr.createTexture("@retry.png"), 
						CResourceMgr.createTexture("@retry_down.png"), null, this, "gameRetry");
				retryButton.setScale(CCubeMgr._game_scale);
				retryButton.setPosition(size.width/2, size.height/4);

				menubutton = MenuItemImage.itemByTexture2D(CResourceMgr.createTexture("@game_menu.png"), 
						CResourceMgr.createTexture("@game_menu_down.png"), null, this, "gameBacktoMain");
				menubutton.setScale(CCubeMgr._game_scale);
				// The pause menu has three buttons: menu on the left, retry in the centre and
				// resume on the right.
				menubutton.setPosition(size.width/2 - retryButton.getWidth()*fmove, size.height/4);
				
				resumeButton = MenuItemImage.itemByTexture2D(CResourceMgr.createTexture("@resume.png"), 
						CResourceMgr.createTexture("@resume_down.png"), null, this, "gameResume");
				resumeButton.setScale(CCubeMgr._game_scale);
				resumeButton.setPosition(size.width/2 + retryButton.getWidth()*fmove, size.height/4);				
				
				m_pMenu = Menu.menu(menubutton,retryButton,resumeButton);				
				break;
				
			case game_failed:
				pStatusSprite = Sprite.sprite(m_pFailedTexture);
				pStatusSprite.setScale(CCubeMgr._game_scale);
				
				menubutton = MenuItemImage.itemByTexture2D(CResourceMgr.createTexture("@game_menu.png"), 
						CResourceMgr.createTexture("@game_menu_down.png"), null, this, "gameBacktoMain");
				menubutton.setScale(CCubeMgr._game_scale);
				menubutton.setPosition(size.width/2 - menubutton.getWidth()*fmove, size.height/4);
				
				retryButton = MenuItemImage.itemByTexture2D(CResourceMgr.createTexture("@retry.png"), 
						CResourceMgr.createTexture("@retry_down.png"), null, this, "gameRetry");
				retryButton.setScale(CCubeMgr._game_scale);
				retryButton.setPosition(size.width/2 + retryButton.getWidth()*fmove, size.height/4);			
				
				m_pMenu = Menu.menu(menubutton,retryButton);					
				
				break;
			
			case game_complete:	
				// Both branches below compare the level ID with 69, so in either mode level ID 69
				// is treated as the last level and gets no Next button.
				int	nLevelNum = 69;
				boolean bTheLastOne = false;
				
				if( m_nGameMode != CGameData.GAME_TIME_ATTACK )
				{		
					if( m_nGameMode == CGameData.GAME_IQ_MODE )
					{
						if( m_nCurrentLevelID == 69 )	  
						{
							bTheLastOne = true;
						}
					}
					else
					{
					
						if( m_nCurrentLevelID == nLevelNum )	  
						{
							bTheLastOne = true;
						}
					}
					
					// Static, so shared by every instance, and raised each time a completion menu
					// opens outside time attack, including repeated clears of the same level.
					n_maxPassedLevel++;			
					
					pStatusSprite = Sprite.sprite(m_pCompleteTexture);	
					pStatusSprite.setScale(CCubeMgr._game_scale);
					
					menubutton = MenuItemImage.itemByTexture2D(CResourceMgr.createTexture("@game_menu.png"), 
							CResourceMgr.createTexture("@game_menu_down.png"), null, this, "gameBacktoMain");
					menubutton.setScale(CCubeMgr._game_scale);
					menubutton.setPosition(size.width/2 - menubutton.getWidth()*fmove, size.height/4);
					
					retryButton = MenuItemImage.itemByTexture2D(CResourceMgr.createTexture("@retry.png"), 
							CResourceMgr.createTexture("@retry_down.png"), null, this, "gameRetry");
					retryButton.setScale(CCubeMgr._game_scale);
					retryButton.setPosition(size.width/2, size.height/4);			
					
					
					// On the last level the two remaining buttons are centred half a width either
					// side of the middle.
					nextButton = null;
					if( bTheLastOne == false )
					{
						nextButton = MenuItemImage.itemByTexture2D(CResourceMgr.createTexture("@next.png"), 
								CResourceMgr.createTexture("@next_down.png"), null, this, "gameNext");
						nextButton.setScale(CCubeMgr._game_scale);
						nextButton.setPosition(size.width/2 + nextButton.getWidth()*fmove, size.height/4);										
					}
					else
					{
						menubutton.setPosition(size.width/2 - menubutton.getWidth()*0.5f, size.height/4);
						retryButton.setPosition(size.width/2 + menubutton.getWidth()*0.5f, size.height/4);			
					}
							
					
					
					if( bTheLastOne == false )
					{
						m_pMenu = Menu.menu(menubutton,retryButton,nextButton);
					}
					else
					{
						m_pMenu = Menu.menu(menubutton,retryButton);
					}
				}
				else
				{
					// Time attack only reaches game_complete through timeAttackOver on a new best
					// score, so it shows the new-record image with no Next button.
					pStatusSprite = Sprite.sprite(m_pNewRecordTexture);	
					pStatusSprite.setScale(CCubeMgr._game_scale);
					
					menubutton = MenuItemImage.itemByTexture2D(CResourceMgr.createTexture("@game_menu.png"), 
							CResourceMgr.createTexture("@game_menu_down.png"), null, this, "gameBacktoMain");
					menubutton.setScale(CCubeMgr._game_scale);
					
					menubutton.setPosition(size.width/2 - menubutton.getWidth()*0.5f, size.height/4);
					
					retryButton = MenuItemImage.itemByTexture2D(CResourceMgr.createTexture("@retry.png"), 
							CResourceMgr.createTexture("@retry_down.png"), null, this, "gameRetry");
					retryButton.setScale(CCubeMgr._game_scale);
					retryButton.setPosition(size.width/2 + retryButton.getWidth()*0.5f, size.height/4);			
					
					m_pMenu = Menu.menu(menubutton,retryButton);
				}
								
				// Drawn behind the other children at z -1. After a 0.2 s delay it grows from scale
				// 0 to 1 while fading in.
				Sprite pAllStar = Sprite.sprite(CResourceMgr.createTexture("@all_star.png"));
				pAllStar.setScale(0.0f);
				pAllStar.setPosition(size.width/2,size.height/2);
				
				FadeIn pFadeIn2 = FadeIn.action_2(0.2f);		
				ScaleTo pScale = ScaleTo.action(0.2f, 1.0f);
				IntervalAction  pSpa = Spawn.actions(pScale,pFadeIn2);
				
				IntervalAction  pSeq = Sequence.actions(DelayTime.action_2(0.2f),pSpa);
				
				pAllStar.runAction(pSeq);
				
				m_pStageStartView.addChild(pAllStar,-1);
						
				break;
		}	
					
		// With the menu at the origin, each item's position is an absolute screen position.
		m_pMenu.setPosition(0,0);
		m_pStageStartView.addChild(m_pMenu);
		
		m_pStageStartView.addChild(pStatusSprite);	
				
		
		// Replaces the _game_scale set in each case with a fixed 1.3.
		pStatusSprite.setScale(1.3f);
		pStatusSprite.setPosition(size.width/2, size.height*0.47f);
		
		pStatusSprite.runAction(FadeIn.action_2(0.2f));
	}

	/**
	 * Sets the pop-menu flag and menu type, clears the container and adds a full-screen cover. The
	 * dialog frame then waits 0.2 s, scales from 0 to _game_scale while fading in over 0.2 s, and
	 * calls dialogLoadDone, so the buttons appear about 0.4 s after the call.
	 */
	public void loadGameMenu(int nType)
	{		
		m_bPopMenu = true;
		
		m_nMenuType = nType;
				
		m_pStageStartView.removeAllChildren(true);
		
		CCSize size = Director.sharedDirector().winSize();
		
		Sprite pBackground = Sprite.sprite(m_pCoverBGTexture);		
		m_pStageStartView.addChild(pBackground,-2);		
		pBackground.setPosition(size.width/2, size.height/2);
		
		// Scales only upward. A screen twice ST_WIDTH wide gets scaleX 2, while a smaller screen
		// keeps the image at its native size.
		if( size.width > CGameLoader.ST_WIDTH )
			pBackground.setScaleX(size.width/CGameLoader.ST_WIDTH);
		
		if( size.height > CGameLoader.ST_HEIGHT )
			pBackground.setScaleY(size.height/CGameLoader.ST_HEIGHT);
		
		FadeIn	pFadeIn = FadeIn.action_2(0.3f);		
				
		pBackground.runAction(pFadeIn);	
		
		
		Sprite pDlg = Sprite.sprite(m_pDialogBackground);
		m_pStageStartView.addChild(pDlg);
		
		pDlg.setScale(0.0f);
		pDlg.setPosition(size.width/2, size.height/2);
		
		CallFuncN	showsDone = CallFuncN.action_2(this,"dialogLoadDone");
		
		FadeIn	pFadeIn2 = FadeIn.action_2(0.2f);
		ScaleTo pScale = ScaleTo.action(0.2f, CCubeMgr._game_scale);		
		IntervalAction  pSpa = Spawn.actions(pScale,pFadeIn2);
		
		IntervalAction  pSeq = Sequence.actions(DelayTime.action_2(0.2f),pSpa,showsDone);
		pDlg.runAction(pSeq);	
		
	}
	
	public void okButton()
	{
		// After the unlock notice, the completion menu (game_complete) follows.
		loadGameMenu(game_complete);
	}
	
	/**
	 * Runs when the unlock frame finishes its pop-in. The title and OK button use fixed pixel
	 * offsets (+80, -103) from the centre rather than offsets relative to the screen size, and the
	 * OK button leads to okButton and then to the completion menu.
	 */
	public void dialogLoadDone_newMode(CocosNode sender)
	{
		m_bPopMenu = true;
		
		CCSize size = Director.sharedDirector().winSize();
		FadeIn	pFadeIn = FadeIn.action_2(0.2f);		
		
		Sprite	pMenuTitleSprite;		
		pMenuTitleSprite = Sprite.sprite(CResourceMgr.createTexture("@congratulations.png"));
		pMenuTitleSprite.setPosition(size.width/2,size.height/2 + 80);
		
		m_pStageStartView.addChild(pMenuTitleSprite);
		pMenuTitleSprite.runAction(pFadeIn);	
		
		Sprite pStatusSprite;
		if( m_nNewGameMode == CGameData.GAME_IQ_MODE )	
		{
			pStatusSprite = Sprite.sprite(CResourceMgr.createTexture("@unlocked_puzzle.png"));
		}
		else
		{
			pStatusSprite = Sprite.sprite(CResourceMgr.createTexture("@unlocked_timeattack.png"));
		}
		
		MenuItem    menubutton;
		
		menubutton = MenuItemImage.itemByTexture2D(CResourceMgr.createTexture("@ok.png"), 
				CResourceMgr.createTexture("@ok_down.png"), null, this, "okButton");
		menubutton.setPosition(size.width/2,size.height/2 - 103);
		
		m_pMenu = Menu.menu(menubutton);					
		
		m_pMenu.setPosition(0,0);
		m_pStageStartView.addChild(m_pMenu);
								
		Sprite pAllStar = Sprite.sprite(CResourceMgr.createTexture("@all_star.png"));
		pAllStar.setScale(0.0f);
		pAllStar.setPosition(size.width/2,size.height/2);
		
		FadeIn pFadeIn2 = FadeIn.action_2(0.2f);		
		// This version of the star only grows to a scale of 0.1, unlike the 1.0 in dialogLoadDone.
		ScaleTo pScale = ScaleTo.action(0.2f, 0.1f);
		IntervalAction  pSpa = Spawn.actions(pScale,pFadeIn2);			
		IntervalAction  pSeq = Sequence.actions(DelayTime.action_2(0.2f),pSpa);
		
		pAllStar.runAction(pSeq);
		
		m_pStageStartView.addChild(pAllStar,-1);	
		m_pStageStartView.addChild(pStatusSprite);
		
		pStatusSprite.setPosition(size.width/2,size.height/2);
		
		pStatusSprite.runAction(FadeIn.action_2(0.2f));
		
	};
	
	/**
	 * Follows the same steps as loadGameMenu, but with a different frame that scales to 1.0 and
	 * with dialogLoadDone_newMode as the callback. m_bPopMenu is not set until that callback runs.
	 */
	public void openNewGameMode(int nMode)
	{
		m_nNewGameMode = nMode;
		
		m_pStageStartView.removeAllChildren(true);
		
		CCSize size = Director.sharedDirector().winSize();
		
		Sprite pBackground = Sprite.sprite(m_pCoverBGTexture);		
		m_pStageStartView.addChild(pBackground,-2);		
		pBackground.setPosition(size.width/2, size.height/2);		
		
		if( size.width > CGameLoader.ST_WIDTH )
			pBackground.setScaleX(size.width/CGameLoader.ST_WIDTH);
		
		if( size.height > CGameLoader.ST_HEIGHT )
			pBackground.setScaleY(size.height/CGameLoader.ST_HEIGHT);
		
		FadeIn	pFadeIn = FadeIn.action_2(0.3f);		
				
		pBackground.runAction(pFadeIn);	

		
		Sprite pDlg = Sprite.sprite(CResourceMgr.createTexture("@kuang_2.png"));
		m_pStageStartView.addChild(pDlg);
		
		pDlg.setScale(0.0f);
		pDlg.setPosition(size.width/2, size.height/2);
		
		CallFuncN	showsDone = CallFuncN.action_2(this,"dialogLoadDone_newMode");
		
		FadeIn	pFadeIn2 = FadeIn.action_2(0.2f);
		ScaleTo pScale = ScaleTo.action(0.2f, 1.0f);		
		IntervalAction  pSpa = Spawn.actions(pScale,pFadeIn2);
		
		IntervalAction  pSeq = Sequence.actions(DelayTime.action_2(0.2f),pSpa,showsDone);
		pDlg.runAction(pSeq);	
		
	}
	
	/**
	 * m_bPause stops the clock on the very next tick, while the pause dialog is still animating
	 * in.
	 */
	public void gamePaused()
	{		
		loadGameMenu(game_pause);
		
		m_bPause = true;
	}
	
	public void gameover()
	{
		m_nGameStatus = GAME_OVER;
		
	}
	
	/**
	 * Advances the bar only while playing, and stops once the scale reaches 1. The last step can
	 * go slightly past 1.0, for example 0.999 plus 0.002.
	 */
	public void showProgressBar(Timer theTimer)
	{
		if( m_nGameStatus == GAME_GO)
		{	
			if( m_fProgressScale < 1.0f )
			{
				m_fProgressScale+=m_fScaleStep;
				m_progressSprite.setScaleX(m_fProgressScale);
			}
		}
	}
	
	/**
	 * Called by the tick when the countdown ends. It loads the level's time and target and clears
	 * the score, combo and progress fraction. The multiplier and the bar sprite's scale are reset
	 * in runLevel instead.
	 */
	public void resetGame()
	{
		m_nGameStatus = GAME_GO;
		m_fProgressScale = 0;
		m_nLevelTime = m_pLevelData.getLevelTime(m_nCurrentLevelID);
		m_nScore = 0;
		m_nCombo = -1;
		
		m_nLevelScore = m_pLevelData.getLevelCount(m_nCurrentLevelID);
		
	}
	
	/**
	 * Shows the failed menu. The caller sets GAME_FAIL before calling.
	 */
	public void setFail()
	{
		CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_FAILED,0);
		loadGameMenu(game_failed);
	}
	
	/**
	 * Compares the score with the stored best, and only a strictly higher score is saved. A stored
	 * -1 (no record) is beaten even by a score of 0, while a tie shows the failed menu.
	 */
	public void timeAttackOver()
	{
		int nScore = CDBManager.getInstance().getTimeAttackScore();
		
		if( m_nScore > nScore )
		{
			///新的记录
			CDBManager.getInstance().setTimeAttackScore(m_nScore);
			
			loadGameMenu(game_complete);
			CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_COMPLETE,0);			
		}
		else
		{
			loadGameMenu(game_failed);
			CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_TIME_COMPLETE,0);
		}
	
	}
	
	/**
	 * Called after the last ready-go animation ends, to hide all three sprites until the next
	 * countdown.
	 */
	public void showReadyGoDone(CocosNode sender)
	{
		m_pReadyGo_1.setVisible(false);
		m_pReadyGo_2.setVisible(false);
		m_pReadyGo_Go.setVisible(false);		
	}
	
	/**
	 * All three sprites are staggered on one timeline. _2 pops to 1.3, settles to 1.0, holds 0.25
	 * s, then fades while zooming to 7×. _1 does the same after 0.45 s. Go starts at 0.9 s, and
	 * its sequence ends the whole thing at about 0.9+0.2+0.05+0.25+0.3 = 1.7 s.
	 */
	public void showReadyGo()
	{
		CallFuncN	actionDone = CallFuncN.action_2(this,"showReadyGoDone");
				
		m_pReadyGo_1.setOpacity(255);
		m_pReadyGo_1.setScale(0.0f);
		
		m_pReadyGo_2.setOpacity(255);
		m_pReadyGo_2.setScale(0.0f);
		
		m_pReadyGo_Go.setOpacity(255);
		m_pReadyGo_Go.setScale(0.0f);
		
		ScaleTo 	pScale_1 = ScaleTo.action(0.1f, 1.3f);
		ScaleTo 	pScale_1_1 = ScaleTo.action(0.05f, 1.0f);
		FadeOut     pFadeOut_1 = FadeOut.action_2(0.15f);
		ScaleTo 	pScale_out_1 = ScaleTo.action(0.3f, 7.0f);
		
		IntervalAction pSpa_1 = Spawn.actions(pFadeOut_1,pScale_out_1);
		
		IntervalAction pOne_Seq = Sequence.actions(pScale_1,pScale_1_1,DelayTime.action_2(0.25f),pSpa_1);

		m_pReadyGo_2.runAction(pOne_Seq);
		
		ScaleTo 	pScale_2 = ScaleTo.action(0.1f, 1.3f);
		ScaleTo 	pScale_2_1 = ScaleTo.action(0.05f, 1.0f);
		FadeOut     pFadeOut_2 = FadeOut.action_2(0.15f);
		ScaleTo 	pScale_out_2 = ScaleTo.action(0.3f, 7.0f);
		
		IntervalAction pSpa_2 = Spawn.actions(pFadeOut_2,pScale_out_2);		
		IntervalAction pTwo_Seq = Sequence.actions(DelayTime.action_2(0.45f),pScale_2,pScale_2_1,DelayTime.action_2(0.25f),pSpa_2);
		
		m_pReadyGo_1.runAction(pTwo_Seq);
		

		ScaleTo 	pScale_Go = ScaleTo.action(0.2f, 1.3f);	
		ScaleTo 	pScale_Go_1 = ScaleTo.action(0.05f, 1.0f);			

		FadeOut     pFadeOut_Go = FadeOut.action_2(0.15f);
		ScaleTo 	pScale_out_go = ScaleTo.action(0.3f, 7.0f);
		
		IntervalAction pSpa_go = Spawn.actions(pFadeOut_Go,pScale_out_go);		
		IntervalAction pGo_Seq = Sequence.actions(DelayTime.action_2(0.9f),pScale_Go,
												  pScale_Go_1,
												  DelayTime.action_2(0.25f),pSpa_go,actionDone);

		m_pReadyGo_Go.runAction(pGo_Seq);
		
		// The sprites are made visible only after the actions start. They begin at scale 0, so
		// nothing flashes before the pop.
		m_pReadyGo_1.setVisible(true);
		m_pReadyGo_2.setVisible(true);
		m_pReadyGo_Go.setVisible(true);		
		
	}

	public void showTimeOutDone(CocosNode sender)
	{
		// Classic mode (0) turns a time-out into a failure, unless the level was completed during
		// the animation, and time attack (10) into a record check. Other modes only hide the
		// sprites.
		if( m_nGameMode == CGameData.GAME_ARCADE_MODE && m_nGameStatus != GAME_COMPLETE )
		{
			m_nGameStatus = GAME_FAIL;
			setFail();
		}
		else if( m_nGameMode == CGameData.GAME_TIME_ATTACK )
		{
			m_nGameStatus = GAME_FAIL;
			timeAttackOver();			
		}
		
		m_pTimeOut_TimeSprite.setVisible(false);
		m_pTimeOut_OutSprite.setVisible(false);
	}

	
	/**
	 * Slides the "time" and "out" sprites in from off-screen to 58 pixels either side of the
	 * centre, wobbles them, then fades them out. Only the "time" sprite's sequence calls
	 * showTimeOutDone, after about 0.2+0.6+0.2+0.3 = 1.3 s.
	 */
	public void showTimeOut()
	{
		int nBase = 10;
		// nextInt()%10 lies in -9..9, so after +5 and abs the angle is 0..14 degrees. For example,
		// -7 becomes -2, then 2.
		float fangle = Math.abs(new Random( ) .nextInt( ) % nBase * 1.0f + 5.0f);
		
		m_pTimeOut_TimeSprite.setOpacity(255);
		m_pTimeOut_OutSprite.setOpacity(255);		
				
		CCSize p_size = Director.sharedDirector().winSize();
		
		m_pTimeOut_TimeSprite.setPosition(-100,p_size.height/2);
		m_pTimeOut_OutSprite.setPosition(p_size.width + 100,p_size.height/2);
		
		CallFuncN	actionDone = CallFuncN.action_2(this,"showTimeOutDone");
		MoveTo pMoveTo_Time = MoveTo.action(0.2f, p_size.width/2 - 58,p_size.height/2);		
		
		FadeOut	pFade_Time = FadeOut.action_2(0.2f);
		
		// The "time" wobble starts with an absolute RotateTo, while the "out" wobble uses only
		// relative RotateBy steps. Each RotateBy of 0 acts as a 0.03 s pause.
		RotateTo rotLeft_time = RotateTo.action(0.03f, -fangle);
		RotateBy rotCenter_time = RotateBy.action(0.03f, 0.0f);
		RotateBy rotRight_time = RotateBy.action(0.03f, fangle);
		
		IntervalAction rotSeq_time = Sequence.actions(rotLeft_time,rotCenter_time,rotRight_time,rotCenter_time);
		
		Repeat 	pRepeat = Repeat.action(rotSeq_time, 5);
		
		IntervalAction time_seq = Sequence.actions(pMoveTo_Time,
				pRepeat,pFade_Time,DelayTime.action_2(0.3f),actionDone);
		
		m_pTimeOut_TimeSprite.runAction(time_seq);		
		
		
		MoveTo pMoveTo_Out = MoveTo.action(0.2f, p_size.width/2 + 58,p_size.height/2);
		
		FadeOut	pFade_Out = FadeOut.action_2(0.2f);
		
		RotateBy rotLeft_Out = RotateBy.action(0.03f, -fangle);
		RotateBy rotCenter_Out = RotateBy.action(0.03f, 0.0f);
		RotateBy rotRight_Out = RotateBy.action(0.03f, fangle);
		
		IntervalAction rotSeq_Out = Sequence.actions(rotLeft_Out,rotCenter_Out,rotRight_Out,rotCenter_Out);
		
		Repeat 	pRepeat_Out = Repeat.action(rotSeq_Out, 5);
		
		IntervalAction Out_seq = Sequence.actions(pMoveTo_Out,
				pRepeat_Out,pFade_Out,DelayTime.action_2(0.3f));					
				
		
		m_pTimeOut_OutSprite.runAction(Out_seq);
		
		
		
		m_pTimeOut_TimeSprite.setVisible(true);
		m_pTimeOut_OutSprite.setVisible(true);
		
		CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_TIME_OUT,0);
		
		
	}
	
	
	/**
	 * Runs once per second, timed by the java.util.Timer started in setupLevel and run on the
	 * game's thread. It drives the level clock and the pre-game countdown from the status fields
	 * alone.
	 */
	class changeTime extends TimerTask
	{
		private int counter = 0;

		/**
		 * Returns at once while paused or in GAME_OVER, GAME_COMPLETE or GAME_FAIL. GAME_RETRY and
		 * GAME_NEXT pass this check but match neither branch below, so they do nothing.
		 */
		public void run()
		{
			if(m_bPause || m_nGameStatus == GAME_OVER
					    || m_nGameStatus == GAME_COMPLETE
					    || m_nGameStatus == GAME_FAIL )
			{
				return ;
			}
			
			if( m_nGameStatus == GAME_GO )
			{	
				// While pauseTime has set a count, each tick uses up one unit of it instead of a
				// second of the clock. pauseTime(3) freezes the clock for three ticks.
				if( m_nPauseTime == 0)
				{
					m_nLevelTime--;					
						
					// The clock can go below zero and is then shown as 000. The time-out fires
					// only on the tick where it equals exactly 0.
					if( m_nLevelTime < 0 )
					{
						m_pTimerLabel.setString("000");
					}
					else
					{
						m_pTimerLabel.setString(new CCFormatter().format("%03d", m_nLevelTime));
					}

					if( m_nLevelTime == 0 ) 
					{
						// The IQ mode gets no time-out, and its clock keeps counting. setComplete
						// later awards 2 only if time is left.
						if( m_nGameMode != CGameData.GAME_IQ_MODE )
						{
							showTimeOut();							
							// The status stays GAME_GO until showTimeOutDone, so the clock keeps
							// ticking below zero during the roughly 1.3 s animation.
							m_bPopMenu = true;
						}
					}
					
				}
				else
				{
					m_nPauseTime--;
				}
			}

			if( m_nGameStatus == GAME_COUNTDOWN )
			{
				// The countdown starts at GAME_COUNTDOWN (2) and takes four ticks. On 2 it plays the
				// countdown sound; on 1 it plays the ready-go sound and starts the ready-go animation; on 0
				// it only decrements; on -1 it switches to GAME_GO and resets the level. Play therefore
				// begins about four seconds after okDown.
				if( m_nCountDown == -1 )
				{
					m_nCountDown = GAME_COUNTDOWN;
					m_nGameStatus = GAME_GO;
					
					resetGame();
				}
				else
				{
					if( m_nCountDown == 1 )
					{
						CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_READYGO,0);
						showReadyGo();
					}
					else if( m_nCountDown == 2 )
					{
						CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_COUNTDONW,0);
					}
					
					m_nCountDown--;					
				}
			}			
		}
	}
	
	public boolean	getPopMenuStatus()
	{
		return m_bPopMenu;
	}
	
	public void	changeTime(Timer theTimer)
	{
	}
	
	public void	setGameStatus(int nStatus)
	{
		m_nGameStatus = nStatus;
	}
	
	public int	getGameStatus()
	{
		return m_nGameStatus;
	}
	
	/**
	 * Integer power by squaring, expecting n >= 0. An even n squares the half power, and an odd n
	 * multiplies once more: 2^5 = 2·2^4, and 2^4 = (2^2)^2 = 16, giving 32. Results that exceed
	 * int wrap around silently.
	 */
	public  int myPow(int m,int   n)   
	{  
	    if(n==0)   
	     {
	        return 1;
	     }
	    else if(n==1)
	     {          return    m;
	     }
	    else if(  n%2  ==0)     
	    {          int    tmp=myPow(m,n/2);  
	        return  tmp*tmp;  
	     }
	    else  if(  n%2  !=0)     
	     {          return  m*myPow(m,n-1);  
	     }  
	    
	    return 0;
	
	}   
	
	public void scoreScaleDone()
	{
		
	}
	
	
	/**
	 * Records the result through CDBManager, using the mode from the CGameData singleton rather
	 * than m_nGameMode, then opens the completion menu. The arcade mode marks the level with 1,
	 * and the IQ mode writes 2 with time left or 1 without.
	 */
	public void	setComplete()
	{		
	
		CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_COMPLETE,0);
		
		boolean		bOpenNewMode = false;
		
		int 	nGameMode = CGameData.getInstance().getGameMode();				
		
		if( nGameMode == CGameData.GAME_ARCADE_MODE )
		{
			CDBManager.getInstance().modifyGameData(nGameMode, m_nCurrentLevelID, 1);
		
			// Unlocks the next level by writing 0 only if it has no entry yet (-1), so a level
			// already cleared keeps its value. Level ID 68 unlocks 69, and ID 69 unlocks nothing
			// because 70 is not below 70.
			if( m_nCurrentLevelID+1 < 70 )
			{
				if( CDBManager.getInstance().getNormalGameData(m_nCurrentLevelID+1) == -1 )
				{
					CDBManager.getInstance().modifyGameData(nGameMode, m_nCurrentLevelID+1, 0);
				}
			}
		}
		else if( nGameMode == CGameData.GAME_IQ_MODE )
		{
			if( m_nLevelTime > 0 )
			{
				///还有剩余时间
				CDBManager.getInstance().modifyGameData(nGameMode, m_nCurrentLevelID, 2);
			}
			else
			{
				CDBManager.getInstance().modifyGameData(nGameMode, m_nCurrentLevelID, 1);
			}
		}		
		
		if( bOpenNewMode == false )
		{
			loadGameMenu(game_complete);
		}
				
	}		

	
	/**
	 * Ignored once the level is complete or over. Point levels add nScore times the multiplier and
	 * truncate the sum, so 10 + 35·1.5 = 62.5 becomes 62. Other level types only reach the IQ
	 * branch, where -1 means failure.
	 */
	public void	AddScore(int nScore)
	{		
		if( m_nGameStatus == GAME_COMPLETE || m_nGameStatus == GAME_OVER )
		{
			return ;
		}
		
		float		fScore;
		
		if( m_nGameType == CLevelData.LEVEL_POINT )
		{
			m_nScore = (int)(m_nScore + nScore*m_fMultiple);					
			

			m_pCurrentScoreLabel.setString(new CCFormatter().format("%06d", m_nScore));

			// The fraction of the target is reached, clamped to 1 below before it scales the bar.
			// Only the arcade mode checks completion, so time-attack point levels just add up the
			// score.
			fScore = (m_nScore)/(m_nLevelScore+0.0f);
			
			if( m_nGameMode == CGameData.GAME_ARCADE_MODE )
			{
				if( m_nScore >= m_nLevelScore )
				{
					m_nGameStatus = GAME_COMPLETE;
					// The status is set before setComplete, so any further AddScore call returns
					// at the guard above.
					setComplete();
				}
				
				if( fScore > 1.0f )
					fScore = 1.0f;
				
				m_progressSprite.setScaleX(fScore);				
			}
		}
		else if( m_nGameMode == CGameData.GAME_IQ_MODE )
		{
			if( nScore == -1 )
			{
					
				m_nGameStatus = GAME_FAIL;				
				setFail();
			}
			else
			{			
				m_nScore += nScore;					
				m_pCurrentScoreLabel.setString(new CCFormatter().format("%06d", m_nScore));
	
				// The same progress fraction as above, but measured against the IQ target set
				// through setIQModeScoreTarget.
				fScore = (m_nScore)/(m_nIQModeScoreTarget+0.0f);
				
				if( m_nScore >= m_nIQModeScoreTarget )
				{
					m_nGameStatus = GAME_COMPLETE;
					setComplete();
				}
				
				if( fScore > 1.0f )
					fScore = 1.0f;
				
				m_progressSprite.setScaleX(fScore);
			}
		}
		
	}
	
	public void showComboDone(){};
	
	/**
	 * The IQ mode ignores combos. A hit raises the combo from -1 to 0, giving a multiplier of 1.0,
	 * and the next hit gives 1 and 1.2. A miss resets it to -1 and the multiplier to 1.0. In combo
	 * levels the combo divided by the target drives the bar, so a target of 10 and combo 5 gives
	 * 0.5.
	 */
	public void	addCombo(boolean	bCombo)
	{
		if( m_nGameMode == CGameData.GAME_IQ_MODE )
		{
			return;
		}
		
		float	fScore;
		
		if( bCombo )
		{
			++m_nCombo;
			
			m_pComboLabel.setString(new CCFormatter().format("%03d", m_nCombo));
			
			if( m_nCombo < MAX_COUNT_COMBO )
			{
				m_fMultiple = g_fCombo[m_nCombo];
			}	
		}
		else
		{			
			m_nCombo = -1;
			
			m_pComboLabel.setString("000");
			m_fMultiple = 1.0f;
		}
		
		if( m_nGameType == CLevelData.LEVEL_COMBO )
		{
			if( m_nCombo < 0 )
			{
				fScore = 0.0f;
			}
			else
			{
				fScore = (m_nCombo)/(m_nLevelScore+0.0f);	
			}
			
			// The status check keeps setComplete to a single call, even though later hits can
			// still push the combo past the target.
			if( m_nCombo >= m_nLevelScore && m_nGameStatus != GAME_COMPLETE )
			{
				m_nGameStatus = GAME_COMPLETE;
				setComplete();
			}
			
			if( fScore > 1.0 )
				fScore = 1.0f;
			m_progressSprite.setScaleX(fScore);
		}
	}
	public void onTouchScreen(CCPoint touchLocation)
	{
	}
	
	/**
	 * Reads the mode from the CGameData singleton, whereas gameBacktoMain uses the m_nGameMode
	 * field.
	 */
	public void onCloseDown()
	{
		int 	nGameMode = CGameData.getInstance().getGameMode();			
		
			
		CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_MENUCLICK,0);
		
		if( nGameMode == CGameData.GAME_TIME_ATTACK )
		{
			CGameStateManager.getInstance().switchNextScene(CGameStateManager.MAIN_STATE);
		}
		else
		{
			CGameStateManager.getInstance().switchNextScene(CGameStateManager.STAGE_SEL_STATE);
		}
		
	}
	
	public void closeStarView()
	{

		
		
	}
	
	/**
	 * Start button callback. Clearing the dialog and setting GAME_COUNTDOWN lets the tick begin
	 * the four-step countdown.
	 */
	public void okDown()
	{
		CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_MENUCLICK,0);
				
		m_pStageStartView.removeAllChildren(true);		
		
		m_nGameStatus = GAME_COUNTDOWN;		
	}
	
	/**
	 * Builds a start dialog with fixed pixel offsets from the centre. It includes start and close
	 * buttons, the stage number, and a finger that waits 0.5 s, then blinks 3 times over 1 s, in a
	 * loop until the container is cleared. It also shows target and time labels in the large combo
	 * atlas.
	 */
	public void dialogShowDone()
	{
		CCSize	size = Director.sharedDirector().winSize();
		
		MenuItem	okbutton;
		Sprite		pFinger;
		
		okbutton = MenuItemImage.itemByTexture2D(CResourceMgr.createTexture("@start_button.png"), 
				CResourceMgr.createTexture("@start_button_down.png"), null, this, "okDown");		
		
		okbutton.setPosition(size.width/2,size.height/2 - 100);
		
		MenuItem	closeButton = MenuItemImage.itemByTexture2D(CResourceMgr.createTexture("@close.png"), 
				CResourceMgr.createTexture("@close_down.png"), null, this, "onCloseDown");		
		closeButton.setPosition(size.width/2 + 180,size.height/2+130);
		
		m_pMenu = Menu.menu(okbutton,closeButton);			
		m_pMenu.setPosition(0,0);

		m_pStageStartView.addChild(m_pMenu);
		
		{
			Sprite		pStageNumber = Sprite.sprite(CResourceMgr.createTexture("@stage_title.png"));
			pStageNumber.setPosition(size.width/2,size.height/2 + 100);			
			m_pStageStartView.addChild(pStageNumber);
			
			Sprite		pStageOption ;
			pStageOption = Sprite.sprite(CResourceMgr.createTexture("@stage_1.png"));		
			pStageOption.setPosition(size.width/2,size.height/2 + 20);			
			m_pStageStartView.addChild(pStageOption);
		
			LabelAtlas label = LabelAtlas.label(new CCFormatter().format("%02d",m_nCurrentLevelID+1), "@combo_number.png", 38, 44, '.');
			label.setAnchorPoint(0.5f,0.5f);
			label.setPosition(size.width/2 + 80,size.height/2 + 110);
			label.setScale(1.5f);
			m_pStageStartView.addChild(label);			
			
			pFinger = Sprite.sprite(CResourceMgr.createTexture("@hand_1.png"));
			pFinger.setPosition(size.width/2 + 30,size.height/2 + 20);			
			m_pStageStartView.addChild(pFinger);						
			
			Blink pBlink = Blink.action(1.0f, 3);
			
			IntervalAction pSeq = Sequence.actions(DelayTime.action_2(0.5f),pBlink);
			
			RepeatForever	pRepeat = RepeatForever.action(pSeq);
			
			pFinger.runAction(pRepeat);
			
			Sprite		pStageReq = Sprite.sprite(CResourceMgr.createTexture("@try.png"));
			pStageReq.setPosition(size.width/2,size.height/2 - 60);			
			m_pStageStartView.addChild(pStageReq);			
			
			LabelAtlas label_point = LabelAtlas.label(
					new CCFormatter().format("%02d",
							CLevelData.getInstance().getLevelCount(m_nCurrentLevelID)), "@combo_number.png", 38, 44, '.');
			
			label_point.setAnchorPoint(0.5f,0.5f);
			label_point.setPosition(size.width/2 - 65,size.height/2 - 60);
			m_pStageStartView.addChild(label_point);						
	
			LabelAtlas label_sec = LabelAtlas.label(
					new CCFormatter().format("%02d",
							CLevelData.getInstance().getLevelTime(m_nCurrentLevelID)), "@combo_number.png", 38, 44, '.');
			
			label_sec.setAnchorPoint(0.5f,0.5f);
			label_sec.setPosition(size.width/2 + 80,size.height/2 - 60);
			m_pStageStartView.addChild(label_sec);						
			
		}
		
	}
	
	
	/**
	 * Modes other than arcade skip the dialog and go straight to the countdown. The arcade mode
	 * builds a full-screen start page with start at the bottom right, close at the top left, and
	 * the stage number, target and time. Levels with an ID below 7 get an upper layout plus a
	 * stage picture.
	 */
	public void setStartLevelDialog()
	{	
		if( m_nGameMode != CGameData.GAME_ARCADE_MODE )
		{
				m_nGameStatus = GAME_COUNTDOWN;	
		}
		else
		{
			
			CCSize size = Director.sharedDirector().winSize();
						
			Sprite	bg = Sprite.sprite(CResourceMgr.createTexture("@bg01.png"));
			bg.setPosition(size.width/2,size.height/2);
			m_pStageStartView.addChild(bg);
			
			if( size.width > CGameLoader.ST_WIDTH )
				bg.setScaleX(size.width/CGameLoader.ST_WIDTH);
			
			if( size.height > CGameLoader.ST_HEIGHT )
				bg.setScaleY(size.height/CGameLoader.ST_HEIGHT);			
			
			MenuItem okbutton = MenuItemImage.itemByTexture2D(CResourceMgr.createTexture("@start_button.png"), 
					CResourceMgr.createTexture("@start_button_down.png"), null, this, "okDown");			
			
			okbutton.setAnchorPoint(1.0f, 0.0f);
			
			// Both branches use the same bottom-right corner, since the anchor (1, 0) pins the
			// button's corner there.
			if( m_nCurrentLevelID < 7 )
				okbutton.setPosition(size.width, 0);			
			else
				okbutton.setPosition(size.width, 0);		
			
			MenuItem	closeButton = MenuItemImage.itemByTexture2D(CResourceMgr.createTexture("@close.png"), 
					CResourceMgr.createTexture("@close_down.png"), null, this, "onCloseDown");		
			closeButton.setPosition(0, size.height);
			
			closeButton.setAnchorPoint(0.0f, 1.0f);

			m_pMenu = Menu.menu(okbutton,closeButton);			
			m_pMenu.setPosition(0,0);

			m_pStageStartView.addChild(m_pMenu);			
			
			Sprite		pStageNumber = Sprite.sprite(CResourceMgr.createTexture("@stage_title.png"));
			
			if( m_nCurrentLevelID < 7 )
				pStageNumber.setPosition(size.width/2-pStageNumber.getWidth()/4,size.height - size.height/6);
			else
				pStageNumber.setPosition(size.width/2-pStageNumber.getWidth()/4,size.height/2);
				
			m_pStageStartView.addChild(pStageNumber);
			
			LabelAtlas label = LabelAtlas.label(new CCFormatter().format("%02d",m_nCurrentLevelID+1), "@stage_number.png", 54, 66, '.');
			label.setAnchorPoint(0.5f,0.5f);
			
			if( m_nCurrentLevelID < 7 )	
				label.setPosition(pStageNumber.getPositionX() + pStageNumber.getWidth()*0.8f,size.height - size.height/7);			
			else
				label.setPosition(pStageNumber.getPositionX() + pStageNumber.getWidth()*0.8f,size.height/2);
			
			m_pStageStartView.addChild(label);
			
			int 	nType = CLevelData.getInstance().getLevelType(m_nCurrentLevelID);
			
			Sprite		pStageReq = null;
			
			// The level type must be LEVEL_COMBO or LEVEL_POINT, because pStageReq is positioned
			// next without a null check.
			if( nType == CLevelData.LEVEL_COMBO )
			{
				pStageReq = Sprite.sprite(CResourceMgr.createTexture("@try_combo.png"));
			}
			else if( nType == CLevelData.LEVEL_POINT )
			{
				pStageReq = Sprite.sprite(CResourceMgr.createTexture("@try_point.png"));
			}
			
			if( m_nCurrentLevelID < 7 )
				pStageReq.setPosition(size.width/2,size.height/5);
			else
				pStageReq.setPosition(size.width/2,size.height/4);			
			
			m_pStageStartView.addChild(pStageReq);						
			
			LabelAtlas label_point = LabelAtlas.label(new CCFormatter().format("%02d",CLevelData.getInstance().getLevelCount(m_nCurrentLevelID)), "@point_number.png", 20, 28, '.');
			label_point.setAnchorPoint(0.5f,0.5f);
			
			if( m_nCurrentLevelID < 7 )	
				label_point.setPosition(pStageReq.getPositionX()-pStageReq.getWidth()*0.25f,size.height/5);			
			else
				label_point.setPosition(pStageReq.getPositionX()-pStageReq.getWidth()*0.25f,size.height/4);			
			
			m_pStageStartView.addChild(label_point);						
	
			LabelAtlas label_sec = LabelAtlas.label(new CCFormatter().format("%03d",CLevelData.getInstance().getLevelTime(m_nCurrentLevelID)), "@point_number.png", 20, 28, '.');
			label_sec.setAnchorPoint(0.5f,0.5f);
			
			if( m_nCurrentLevelID < 7 )	
				label_sec.setPosition(pStageReq.getPositionX() + pStageReq.getWidth()*0.3f,size.height/5);
			else
				label_sec.setPosition(pStageReq.getPositionX() + pStageReq.getWidth()*0.3f,size.height/4);
	
			m_pStageStartView.addChild(label_sec);		
	
			if( m_nCurrentLevelID < 7 )
			{
				// "%01d" of the ID plus 1 picks the picture, so ID 2 loads "@stage_3.png", and
				// only IDs 0 to 6 reach this point.
				String level = new CCFormatter().format("@stage_%01d.png",m_nCurrentLevelID+1);
				Sprite pStageOption = Sprite.sprite(CResourceMgr.createTexture(level));
				pStageOption.setPosition(size.width/2,size.height/2);
				m_pStageStartView.addChild(pStageOption);				
			}	
		}
	}
	
	public void runSpecialAction(float dt)
	{
		
	}
	
	/**
	 * Prepares a level. GAME_OVER keeps the tick idle until the start step. The display is set up
	 * per mode: best score for time attack, no combo in IQ mode, and combo or points goal
	 * otherwise. Sprites are created, the progress step and level type are set, and the start
	 * dialog is shown.
	 */
	public void runLevel(int level,int nGameMode)
	{	
		m_nGameMode = nGameMode;
		m_nGameStatus = GAME_OVER;
		
		m_nCurrentLevelID = level;
		
		m_pTimerLabel.setString("000");		
		
		if( m_nGameMode == CGameData.GAME_TIME_ATTACK )
		{
			int	nScore = CDBManager.getInstance().getTimeAttackScore();
			
			m_pBestScoreName.setVisible(true);
			m_pTimeBestScoreLabel.setVisible(true);
			
			if( nScore == -1 )
			{
				m_pTimeBestScoreLabel.setString("000000");
			}
			else
			{			
				m_pTimeBestScoreLabel.setString(new CCFormatter().format("%06d", nScore));
			}			
		}
		else if( m_nGameMode == CGameData.GAME_IQ_MODE )
		{			
			m_pComboName.setVisible(false);
			m_pComboLabel.setVisible(false);
		}
		else
		{
			m_pComboName.setVisible(true);
			m_pComboLabel.setVisible(true);
			
			
			m_pCurrentScoreLabel.setVisible(true);
			m_pPointName.setVisible(true);
		
			m_pGoalSprite.setVisible(true);
			m_pGoalLabel.setVisible(true);	
			
			if( CLevelData.getInstance().getLevelType(level) == CLevelData.LEVEL_COMBO )
			{
				m_pCurrentScoreLabel.setVisible(false);
				m_pPointName.setVisible(false);
				m_pGoalName_points.setVisible(false);		
				m_pGoalName_combo.setVisible(true);
				
				m_pGoalLabel.setString(
						new CCFormatter().format("%03d",CLevelData.getInstance().getLevelCount(level)));
			}
			else
			{
				m_pGoalName_points.setVisible(true);
				m_pGoalName_combo.setVisible(false);
				
				m_pGoalLabel.setString(
						new CCFormatter().format("%06d",CLevelData.getInstance().getLevelCount(level)));			
			}					
		}				
		
		CCSize p_size = Director.sharedDirector().winSize();
		
		// The ready-go sprites are created only on the first run and reused afterwards.
		if( m_pReadyGo_1 == null)
		{
			m_pReadyGo_1 = Sprite.sprite(CResourceMgr.createTexture("@ready_go_1.png"));
			m_pReadyGo_2 = Sprite.sprite(CResourceMgr.createTexture("@ready_go_2.png"));
			m_pReadyGo_Go = Sprite.sprite(CResourceMgr.createTexture("@ready_go_go.png"));
			
			m_pReadyGo_1.setPosition(p_size.width/2,p_size.height/2);
			m_pReadyGo_2.setPosition(p_size.width/2,p_size.height/2);
			m_pReadyGo_Go.setPosition(p_size.width/2,p_size.height/2);
			
			m_pMainLayer.addChild(m_pReadyGo_1,3);
			m_pMainLayer.addChild(m_pReadyGo_2,3);
			m_pMainLayer.addChild(m_pReadyGo_Go,3);
					
			m_pReadyGo_1.setVisible(false);
			m_pReadyGo_2.setVisible(false);
			m_pReadyGo_Go.setVisible(false);			
		}
		
		if( m_nGameMode != CGameData.GAME_IQ_MODE )
		{			
			// New time-out sprites are created and added to the layer on every run for modes other
			// than IQ.
			m_pTimeOut_TimeSprite = Sprite.sprite(CResourceMgr.createTexture("@time_out_time.png"));
			m_pTimeOut_TimeSprite.setPosition(p_size.width/2,p_size.height/2);
			
			m_pMainLayer.addChild(m_pTimeOut_TimeSprite,3);
					
			m_pTimeOut_TimeSprite.setVisible(false);
			
			m_pTimeOut_OutSprite = Sprite.sprite(CResourceMgr.createTexture("@time_out_out.png"));
			m_pTimeOut_OutSprite.setPosition(p_size.width/2,p_size.height/2);
			
			m_pMainLayer.addChild(m_pTimeOut_OutSprite,3);
					
			m_pTimeOut_OutSprite.setVisible(false);			
		}		
		
		// The 10.0f keeps the division in floating point. Integer division would give 0 for any
		// level time of 1 or more.
		m_fScaleStep = 1.0f/(m_pLevelData.getLevelTime(level)*10.0f);		
		m_nGameType = m_pLevelData.getLevelType(level);						
		
		m_pCurrentScoreLabel.setString("000000");
		
		// For modes other than arcade this already sets GAME_COUNTDOWN. The resets below still run
		// within this same call.
		setStartLevelDialog();
		
		m_nCombo = -1;
		m_pComboLabel.setString("000");
		
		
		m_progressSprite.setScaleX(0.0f);	
		
		m_nPauseTime = 0;
		m_fMultiple = 1.0f;
		m_bPause = false;
	}
	
	public void setIQModeScoreTarget(int nTarget)
	{
		m_nIQModeScoreTarget = nTarget;
	}
	
	/**
	 * Cancelling stops further ticks. new Timer() makes a non-daemon thread, so without this call
	 * the timer thread keeps running and holds this instance.
	 */
	public	void	destroy()
	{
		m_pTimer.cancel();
	}
	
	public int getCombo()
	{
		return m_nCombo;
	}
	
	/**
	 * Returns the current score, not the target kept in m_nLevelScore.
	 */
	public int getLevelScore()
	{
		return m_nScore;
	}
	
	/**
	 * Number of upcoming ticks that leave the clock untouched. runLevel sets it to 0.
	 */
	int		m_nPauseTime;
	public void pauseTime(int nTime)
	{
		m_nPauseTime = nTime;
	}		
}
