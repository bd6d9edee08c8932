/*
 * Shows the level-select screen as horizontal pages of 15 stage tiles, in three rows of five, all
 * children of m_pStage, which slides by whole window widths. ccTouchesBegan records the start
 * point, handles the left and right arrow sprites, and remembers the tile under the finger.
 * ccTouchesMoved classifies the drag as left, right or no swipe in m_strDirString. ccTouchesEnded
 * turns a swipe into a page change; with no swipe, it opens the pressed tile if the release is
 * still on it. In arcade mode, stages with rank -1 draw as locked tiles; in puzzle mode, every
 * stage is open.
 */
package com.Galtalix.MrFang;

import android.view.MotionEvent;

import java.util.ArrayList;

import org.cocos2d.actions.interval.IntervalAction;
import org.cocos2d.actions.interval.MoveTo;
import org.cocos2d.actions.interval.ScaleBy;
import org.cocos2d.actions.interval.Sequence;
import org.cocos2d.menus.Menu;
import org.cocos2d.menus.MenuItem;
import org.cocos2d.menus.MenuItemImage;
import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Director;
import org.cocos2d.nodes.LabelAtlas;
import org.cocos2d.nodes.Sprite;
import org.cocos2d.opengl.Texture2D;
import org.cocos2d.types.CCPoint;
import org.cocos2d.types.CCRect;
import org.cocos2d.types.CCSize;
import org.cocos2d.utils.CCFormatter;

public class CStageSelect extends CBaseState{
	/**
	 * A drag counts as a horizontal swipe when it moves at least MAX_MOVEMENT_GAP across and at
	 * most VERT_SWIPE_DRAG_MAX vertically from the touch start.
	 */
	static final int VERT_SWIPE_DRAG_MAX = 80;
	static final int MAX_MOVEMENT_GAP = 40;
	static final int MAX_LEVEL_SEL_LOW = 40;
	static final int MAX_LEVEL_SEL_HIGH = 244;
	
	int m_nMaxLevel = 0;
	/**
	 * Parent of every page background and tile. Its x position is -page * window width, which puts
	 * page 0 at x = 0.
	 */
	CocosNode m_pStage;
	/**
	 * Every tile in stage order. Locked tiles carry tag -1 and are ignored by touches; the others
	 * carry the zero-based stage index.
	 */
	ArrayList<Sprite> m_pStageImage;
	ArrayList<Sprite> m_pStageSelect;
	
	int m_nSelectLevelNumber = 0;
	float m_fSelectDelta;
	
	Menu m_pMenu = null;
	
	Sprite m_pStageLeft = null;
	Sprite m_pStageRight = null;
	
	/**
	 * The tile pressed in ccTouchesBegan. It is cleared when the touch ends or is cancelled.
	 */
	Sprite m_pSelectStage = null;
	
	boolean m_bSelectMoved;
	
	boolean m_bCloseState;
	
	private final String kCATransitionFromLeft		= "kCATransitionFromLeft";
	private final String kCATransitionFromRight		= "kCATransitionFromRight";
	private final String kCATransitionNone 			= "kCATransitionNone";

	/**
	 * Holds one of the three constants above, or null, and is compared by reference against them.
	 */
	private String m_strDirString = kCATransitionNone;
	
	/**
	 * m_nPages gets one page per 15 stages; m_nCurrentPages is zero-based and kept within
	 * 0..m_nPages-1 by setPages.
	 */
	int m_nPages = 0;
	int m_nCurrentPages = 0;
	
	CCPoint m_gestureStartPoint;
	
	public CStageSelect(){
		m_nMaxLevel = CLevelData.getInstance().getMaxLevel();
		isTouchEnabled_ = true;
		m_bSelectMoved = false;
		m_bCloseState = false;
		m_fSelectDelta = (MAX_LEVEL_SEL_HIGH - MAX_LEVEL_SEL_LOW)/m_nMaxLevel * 1.0f;
	}
	
	@Override
	public void stateInit(){
		CCSize size = Director.sharedDirector().winSize();
		// 背景图片
		Sprite pMainBackground = Sprite.sprite(CResourceMgr.createTexture("@stage_bg.png"));
		pMainBackground.setPosition(size.width/2, size.height/2);
		addChild(pMainBackground);
		
		// The background only stretches for windows larger than the design size; smaller windows
		// are not shrunk.
		if (size.width > CGameLoader.ST_WIDTH) {
			pMainBackground.setScaleX(size.width / CGameLoader.ST_WIDTH);
		}
		if (size.height > CGameLoader.ST_HEIGHT) {
			pMainBackground.setScaleY(size.height / CGameLoader.ST_HEIGHT);
		}

		// Close button
		MenuItem backtoMain = MenuItemImage.itemByTexture2D(
				CResourceMgr.createTexture("@close.png"),
				CResourceMgr.createTexture("@close_down.png"), null, this,
				"backToMainMenu");
		backtoMain.setPosition(size.width/10.0f, size.height/10.0f);

		m_pStageImage = new ArrayList<Sprite>();
		m_pStageSelect = new ArrayList<Sprite>();
		
		m_pStage = CocosNode.node();
		addChild(m_pStage);
		
		m_pStage.setPosition(0.0f, 0.0f);
		
		int n = CLevelData.getInstance().getMaxLevel();
		// Start positions are fractions of the window. ny picks up any nStartY change below,
		// because the loop resets ny to nStartY at i = 0. In a 480x320 window, nStartY =
		// (int)(320*0.67) = 214 and nStartX = (int)(480*0.29) = 139.
		int nStartY = (int) (size.height * 0.71f);
		int ny = nStartY;

		int nStartX = (int) (size.width * 0.245f);
		
		if (size.width > CGameLoader.ST_WIDTH) {
			nStartX = (int) (nStartX * (size.width / CGameLoader.ST_WIDTH));
		}
		if (size.height == 320.0f)
		{
			nStartY = (int) (size.height * 0.67f);
		}

		if (size.width == 480.0f)
		{
			nStartX = (int) (size.width * 0.29f);
		}

		int nx = nStartX;
		
		Texture2D stage_select_tex = CResourceMgr.createTexture("@stage_select.png");
		Texture2D stage_select_puzzle = CResourceMgr.createTexture("@stage_select_puzzle.png");
		Texture2D stage_locked_tex = CResourceMgr.createTexture("@stage_locked.png");

		// Tiles are spaced by their full texture width but drawn at scale 0.8, which leaves a 20%
		// gap between them.
		int nStageGap = (int) stage_select_tex.getWidth();

		// page = i/15 shifts x by page * window width. Every fifth stage starts a new row one
		// texture height lower. For i = 22 in a 480-wide window: page 1, row 1, third tile, so x =
		// 139 + 480 + 2*gap and y = nStartY - height.
		for (int i = 0;i < n; i++) {
			int page = (i /15);
			
			if (i % 15 == 0) //15 stages is one set
			{
				ny = nStartY;
				nx = (nStartX + (int) size.width * page);
				m_nPages++;
				
				Sprite pLevelStage = Sprite.sprite(CResourceMgr.createTexture("@stage_bk.png"));
				pLevelStage.setScale(0.8f);
				pLevelStage.setAnchorPoint(0.5f, 0.5f);
				pLevelStage.setPosition(size.width/2 + size.width * page,size.height/2);
				m_pStage.addChild(pLevelStage);
			} else if (i % 5 == 0 && i != 0) {
				// next row: move down and reset x
				ny -= (int) stage_select_tex.getHeight();
				nx = (nStartX + (int) size.width * page);
			}
			
			int nMode = CGameData.getInstance().getGameMode();
			if (nMode == CGameData.GAME_ARCADE_MODE) {
				// In arcade mode, rank -1 gives a locked tile with no number. Rank 1 adds a star,
				// and any other rank shows just the number.
				int nRank = CDBManager.getInstance().getNormalGameData(i);
				if (nRank != -1) {
					Sprite image = Sprite.sprite(stage_select_tex);
					image.setPosition(nx, ny);

					image.setTag(i);
					image.setScale(0.8f);
					m_pStage.addChild(image);

					nx += nStageGap;

					m_pStageImage.add(image);

					// Shows i+1 with at least two digits, so stage 7 reads "07".
					LabelAtlas pLevelLabel = LabelAtlas.label("00", "@level_number.png", 30, 40, '.');
					String str = new CCFormatter().format("%02d", (i + 1));
					pLevelLabel.setString(str);
					pLevelLabel.setAnchorPoint(0.5f, 0.5f);
					pLevelLabel.setPosition(stage_select_tex.getWidth() / 2,stage_select_tex.getHeight() / 2);
					image.addChild(pLevelLabel);

					// Has star
					if (nRank == 1) {
						Sprite pass = Sprite.sprite(CResourceMgr.createTexture("@cube_star.png"));
						pass.setScale(0.6f);
						pass.setAnchorPoint(0.5f, 0.5f);
						pass.setRotation(30.0f);
						float x = (stage_select_tex.getHeight() * 0.8f);
						float y = (stage_select_tex.getWidth() * 0.8f);

						pass.setPosition(x, y);
						image.addChild(pass);
					}
				} else {
					Sprite image = Sprite.sprite(stage_locked_tex);
					image.setTag(-1);
					image.setScale(0.8f);
					image.setPosition(nx, ny);

					m_pStage.addChild(image);

					nx += nStageGap;

					m_pStageImage.add(image);
				}

			} else if (nMode == CGameData.GAME_IQ_MODE) {
				// Puzzle tiles are always tappable whatever the rank. Rank 1 adds a star and rank
				// 2 adds a crown.
				int nRank = CDBManager.getInstance().getPuzzleGameData(i);
				{
					Sprite image = Sprite.sprite(stage_select_puzzle);
					image.setPosition(nx, ny);

					image.setTag(i);
					image.setScale(0.8f);
					m_pStage.addChild(image);

					nx += nStageGap;

					m_pStageImage.add(image);

					LabelAtlas pLevelLabel = LabelAtlas.label("00", "@level_number.png", 30, 40, '.');
					String str = new CCFormatter().format("%02d", (i + 1));
					pLevelLabel.setString(str);
					pLevelLabel.setAnchorPoint(0.5f, 0.5f);
					pLevelLabel.setPosition(stage_select_tex.getWidth() / 2, stage_select_tex.getHeight() / 2);
					image.addChild(pLevelLabel);

					// Has star
					if (nRank == 1) {
						Sprite pass = Sprite.sprite(CResourceMgr.createTexture("@cube_star.png"));
						pass.setScale(0.6f);
						pass.setAnchorPoint(0.5f, 0.5f);
						pass.setRotation(30.0f);
						float x = (stage_select_tex.getHeight() * 0.8f);
						float y = (stage_select_tex.getWidth() * 0.8f);

						pass.setPosition(x, y);
						image.addChild(pass);
					}

					if (nRank == 2) {
						Sprite pass = Sprite.sprite(CResourceMgr.createTexture("@crown.png"));
						pass.setScale(0.8f);
						pass.setAnchorPoint(0.5f, 0.5f);
						pass.setRotation(30.0f);
						float x = (stage_select_puzzle.getHeight() * 0.8f);
						float y = (stage_select_puzzle.getWidth() * 0.8f);

						pass.setPosition(x, y);
						image.addChild(pass);
					}

				}
			}
		}// end for
		
		Sprite pLevelTitle;
		if (CGameData.getInstance().getGameMode() == CGameData.GAME_ARCADE_MODE) 
			pLevelTitle = Sprite.sprite(CResourceMgr.createTexture("@classic.png"));
		else
			pLevelTitle = Sprite.sprite(CResourceMgr.createTexture("@puzzle.png"));
		pLevelTitle.setAnchorPoint(0.5f, 0.0f);
		pLevelTitle.setPosition(size.width/2, 0.0f);
		addChild(pLevelTitle);

		m_pStageLeft = Sprite.sprite(CResourceMgr
				.createTexture("@stage_left.png"));
		m_pStageLeft.setAnchorPoint(0.0f, 0.5f);
		m_pStageLeft.setPosition(0.0f, size.height / 2);
		addChild(m_pStageLeft);

		m_pStageRight = Sprite.sprite(CResourceMgr
				.createTexture("@stage_right.png"));
		m_pStageRight.setAnchorPoint(0.0f, 0.5f);
		// Anchored at its left edge one texture width from the right, so the arrow sits flush with
		// the window's right side.
		m_pStageRight.setPosition(size.width - 
					CResourceMgr.createTexture("@stage_right.png").getWidth(), size.height/2);
		addChild(m_pStageRight);
		
		// The view starts on page 0, so there is no earlier page to reach.
		m_pStageLeft.setVisible(false);

		m_pMenu = Menu.menu(backtoMain);
		m_pMenu.setPosition(0,0);
		addChild(m_pMenu);
		
		//play g_bgSound
		CSoundManager.getInstance().playBackgroundMusic("bg_main.mp3");
	}
	
	public void backToMainMenu() {
		CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_MENUCLICK, 0);
		CGameStateManager.getInstance().switchNextScene(CGameStateManager.MAIN_STATE);
	}
	
	/**
	 * Clamps the page, slides m_pStage there over 0.6 s, and hides any arrow that would leave the
	 * range. With 3 pages on page 2, setPages(1) gives 3, which is clamped to 2. setPages(0) just
	 * re-slides to the current page.
	 */
	private void setPages(int nDelta) {
		CCSize size = Director.sharedDirector().winSize();

		m_nCurrentPages += nDelta;
		
		if (m_nCurrentPages < 0) { m_nCurrentPages = 0;}
		if (m_nCurrentPages >= m_nPages) { m_nCurrentPages = m_nPages - 1;}
		
		MoveTo action_s = MoveTo.action(0.6f, -m_nCurrentPages * size.width, 0.0f);
		m_pStage.runAction(action_s);
		
		if (m_nCurrentPages == 0) {
			m_pStageLeft.setVisible(false);
		}
		else {
			m_pStageLeft.setVisible(true);
		}
		
		if (m_nCurrentPages == (m_nPages - 1)){
			m_pStageRight.setVisible(false);
		}
		else {
			m_pStageRight.setVisible(true);
		}
	}
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		// record the start point
		m_gestureStartPoint = convertTouchToNodeSpace(event);

		//stop current action
		if (m_pStage.isRunning()){
			// Halts any page slide in progress where it is; ccTouchesEnded later re-targets the
			// page through setPages.
			m_pStage.stopAllActions();
		}
		
		// The arrows are direct children of this layer, so their bounding boxes compare straight
		// against the touch point.
		if (m_pStageLeft.isVisible() && 
			CCRect.containsPoint(m_pStageLeft.getBoundingBox(), m_gestureStartPoint)) {
			setPages(-1);
			CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_MENUCLICK, 0);
		}
		
		if (m_pStageRight.isVisible() && 
			CCRect.containsPoint(m_pStageRight.getBoundingBox(), m_gestureStartPoint)) {
			setPages(1);
			CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_MENUCLICK, 0);
		}
		
		// Check level select buttons
		CCPoint p = m_pStage.getPosition();
		for (Sprite sp : m_pStageImage) {
			if (sp.getTag() == -1) continue;
			
			CCRect rect = sp.getBoundingBox();
			rect.origin.x += p.x;
			rect.origin.y += p.y;
			
			if (CCRect.containsPoint(rect, m_gestureStartPoint)) {
				m_pSelectStage = sp;
				
				// Scales up by 1.2 and back as a pulse, for example 0.8 to 0.96 and back to 0.8.
				ScaleBy action_s = ScaleBy.action_2(0.3f, 1.2f);
				IntervalAction action_s_r = action_s.reverse();
				// 缩放效果
				IntervalAction cubeScale = Sequence.actions(action_s, action_s_r);

				sp.runAction(cubeScale);
				// Only the first tile containing the point is pressed.
				break;
			}
		}
		
		return true;
	}
	
	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		if (super.ccTouchesMoved(event)) {
			return true;
		}
		
		CCSize size = Director.sharedDirector().winSize();
		CCPoint touchLocation2 = convertTouchToNodeSpace(event);
		// Distances are measured from the touch start on every move, so the last move decides the
		// direction. Dragging back within 40 points resets the direction to none.
		float dx = Math.abs(m_gestureStartPoint.x - touchLocation2.x);
		float dy = Math.abs(m_gestureStartPoint.y - touchLocation2.y);

		{
			// it is a horizontal gesture
			// Check for left or right swipe
			if (dx >= MAX_MOVEMENT_GAP && dy <= VERT_SWIPE_DRAG_MAX) {
				if (m_gestureStartPoint.x < touchLocation2.x) {

					// we are swiping to the RIGHT side to see levels BELOW current (going BACK)
					m_strDirString = kCATransitionFromLeft;
				} else {
					// we are swiping to the LEFT side to see levels ABOVE the current (going
					// forwards)
					m_strDirString = kCATransitionFromRight;
				}
			} else {
				m_strDirString = kCATransitionNone;
			}
		}
		
		return true;
	}
	
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		CCPoint touchLocation = convertTouchToNodeSpace(event);
		
		// Reference comparison works because only these constants or null are ever assigned.
		if (m_strDirString == kCATransitionFromLeft)
		{
			// we are swiping to the RIGHT side to see levels BELOW current (going BACK)
			setPages(-1);
		}
		else if (m_strDirString == kCATransitionFromRight)
		{
			// we are swiping to the LEFT side to see levels ABOVE the current (going
			// forwards)
			setPages(1);
		}
		else
		{
			// Without a swipe the page stays the same, but this still finishes any slide that
			// ccTouchesBegan stopped midway.
			setPages(0);
			
			// Check level select buttons
			if (m_pSelectStage != null) {
				CCPoint p = m_pStage.getPosition();
					
				CCRect rect = m_pSelectStage.getBoundingBox();
				rect.origin.x += p.x;
				rect.origin.y += p.y;
				
				// A tap opens a stage only if the release is still inside the pressed tile. Its
				// tag, the zero-based stage index, becomes the selected level.
				if (CCRect.containsPoint(rect, touchLocation)) {
					CGameData.getInstance().setSelectLevel(m_pSelectStage.getTag());
					CGameStateManager.getInstance().switchNextScene(CGameStateManager.GAME_STATE);
				}
			}
		}

		// Null matches no direction, so a next touch without movement is treated as a tap, and
		// no stage stays pressed after a swipe.
		m_strDirString = null;
		m_pSelectStage = null;

		return true;
	}
	
	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		// A cancelled touch clears the press and direction without selecting or turning a page.
		m_strDirString = null;
		m_pSelectStage = null;
		return true;
	}
	
}
