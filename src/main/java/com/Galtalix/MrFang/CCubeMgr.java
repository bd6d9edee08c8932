/*
 * Runs a 6 by 6 board of cube sprites inside a rotating frame. It loads the cube textures, lays
 * out the grid cells and fills them from level data or weighted random draws. It fuses 2x2 blocks
 * of one colour into big cubes, then clears, scores, drops and refills cubes after touches and
 * rotations. Each CGrid cell points at the cube covering it, a big cube being shared by four
 * cells, while m_ppCubes lists the live cubes. Animations end in CallFuncN callbacks that set
 * flags, and update(dt) polls those flags to run the next step; setupCube must run before
 * setupLevel.
 */
package com.Galtalix.MrFang;

import java.util.ArrayList;
import java.util.Random;

import org.cocos2d.actions.base.RepeatForever;
import org.cocos2d.actions.instant.CallFuncN;
import org.cocos2d.actions.interval.Animate;
import org.cocos2d.actions.interval.BezierBy;
import org.cocos2d.actions.interval.DelayTime;
import org.cocos2d.actions.interval.FadeOut;
import org.cocos2d.actions.interval.IntervalAction;
import org.cocos2d.actions.interval.MoveBy;
import org.cocos2d.actions.interval.MoveTo;
import org.cocos2d.actions.interval.Repeat;
import org.cocos2d.actions.interval.RotateBy;
import org.cocos2d.actions.interval.ScaleBy;
import org.cocos2d.actions.interval.ScaleTo;
import org.cocos2d.actions.interval.Sequence;
import org.cocos2d.actions.interval.Spawn;
import org.cocos2d.layers.Layer;
import org.cocos2d.nodes.Animation;
import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Director;
import org.cocos2d.nodes.LabelAtlas;
import org.cocos2d.nodes.Sprite;
import org.cocos2d.opengl.Texture2D;
import org.cocos2d.types.CCBezierConfig;
import org.cocos2d.types.CCPoint;
import org.cocos2d.types.CCRect;
import org.cocos2d.types.CCSize;
import org.cocos2d.utils.CCFormatter;

public class CCubeMgr {

	/**
	 * Fills the score tables, loads every texture list and sets all flags to their idle values.
	 * The grid cells, the frame sprite and the animations are built later by setupCube, so the
	 * board methods need setupCube to have run first.
	 */
	public CCubeMgr()
	{
		// Small-cube scores are indexed by how many small cubes one clear removes; for example, 5
		// small cubes read g_nSmallScore[5] = 6. Index 0 stays 0, so a clear with no small cubes
		// adds nothing from this table.
		g_nSmallScore = new int[MAX_SMALL_CUBE];
		g_nSmallScore[1] = 1;
		g_nSmallScore[2] = 2;
		g_nSmallScore[3] = 3;
		g_nSmallScore[4] = 4;
		g_nSmallScore[5] = 6;
		g_nSmallScore[6] = 8;
		g_nSmallScore[7] = 10;
		g_nSmallScore[8] = 12;
		g_nSmallScore[9] = 14;
		g_nSmallScore[10] = 16;
		g_nSmallScore[11] = 18;
		g_nSmallScore[12] = 20;
		g_nSmallScore[13] = 22;
		g_nSmallScore[14] = 24;
		g_nSmallScore[15] = 25;
		g_nSmallScore[16] = 26;
		g_nSmallScore[17] = 28;
		g_nSmallScore[18] = 30;
		g_nSmallScore[19] = 32;
		g_nSmallScore[20] = 34;
		g_nSmallScore[21] = 36;
		g_nSmallScore[22] = 38;
		g_nSmallScore[23] = 40;
		g_nSmallScore[24] = 42;
		g_nSmallScore[25] = 44;
		g_nSmallScore[26] = 46;
		g_nSmallScore[27] = 48;
		g_nSmallScore[28] = 50;
		g_nSmallScore[29] = 52;
		g_nSmallScore[30] = 54;
		g_nSmallScore[31] = 56;
		g_nSmallScore[32] = 58;
		
		// Big-cube scores are indexed by the number of big cubes in one clear. The 36 cells hold
		// at most 9 big cubes, hence the size 9 + 1; two big cubes, for instance, give 20.
		g_nBigScore = new int[MAX_BIG_CUBE];
		g_nBigScore[1] = 6;
		g_nBigScore[2] = 20;
		g_nBigScore[3] = 42;
		g_nBigScore[4] = 72;
		g_nBigScore[5] = 110;
		g_nBigScore[6] = 156;
		g_nBigScore[7] = 210;
		g_nBigScore[8] = 282;
		g_nBigScore[9] = 352;
		
		m_pSelectCube = null;
		_bPauseRotateAndTouch = false;
		_cube_width = 0;
		_cube_height = 0;
		// Provisional origin of cell (0, 0); setupCube recomputes both values from the texture
		// size.
		m_nZeroX = 24;
		m_nZeroY = 14;
		
		// Textures are added in the order of the CUBE_RED to CUBE_GRAY constants, so
		// m_pTextureCube.get(type) returns the texture for a cube type. The big list has no gray
		// entry, so it serves types 0 to 4 only.
		m_pTextureCube = new ArrayList<Texture2D>();
		m_pTextureCube_Big = new ArrayList<Texture2D>();
		
		m_pTextureCubeR = CResourceMgr.createTexture("@cube_red.png");
		m_pTextureCube.add(m_pTextureCubeR);
		m_pTextureCubeG = CResourceMgr.createTexture("@cube_green.png");
		m_pTextureCube.add(m_pTextureCubeG);
		m_pTextureCubeB = CResourceMgr.createTexture("@cube_blue.png");
		m_pTextureCube.add(m_pTextureCubeB);
		m_pTextureCubeStar = CResourceMgr.createTexture("@cube_star.png");
		m_pTextureCube.add(m_pTextureCubeStar);
		m_pTextureCubeBlock = CResourceMgr.createTexture("@cube_block.png");
		m_pTextureCube.add(m_pTextureCubeBlock);
		m_pTextureCubeGray = CResourceMgr.createTexture("@cube_gray.png");
		m_pTextureCube.add(m_pTextureCubeGray);

		m_pTextureCubeRB = CResourceMgr.createTexture("@cube_red_b.png");
		m_pTextureCube_Big.add(m_pTextureCubeRB);
		m_pTextureCubeGB = CResourceMgr.createTexture("@cube_green_b.png");
		m_pTextureCube_Big.add(m_pTextureCubeGB);
		m_pTextureCubeBB = CResourceMgr.createTexture("@cube_blue_b.png");
		m_pTextureCube_Big.add(m_pTextureCubeBB);
		m_pTextureCubeSB = CResourceMgr.createTexture("@cube_star_b.png");
		m_pTextureCube_Big.add(m_pTextureCubeSB);
		m_pTextureCubeBlockB = CResourceMgr.createTexture("@cube_block_b.png");
		m_pTextureCube_Big.add(m_pTextureCubeBlockB);
		
		// Locked textures follow the CUBE_*_LOCK constants 0 to 3 in the same order.
		m_pTextureCube_Locker = new ArrayList<Texture2D>();
		m_pTextureCubeRLocker = CResourceMgr.createTexture("@cube_red_lock.png");
		m_pTextureCube_Locker.add(m_pTextureCubeRLocker);
		m_pTextureCubeGLocker = CResourceMgr.createTexture("@cube_green_lock.png");
		m_pTextureCube_Locker.add(m_pTextureCubeGLocker);
		m_pTextureCubeBLocker = CResourceMgr.createTexture("@cube_blue_lock.png");
		m_pTextureCube_Locker.add(m_pTextureCubeBLocker);
		m_pTextureCubeBlockLocker = CResourceMgr.createTexture("@cube_block_lock.png");
		m_pTextureCube_Locker.add(m_pTextureCubeBlockLocker);
		
		// m_nHang is the column count and the outer grid index; m_nLie is the row count and the
		// inner index. setJSCubeAction treats index 5 as the last row and column, which matches
		// this size.
		m_nLie = 6;
		m_nHang = 6;

		m_pSelectCube = null;
		m_bRotateFrame = false;
		// While m_bAddCubeDone is true, no fall or spawn animation is pending; gridDestoryThings
		// and rebuildGrids set it false while they animate.
		m_bAddCubeDone = true;
		m_bSelectCubeActionDone = false;
		m_bRotationFrameDone = false;
		
		m_nRotateDirect = 0;
		m_nSelectCubeX = -1;
		m_nSelectCubeY = -1;
		m_bChangeColor = false;
		
		m_pLevelData = CLevelData.getInstance();
		m_pRemoveCubes = new ArrayList<CCube>();
		m_bClearCubeFadeoutDone = false;
		
		m_bCanRotate = true;
		m_bRemovedFromScene = true;
		m_bRotateRightNow = false;
		m_bClearAllCubeExceptStar = false;
		
		m_nGreenPlusCube = 0;
		m_nBluePlusCube = 0;
		m_nRedPlusCube = 0;
		m_nClearCube = 0;
		m_nTimeCube = 0;
		// Plus-cube multipliers start at 2 for each colour. In time-attack mode each rises by one
		// for every combo clear of that colour.
		m_nGreenPlusCubeCount = 2;
		m_nBluePlusCubeCount = 2;
		m_nRedPlusCubeCount = 2;
		m_nLevelScoreClear = 0;
		m_nLevelScoreTime = 0;
		
		// Special textures are stored red, green, blue, so one random index 0 to 2 selects both
		// the texture and the matching cube type.
		m_pTextureTimeCube = new ArrayList<Texture2D>();
		m_pTexturePlusCube = new ArrayList<Texture2D>();
		m_pTextureClearCube = new ArrayList<Texture2D>();
		
		Texture2D pTextureTimeCube1 = CResourceMgr.createTexture("@cube_red_time.png");
		m_pTextureTimeCube.add(pTextureTimeCube1);
		Texture2D pTextureTimeCube2 = CResourceMgr.createTexture("@cube_green_time.png");
		m_pTextureTimeCube.add(pTextureTimeCube2);
		Texture2D pTextureTimeCube3 = CResourceMgr.createTexture("@cube_blue_time.png");
		m_pTextureTimeCube.add(pTextureTimeCube3);
		Texture2D pTexturePlusCube1 = CResourceMgr.createTexture("@cube_red_plus.png");
		m_pTexturePlusCube.add(pTexturePlusCube1);
		Texture2D pTexturePlusCube2 = CResourceMgr.createTexture("@cube_green_plus.png");
		m_pTexturePlusCube.add(pTexturePlusCube2);
		Texture2D pTexturePlusCube3 = CResourceMgr.createTexture("@cube_blue_plus.png");
		m_pTexturePlusCube.add(pTexturePlusCube3);
		Texture2D pTextureClearCube1 = CResourceMgr.createTexture("@red_clear_00.png");
		m_pTextureClearCube.add(pTextureClearCube1);
		Texture2D pTextureClearCube2 = CResourceMgr.createTexture("@green_clear_00.png");
		m_pTextureClearCube.add(pTextureClearCube2);
		Texture2D pTextureClearCube3 = CResourceMgr.createTexture("@blue_clear_00.png");
		m_pTextureClearCube.add(pTextureClearCube3);
		
		// false is the idle state: touchCube and the rotate methods act only while the pause flag
		// is false.
		setTouchEnable(false);
		
		m_pFreezeTimeSprite = null;
		m_pAnimation_FreezeTime = null;
	}

	/**
	 * Draws a plain cube by weighted chance, using the level's weights for types 0 to 4 turned
	 * into running totals. With weights 3, 2, 1, 0, 0 the totals are 3, 5, 6, 6, 6; a draw of r =
	 * 4 fails r < 3, passes r < 5 and yields type 1 (green). Gray is never drawn. In IQ mode the
	 * method returns null, and rebuildGrids calls it only outside that mode.
	 */
	public CCube randomAddCube() {
		
		if (m_nGameMode != CGameData.GAME_IQ_MODE) {

			int [] value = new int[CUBE_COUNT - 1];

			value[0] = m_pLevelData.getLevelCubeRandom(m_nCurrentLevelID, 0);
			value[1] = value[0] + m_pLevelData.getLevelCubeRandom(m_nCurrentLevelID, 1);
			value[2] = value[1] + m_pLevelData.getLevelCubeRandom(m_nCurrentLevelID, 2);
			value[3] = value[2] + m_pLevelData.getLevelCubeRandom(m_nCurrentLevelID, 3);
			value[4] = value[3] + m_pLevelData.getLevelCubeRandom(m_nCurrentLevelID, 4);

			// nextInt() % total lies in -(total - 1) to total - 1, and Math.abs folds it into 0 to
			// total - 1. That is always below value[4], so the loop below settles on an index by i
			// = 4.
			int r = Math.abs(new Random().nextInt() % value[CUBE_COUNT - 2]);

			int nRandomData = -1;
			
			for (int i=0; i<CUBE_COUNT; i++) {
				
				if (r < value[i]) {
					
					nRandomData = i;
					break;
				}
			}
			
			CCube pCube_r = CCube.cube(m_pTextureCube.get(nRandomData));
			pCube_r.setCubeType(nRandomData);
			
			return pCube_r;
		}
		
		return null;
	}
	
	/**
	 * Builds a big cube sprite of the given type from the big texture list (types 0 to 4) and
	 * marks it square. The caller positions it and registers its four cells.
	 */
	public CCube addBigCube(int type) {
		
		CCube pCube = CCube.cube(m_pTextureCube_Big.get(type));
		pCube.setBaseTexture(m_pTextureCube_Big.get(type));
		
		
		pCube.setCubeType(type);
		pCube.setIsSquare(true);
		
		return pCube;
	}
	
	/**
	 * Callback at the end of a big colour cube's show animation; it reopens input. For colour
	 * types below CUBE_STAR it starts the plus loop on a double cube or the ten loop on a bonus
	 * cube, picked by type from the lists setupCube built. Double wins when both are set.
	 */
	public void bigCubeChangeDone(CocosNode node) {
		
		setTouchEnable(false);
		
		CCube sender = (CCube)node;
		
		int nType = sender.getCubeType();
		
		if (nType < CUBE_STAR) {
		
			if (sender.getDouble())
			{
				sender.setSpecialAnim(m_pBigCubePlusAnimations.get(nType));
			}
			else
			{
				if (sender.getBonus())
				{
					sender.setSpecialAnim(m_pBigCubeTenAnimations.get(nType));
				}
			}
		}
	}
	
	/**
	 * Busy flag: true while an animation or board change is pending, false when the board accepts
	 * touches and rotations. setTouchEnable(true) therefore pauses input, and
	 * setTouchEnable(false) reopens it.
	 */
	boolean	_bPauseRotateAndTouch;
	private void setTouchEnable(boolean bEnable) {
		
		_bPauseRotateAndTouch = bEnable;
	}
	
	private boolean getTouchEnable() {
		
		return _bPauseRotateAndTouch;
	}
	
	/**
	 * Scans every cell as the lower corner of a 2x2 block with (i+1, j), (i, j+1) and (i+1, j+1).
	 * When all four hold eligible small cubes of one type, they are removed and replaced by one
	 * big cube registered in all four cells. The new cube reports getIsSquare() true, so later
	 * cells of the same scan skip it and no cube joins two squares. Outside IQ mode, a big cube
	 * formed after a rotation becomes a double, and one formed after a big cube was touched
	 * becomes a bonus.
	 */
	public void checkSquare() {
		
		for (int i = 0; i < m_nHang; ++i) {
			
			for (int j = 0; j < m_nLie; ++j) {
				
				CGrid grid = m_ppGrids.get(i).get(j);
				CCube pCube = grid.getCube();
				
				// An eligible cube is not already part of a big cube, not gray, not special, has
				// no time value and is not a clear cube; the same test is repeated for each of the
				// other three corners.
				if (pCube != null && pCube.getIsSquare() == false && pCube.getCubeType() != CUBE_GRAY && pCube.IsSpacialCube() == false && pCube.getTime() <= 0 && pCube.getClearCube() == false) {
					
					int nType = pCube.getCubeType();
					
					if (i + 1 < m_nHang) {
						
						CGrid grid1 = m_ppGrids.get(i+1).get(j);
						CCube cube1 = grid1.getCube();
						
						if (cube1 != null && cube1.getIsSquare() == false && cube1.IsSpacialCube() == false && cube1.getCubeType() != CUBE_GRAY && cube1.getTime() <= 0 && cube1.getClearCube() == false) {
							
							int nType1 = cube1.getCubeType();
							
							if (nType == nType1 && j + 1 < m_nLie) {
								
								CGrid grid2 = m_ppGrids.get(i).get(j + 1);
								
								CCube cube2 = grid2.getCube();
								
								if (cube2 != null && cube2.getIsSquare() == false && cube2.IsSpacialCube() == false && cube2.getCubeType() != CUBE_GRAY && cube2.getTime() <= 0 && cube2.getClearCube() == false) {
									
									nType1 = cube2.getCubeType();
									if (nType == nType1) {
										
										CGrid grid3 = null;
										CCube cube3 = null;
										
										// j + 1 < m_nLie already held above, so this branch always
										// runs and grid3 and cube3 are set before the removal
										// below.
										if (j + 1 < m_nLie) {
											grid3 = m_ppGrids.get(i + 1).get(j + 1);
											cube3 = grid3.getCube();
											
											if (cube3 != null && cube3.getIsSquare() == false && cube3.IsSpacialCube() == false && cube3.getCubeType() != CUBE_GRAY && cube3.getTime() <= 0 && cube3.getClearCube() == false) {
												
												nType1 = cube3.getCubeType();
												
												if (nType != nType1) {
													continue;
												}
											} else {
												continue;
											}
										}
										
										// The four small cubes leave both the cube list and the
										// frame sprite before their cells are emptied.
										m_ppCubes.remove(cube1);
										m_ppCubes.remove(cube2);
										m_ppCubes.remove(cube3);
										m_ppCubes.remove(pCube);
										
										m_pScene.removeChild(cube1, true);
										m_pScene.removeChild(cube2, true);
										m_pScene.removeChild(cube3, true);
										m_pScene.removeChild(pCube, true);
										
										grid1.ZeroCube();
										grid2.ZeroCube();
										grid3.ZeroCube();
										grid.ZeroCube();


										CCube pNewCube = addBigCube(nType);
										m_ppCubes.add(pNewCube);
										
										// All four cells point at the same big cube, and
										// addSquareGrid records them on the cube for later
										// clearing.
										grid1.setCube(pNewCube);
										grid2.setCube(pNewCube);
										grid3.setCube(pNewCube);
										grid.setCube(pNewCube);

										pNewCube.addSquareGrid(grid1);
										pNewCube.addSquareGrid(grid2);
										pNewCube.addSquareGrid(grid3);
										pNewCube.addSquareGrid(grid);
										
										// Grid and start corner are both the lowest-index cell.
										// Rotation, fall and touch code reach the other three
										// cells as +1 offsets from it.
										pNewCube.setGrid(i, j);
										
										m_pScene.addChild(pNewCube);
										
										int x = grid.getX();
										int y = grid.getY();
										
										// Small cubes sit on their cell point; big ones are offset
										// by half a cell in x and y so they cover the 2x2 block.
										// With a 76-pixel cell at (203, 279), the big cube is
										// placed at (241, 317).
										pNewCube.setPosition(_cube_width / 2 + x, _cube_height / 2 + y);
										pNewCube.setStartSquare(i, j);
										
										CallFuncN actionMoveDone = CallFuncN.action_2(this, "bigCubeChangeDone");
										
										// Colour cubes keep input paused until the show animation
										// ends and bigCubeChangeDone reopens it. Block and star
										// cubes reopen input right away.
										if (nType == CUBE_BLUE) {
											
											setTouchEnable(true);
											Animate pBlueCubeAnim = Animate.action(m_pAnimation_BigBlue);
											IntervalAction big_cube_change = Sequence.actions(pBlueCubeAnim, actionMoveDone);
											pNewCube.runAction(big_cube_change);
											pNewCube.setBigCubeIdleAction(m_pBigBlueIdleAnimations);
										} else if (nType == CUBE_GREEN) {
											
											setTouchEnable(true);
											Animate pGreenCubeAnim = Animate.action(m_pAnimation_BigGreen);
											IntervalAction big_cube_change = Sequence.actions(pGreenCubeAnim, actionMoveDone);
											pNewCube.runAction(big_cube_change);
											pNewCube.setBigCubeIdleAction(m_pBigGreenIdleAnimations);
										} else if (nType == CUBE_RED) {

											setTouchEnable(true);
											Animate pRedCubeAnim = Animate.action(m_pAnimation_BigRed);
											IntervalAction big_cube_change = Sequence.actions(pRedCubeAnim, actionMoveDone);
											pNewCube.runAction(big_cube_change);
											pNewCube.setBigCubeIdleAction(m_pBigRedIdleAnimations);
										} else if (nType == CUBE_BLOCK) {
											pNewCube.setBigCubeIdleAction(m_pBigBlockIdleAnimations);
											setTouchEnable(false);
										} else {
											
											setTouchEnable(false);
										}
										
										// Either rotation sets m_bRotateRightNow and the next
										// touch clears it, so a square formed after a rotation
										// becomes a double ahead of any bonus. m_bClearBigCube is
										// true when the touch that led here hit a big cube.
										if (m_nGameMode != CGameData.GAME_IQ_MODE && pNewCube.getCubeType() < CUBE_STAR) {
											
											if (m_bRotateRightNow) {
												
												addLabelToShow("/2", pNewCube.getPosition(), 50, true);
												pNewCube.setDouble(true);
											} else if (m_bClearBigCube) {
												
												addLabelToShow(".10", pNewCube.getPosition(), 30, true);
												pNewCube.setBonus(true);
											}
										}
										
										// Marks the board change as complete.
										m_bRemovedFromScene = true;
										if (!m_bAddCubeDone) {
											m_bAddCubeDone = true;
										}
									}
								} else {
									continue;
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Callback at the end of a label's sequence; it removes the label from the frame sprite so
	 * finished labels do not pile up.
	 */
	public void labelShowsDone(CocosNode sender) {

		m_pScene.removeChild(sender, true);
	}
	
	/**
	 * Pops a number label from the combo_number atlas at pos, outside IQ mode only, after a random
	 * delay that staggers labels shown together. Bonus labels grow to 2.1, settle at 1.2 and fade
	 * in place over 0.6 s, after at most 0.175 s of delay. Other labels peak at 1.2 + nSize / 30
	 * (nSize 50 gives about 2.87), shrink to 1.0, then rise 130 points while fading, after at most
	 * about 0.26 s of delay.
	 */
	public void addLabelToShow(String pStr, CCPoint pos, int nSize, boolean bonus) {
		if (m_nGameMode != CGameData.GAME_IQ_MODE)
		{
			LabelAtlas label = LabelAtlas.label(pStr, "@combo_number.png", 38, 44, '.');
			label.setAnchorPoint(0.5f, 0.5f);
			label.setPosition(pos.x, pos.y);

			CallFuncN showsDone = CallFuncN.action_2(this, "labelShowsDone");

			int nDelay = Math.abs(new Random().nextInt() % 100);
			
			if (bonus)
			{
				ScaleTo pScale = ScaleTo.action(0.2f, 2.1f);
				ScaleTo pScale2 = ScaleTo.action(0.1f, 1.2f);
				FadeOut pFade = FadeOut.action_2(0.3f);
				float fDelay = 0.01f + nDelay / 600.0f;
				IntervalAction pSeq = Sequence.actions(DelayTime.action_2(fDelay), pScale, pScale2, pFade, showsDone);

				label.runAction(pSeq);

				m_pScene.addChild(label, 5);
			}
			else
			{
				float fScale = 1.2f + nSize / 30.0f;
				
				ScaleTo pScale = ScaleTo.action(0.2f, fScale);
				ScaleTo pScale2 = ScaleTo.action(0.1f, 1.0f);
				MoveBy pMove = MoveBy.action_2(0.35f, 0.0f, 130.0f);
				FadeOut pFade = FadeOut.action_2(0.35f);
				float fDelay = 0.01f + nDelay / 400.0f;
				IntervalAction pSpa = Spawn.actions(pMove, pFade);
				IntervalAction pSeq = Sequence.actions(DelayTime.action_2(fDelay), pScale, pScale2, pSpa, showsDone);

				label.runAction(pSeq);

				m_pScene.addChild(label, 5);
			}
		}
	}
	/**
	 * Creates the frame sprite that parents every cube and computes the cell size and origin from
	 * the red cube texture. It then builds the 6x6 grid cells and loads the show, plus and ten
	 * animations. It must run before setupLevel, which fills the m_ppGrids and m_ppCubes created
	 * here.
	 */
	public void setupCube(Layer pFrame, CLevelMgr lvMgr)
	{
		m_pGameLayer = pFrame;

		CCSize size = Director.sharedDirector().winSize();
		
		m_pScene = Sprite.sprite(CResourceMgr.createTexture("@cubeframe.png"));

		m_pScene.setAnchorPoint(0.5f, 0.5f);
		
		// The frame is anchored at its centre, so placing it half its scaled height above the
		// bottom edge rests its lower edge on the screen bottom, centred horizontally.
		int del_y = (int) (m_pScene.getHeight() / 2);
		
		m_pScene.setPosition(size.width / 2, del_y * _game_scale);

		m_pScene.setScale(_game_scale);
		
		m_pGameLayer.addChild(m_pScene, 1);

		m_pLevelMgr = lvMgr;

		m_ppGrids = new ArrayList<ArrayList<CGrid>>();
		m_ppCubes = new ArrayList<CCube>();

		Texture2D cubeTex = CResourceMgr.createTexture("@cube_red.png");

		// Cell pitch is 95% of the texture size, so neighbouring cube sprites overlap slightly.
		_cube_width = (int) (cubeTex.getWidth() * 0.95f);
		_cube_height = (int) (cubeTex.getHeight() * 0.95f);
		
		//first zero x, y
		m_nZeroX = (int) (cubeTex.getWidth() * _game_scale);
		// The origin is one scaled texture size minus a ninth of it: an 80-pixel texture gives 80
		// * 0.72 = 57, then 57 - 57 / 9 = 57 - 6 = 51.
		m_nZeroX -= m_nZeroX / 9;
		
		m_nZeroY = (int) (cubeTex.getHeight() * _game_scale);
		m_nZeroY -= m_nZeroY / 9;

		// 480-pixel-wide screens use fixed fractions of the texture size instead of the scaled
		// formula.
		if (size.width == 480){
			
			m_nZeroX = (int) (cubeTex.getWidth() * 0.7f);
			m_nZeroY = (int) (cubeTex.getHeight() * 0.62f);
		}
		
		for (int i = 0; i < m_nHang; ++i) {
			
			ArrayList<CGrid> arrayGrid = new ArrayList<CGrid>();
			
			for (int j = 0; j < m_nLie; ++j) {
				
				CGrid grid = new CGrid();
				
				// Outer index i steps along x and inner index j along y, so
				// m_ppGrids.get(i).get(j) is column i, row j, with row 0 lowest; coordinates are
				// local to the frame sprite. With origin 51 and a 76-pixel cell, cell (2, 3) sits
				// at (51 + 152, 51 + 228) = (203, 279).
				int nx = m_nZeroX + _cube_width * i;
				int ny = m_nZeroY + _cube_height * j;
				
				grid.setXY(nx, ny);
				arrayGrid.add(grid);
			}

			m_ppGrids.add(arrayGrid);
		}
		
		// Three-frame show animations at 15 frames per second, played by checkSquare when a red,
		// green or blue big cube forms.
		m_pAnimation_BigBlue = new Animation("m_pAnimation_BigBlue", 1.0f/15.0f);
		for (int i=0;i< 3; i++ ) {
			m_pAnimation_BigBlue.addFrame(CResourceMgr.createTexture(new CCFormatter().format("@blue_cube_show_%02d.png", i)));
		}
		m_pAnimation_BigGreen = new Animation("m_pAnimation_BigGreen", 1.0f/15.0f);
		for (int i=0;i< 3; i++ ) {
			m_pAnimation_BigGreen.addFrame(CResourceMgr.createTexture(new CCFormatter().format("@green_cube_show_%02d.png", i)));
		}
		m_pAnimation_BigRed = new Animation("m_pAnimation_BigRed", 1.0f/15.0f);
		for (int i=0;i< 3; i++ ) {
			m_pAnimation_BigRed.addFrame(CResourceMgr.createTexture(new CCFormatter().format("@red_cube_show_%02d.png", i)));
		}
		
		// Special loops of double and bonus big cubes, indexed by cube type 0-2.
		m_pBigCubePlusAnimations = new ArrayList<Animation>();
		m_pBigCubeTenAnimations = new ArrayList<Animation>();
		for (String strColor : new String[] {"red", "green", "blue"}) {
			Animation pPlus = new Animation(strColor + "_cube_plus", 1.0f/15.0f);
			Animation pTen = new Animation(strColor + "_cube_ten", 1.0f/15.0f);
			for (int i=0;i< 3; i++ ) {
				pPlus.addFrame(CResourceMgr.createTexture(new CCFormatter().format("@" + strColor + "_cube_plus_%02d.png", i)));
				pTen.addFrame(CResourceMgr.createTexture(new CCFormatter().format("@" + strColor + "_cube_ten_%02d.png", i)));
			}
			m_pBigCubePlusAnimations.add(pPlus);
			m_pBigCubeTenAnimations.add(pTen);
		}
		
	}

	/**
	 * Turns the board a quarter turn: the frame sprite animates a -90 degree spin while the cell
	 * model is remapped at once. Each empty cell (i, j) maps to (m_nHang-1-j, i), which is zeroed
	 * and marked; for example, empty (0, 0) empties (5, 0). A marked cell reads null without
	 * having been empty before, so the mark keeps it from counting as a source. Marks are then
	 * cleared, and each cube moves itself with rotateLeft or squareRotateLeft and writes into its
	 * new cells; sprite positions follow in cubeFrameRotateDone.
	 */
	public void rotateRight() {
		
		if (!getTouchEnable()){
			
			m_nRotateDirect = 1;
			
			CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_ROTATE, 0);
			
			// Scales to 0.9 in 0.05 s, turns in 0.08 s, scales back in 0.05 s, then calls
			// cubeFrameRotateDone; input stays paused for that time.
			ScaleBy action_s = ScaleBy.action_2(0.05f, 0.9f);
			IntervalAction action_s_back = action_s.reverse();
			
			RotateBy action_r = RotateBy.action(0.08f, -90);
			
			IntervalAction cubeScale = Sequence.actions(action_s, action_r, action_s_back);
			CallFuncN actionScaleDone = CallFuncN.action_2(this, "cubeFrameRotateDone");
			IntervalAction cube_moveAction2 = Sequence.actions(cubeScale, actionScaleDone);
			
			m_pScene.runAction(cube_moveAction2);
			
			int i, j;
			for (i = 0; i < m_nHang; ++i) {

				for (j = 0; j < m_nLie; ++j) {

					CGrid grid = m_ppGrids.get(i).get(j);
					CCube pCube = grid.getCube();

					if (pCube == null) {
						if (grid.getIsSetEmpty() == false) {
							
							int newEmptyX = m_nHang - 1 - j;
							int newEmptyY = i;
							
							CGrid gridNew = m_ppGrids.get(newEmptyX).get(newEmptyY);
							gridNew.ZeroCube();
							gridNew.setIsEmpty(true);
						}
					}
				}
			}
			
			
			for (i = 0; i < m_nHang; ++i) {

				for (j = 0; j < m_nLie; ++j) {

					CGrid grid = m_ppGrids.get(i).get(j);
					grid.setIsEmpty(false);						
				}
			}
			
			
			for (CCube pCube : m_ppCubes) {
				
				boolean bIsSquare = pCube.getIsSquare();
				
				if (bIsSquare) {
					
					pCube.squareRotateLeft(m_nHang);
					
					int x = pCube.getGridX();
					int y = pCube.getGridY();
					
					pCube.resetSquare();
					
					// A big cube's cells are its new corner plus the +1 neighbours in x and y, so
					// the corner must lie at index 4 or below to stay on the board.
					CGrid pNewGrid1 = m_ppGrids.get(x).get(y);
					CGrid pNewGrid2 = m_ppGrids.get(x + 1).get(y);
					CGrid pNewGrid3 = m_ppGrids.get(x + 1).get(y + 1);
					CGrid pNewGrid4 = m_ppGrids.get(x).get(y + 1);
					
					pCube.addSquareGrid(pNewGrid1);
					pCube.addSquareGrid(pNewGrid2);
					pCube.addSquareGrid(pNewGrid3);
					pCube.addSquareGrid(pNewGrid4);
					
					pNewGrid1.setCube(pCube);
					pNewGrid2.setCube(pCube);
					pNewGrid3.setCube(pCube);
					pNewGrid4.setCube(pCube);
					
				} else {

					// Small cubes write themselves into their new cell. Cells still holding a cube
					// that moved away are zeroed later by cubeFrameRotateDone.
					pCube.rotateLeft(m_nHang);
					
					int x = pCube.getGridX();
					int y = pCube.getGridY();
					
					CGrid grid = m_ppGrids.get(x).get(y);
					
					grid.setCube(pCube);
				}
			}
			
			// m_bRotateRightNow makes squares formed by the following fall into doubles (see
			// checkSquare).
			m_bRotateRightNow = true;
			m_bRotateFrame = true;
			setTouchEnable(true);
		}
	}

	/**
	 * Mirror of rotateRight: the frame spins +90 degrees and m_nRotateDirect is 0. Each empty cell
	 * (i, j) empties (j, m_nHang-1-i); for example, (0, 0) empties (0, 5). Cubes move with
	 * rotateRight or squareRotateRight.
	 */
	public void rotateLeft() {

		if (!getTouchEnable()){
			
			m_nRotateDirect = 0;
			
			CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_ROTATE, 0);
			
			ScaleBy action_s = ScaleBy.action_2(0.05f, 0.9f);
			IntervalAction action_s_back = action_s.reverse();
			
			RotateBy action_r = RotateBy.action(0.08f, 90);
			
			IntervalAction cubeScale = Sequence.actions(action_s, action_r, action_s_back);
			CallFuncN actionScaleDone = CallFuncN.action_2(this, "cubeFrameRotateDone");
			IntervalAction cube_moveAction2 = Sequence.actions(cubeScale, actionScaleDone);
			
			m_pScene.runAction(cube_moveAction2);

			m_bRotateFrame = true;
			
			int i, j;
			for (i = 0; i < m_nHang; ++i) {

				for (j = 0; j < m_nLie; ++j) {

					CGrid grid = m_ppGrids.get(i).get(j);

					CCube pCube = grid.getCube();
					
					if (pCube == null) {
						if (grid.getIsSetEmpty() == false) {
							
							int newEmptyX = j;
							int newEmptyY = m_nHang - 1 - i;
							
							CGrid gridNew = m_ppGrids.get(newEmptyX).get(newEmptyY);

							gridNew.ZeroCube();
							gridNew.setIsEmpty(true);
						}
					}
				}
			}
			
			
			for (i = 0; i < m_nHang; ++i) {

				for (j = 0; j < m_nLie; ++j) {

					CGrid grid = m_ppGrids.get(i).get(j);
					
					grid.setIsEmpty(false);
				}
			}
			
			
			for (CCube pCube : m_ppCubes) {
				
				boolean bIsSquare = pCube.getIsSquare();
				
				if (bIsSquare) {
					
					pCube.squareRotateRight(m_nHang);
					
					int x = pCube.getGridX();
					int y = pCube.getGridY();
					
					pCube.resetSquare();
					
					CGrid pNewGrid1 = m_ppGrids.get(x).get(y);
					CGrid pNewGrid2 = m_ppGrids.get(x + 1).get(y);
					CGrid pNewGrid3 = m_ppGrids.get(x + 1).get(y + 1);
					CGrid pNewGrid4 = m_ppGrids.get(x).get(y + 1);
					
					pCube.addSquareGrid(pNewGrid1);
					pCube.addSquareGrid(pNewGrid2);
					pCube.addSquareGrid(pNewGrid3);
					pCube.addSquareGrid(pNewGrid4);
					
					pNewGrid1.setCube(pCube);
					pNewGrid2.setCube(pCube);
					pNewGrid3.setCube(pCube);
					pNewGrid4.setCube(pCube);
				} else {

					pCube.rotateRight(m_nHang);
					
					int x = pCube.getGridX();
					int y = pCube.getGridY();
					
					CGrid grid = m_ppGrids.get(x).get(y);
					
					grid.setCube(pCube);
				}
			}
			
			m_bRotateRightNow = true;
			m_bRotateFrame = true;
			setTouchEnable(true);
		}
	}

	/**
	 * Runs when the frame spin ends. The frame is turned back to 0 degrees and every cube sprite
	 * moves to its remapped cell, so the picture matches the model without the frame staying
	 * turned. Each cell holding a cube is marked; unmarked cells are then zeroed, which drops
	 * pointers left behind by cubes that moved during the remap, and all marks are cleared.
	 * m_bRotationFrameDone lets update run the fall.
	 */
	public void cubeFrameRotateDone(CocosNode sender) {
		
		m_bRotateFrame = false;
		
		if (m_nRotateDirect == 0) {
			
			m_pScene.setRotation(0.0f);
		} else if (m_nRotateDirect == 1) {
			
			m_pScene.setRotation(0.0f);
		}
		
		for (CCube pCube : m_ppCubes) {
			
			boolean bIsSquare = pCube.getIsSquare();
			
			if (bIsSquare) {
				
				int x = pCube.getGridX();
				int y = pCube.getGridY();
				
				CGrid grid_set = m_ppGrids.get(x).get(y);

				int x_pos = grid_set.getX();
				int y_pos = grid_set.getY();

				// Big cubes are placed at their corner cell plus half a cell and small cubes on
				// their cell point, the same convention checkSquare and setupLevel use.
				pCube.setPosition(_cube_width / 2 + x_pos, _cube_height / 2 + y_pos);

				// All four cells of a big cube are marked so the sweep below keeps them.
				grid_set.setIsEmpty(true);
				m_ppGrids.get(x).get(y + 1).setIsEmpty(true);
				m_ppGrids.get(x + 1).get(y + 1).setIsEmpty(true);
				m_ppGrids.get(x + 1).get(y).setIsEmpty(true);
			} else {
				
				int gridx = pCube.getGridX();
				int gridy = pCube.getGridY();
				
				CGrid grid = m_ppGrids.get(gridx).get(gridy);
				
				int x = grid.getX();
				int y = grid.getY();

				pCube.setPosition(x, y);

				grid.setIsEmpty(true);
			}
		}
		
		for (int i = 0; i < m_nHang; ++i) {

			for (int j = 0; j < m_nLie; ++j) {
				
				CGrid grid = m_ppGrids.get(i).get(j);

				boolean bis = grid.getIsSetEmpty();
				
				if (bis == false) {
					
					grid.ZeroCube();
				} else {
					
					grid.setIsEmpty(false);
				}
			}
		}
		
		m_bRotationFrameDone = true;
	}
	
	/**
	 * Works for CUBE_NEAR_MAX only: it counts red, green and blue among the four neighbours of the
	 * cube's cell, a big cube counting once per adjacent cell. It then recolours the cube to the
	 * most frequent colour. Ties favour green over red, and blue wins only when strictly ahead:
	 * red 2 and green 2 give green, and no coloured neighbours also give green because 0 >= 0.
	 * Other ntype values change nothing.
	 */
	public void changeCubeType(CCube pCube, int ntype) {

		if (ntype == CUBE_NEAR_MAX) {
			
			int x = pCube.getGridX();
			int y = pCube.getGridY();

			int checkx;
			int checky;
			CCube cube_temp;
			
			int nColor;
			int nRed = 0;
			int nGreen = 0;
			int nBlue = 0;

			checkx = x;
			checky = y - 1;
			
			if (checky > -1) {
				
				CGrid grid_temp = m_ppGrids.get(checkx).get(checky);
				cube_temp = grid_temp.getCube();
				
				if (cube_temp != null) {
					nColor = cube_temp.getCubeType();
					
					if (nColor == CUBE_RED) {
						nRed++;
					} else if (nColor == CUBE_GREEN) {
						nGreen++;
					} else if (nColor == CUBE_BLUE) {
						nBlue++;
					}
				}
			}

			checkx = x;
			checky = y + 1;
			
			if (checky < m_nLie) {
				
				CGrid grid_temp = m_ppGrids.get(checkx).get(checky);
				cube_temp = grid_temp.getCube();
				if (cube_temp != null) {
					nColor = cube_temp.getCubeType();
					
					if (nColor == CUBE_RED) {
						nRed++;
					} else if (nColor == CUBE_GREEN) {
						nGreen++;
					} else if (nColor == CUBE_BLUE) {
						nBlue++;
					}
				}
			}
			
			checkx = x + 1;
			checky = y;
			
			if (checkx < m_nLie) {
				
				CGrid grid_temp = m_ppGrids.get(checkx).get(checky);
				cube_temp = grid_temp.getCube();
				if (cube_temp != null) {
					nColor = cube_temp.getCubeType();
					
					if (nColor == CUBE_RED) {
						nRed++;
					} else if (nColor == CUBE_GREEN) {
						nGreen++;
					} else if (nColor == CUBE_BLUE) {
						nBlue++;
					}
				}
			}
			
			checkx = x - 1;
			checky = y;
			
			if (checkx > -1) {
				
				CGrid grid_temp = m_ppGrids.get(checkx).get(checky);
				cube_temp = grid_temp.getCube();
				if (cube_temp != null) {
					nColor = cube_temp.getCubeType();
					
					if (nColor == CUBE_RED) {
						nRed++;
					} else if (nColor == CUBE_GREEN) {
						nGreen++;
					} else if (nColor == CUBE_BLUE) {
						nBlue++;
					}
				}
			}

			int nChangeColor = 0;
			int ncurrent = nRed;
			
			if (nGreen >= nRed) {
				nChangeColor = CUBE_GREEN;
				ncurrent = nGreen;
			}

			if (ncurrent < nBlue) {
				nChangeColor = CUBE_BLUE;
			}

			pCube.setTexture(m_pTextureCube.get(nChangeColor));

			pCube.setCubeType(nChangeColor);
		}
	}

	/**
	 * Callback on the last fade of a star clear. It removes every cube except big stars, adds 100
	 * points and sets m_bClearAllCubeExceptStar so update drops and refills. Big cubes are removed
	 * through clearSquareCube, the counterpart of the ZeroCube call used for small ones.
	 */
	public void clearLineCubeFadeoutDone(CocosNode sender) {
		
		m_bClearAllCubeExceptStar = true;
	
		setTouchEnable(false);
		
		for (int i = 0; i < m_nHang; ++i) {
		
			for (int j = 0; j < m_nLie; ++j) {
		
				CGrid grid = m_ppGrids.get(i).get(j);
				CCube cube = grid.getCube();
		
				if (cube != null) {
		
					int nType = cube.getCubeType();
					boolean bIsSquare = cube.getIsSquare();
					
					// Only cubes that are both of star type and big are kept; small stars go like
					// any other cube.
					if (nType != CUBE_STAR || !bIsSquare) {
		
						if (bIsSquare)	{
		
							cube.stopAllActions();
		
							cube.clearSquareCube();
		
							m_pScene.removeChild(cube, true);
		
							m_ppCubes.remove(cube);
						} else {
		
							grid.ZeroCube();
		
							cube.stopAllActions();
		
							m_pScene.removeChild(cube, true);
		
							m_ppCubes.remove(cube);
						}
					}
				}
			}
		}
		
		m_pLevelMgr.AddScore(100 * 1);
	}
	
	/**
	 * Starts the star clear: every cube except big stars fades after a delay of 0.1 s per column
	 * index, so the board empties from column 0 outward. Only the cube in the highest column
	 * carries clearLineCubeFadeoutDone, which does the removal; when a higher column turns up, the
	 * previous holder gets a plain fade. For example, a cube in column 5 fades from 0.5 s to 0.6 s
	 * and then triggers the callback. If nothing has to fade, the done flag is set at once.
	 */
	public void clearAllCubeButStar() {
	
		int nMax = -1;
		CCube pMaxCube = null;

		for (int i = 0; i < m_nHang; ++i) {
			for (int j = 0; j < m_nLie; ++j) {
				
				CGrid grid = m_ppGrids.get(i).get(j);
				CCube cube = grid.getCube();
				
				if (cube != null) {
					
					int nType = cube.getCubeType();
					boolean bIsSquare = cube.getIsSquare();
					
					if (nType != CUBE_STAR || !bIsSquare) {
						
						// getActionGone keeps a big cube, visited through up to four cells, from
						// being scheduled again.
						if (cube.getActionGone() == false) {

							if (i > nMax) {
								if (pMaxCube != null) {

									FadeOut fadeout = FadeOut.action_2(0.1f);
									DelayTime delay = DelayTime.action_2(nMax * 0.1f);
									IntervalAction pAction = Sequence.actions(delay, fadeout);
									pMaxCube.runAction(pAction);

									pMaxCube.setActionGone(true);
								}

								nMax = i;

								pMaxCube = cube;
							} else {
								
								FadeOut fadeout = FadeOut.action_2(0.1f);
								DelayTime delay = DelayTime.action_2(i * 0.1f);
								
								IntervalAction pAction = Sequence.actions(delay, fadeout);
								
								cube.runAction(pAction);
								
								cube.setActionGone(true);
							}

							// Child nodes on the cube are removed so only the cube itself fades.
							ArrayList<CocosNode> child = cube.getChildren();

							int nCount = 0;

							if (child != null) {
								nCount = child.size();
							}

							if (nCount > 0) {
								cube.removeAllChildren(true);
							}

							// In time attack, clearing a special cube resets its presence counter
							// so rebuildGrids may place a new one. A time cube also stops the
							// clock for its time value and shows the freeze banner.
							if (m_nGameMode == CGameData.GAME_TIME_ATTACK) {

								if (nType == CUBE_BLUE) {
									m_nBluePlusCube = 0;
								} else if (nType == CUBE_GREEN) {
									m_nGreenPlusCube = 0;
								} else if (nType == CUBE_RED) {
									m_nRedPlusCube = 0;
								}

								if (cube.getClearCube())
								{
									m_nClearCube = 0;
								}

								if (cube.getTime() > 0) {
									m_nTimeCube = 0;
									m_pLevelMgr.pauseTime(cube.getTime());

									showFreezeTime();
								}
							}
						}
					}
				}
			}
		}

		if (pMaxCube != null) {
		
			setTouchEnable(true);
			FadeOut fadeout = FadeOut.action_2(0.1f);
			DelayTime delay = DelayTime.action_2(nMax * 0.1f);
			CallFuncN actionMoveDone = CallFuncN.action_2(this, "clearLineCubeFadeoutDone");
			IntervalAction pAction = Sequence.actions(delay, fadeout);
			IntervalAction cube_moveAction2 = Sequence.actions(pAction, actionMoveDone);

			pMaxCube.runAction(cube_moveAction2);
		} else {
			
			m_bClearAllCubeExceptStar = true;
		}
	}
	
	/**
	 * Removes every cube of one type; bClearBig also takes big cubes of that type. Cubes are
	 * gathered into a separate list first, because removing from m_ppCubes while iterating it
	 * would throw ConcurrentModificationException. nCount counts cells, 4 per big cube, and in IQ
	 * mode nCount + 4 is scored, so clearing 3 small cubes adds 7. update calls this with
	 * bClearBig false for a big block (small blocks go) and true for a clear cube (all of its
	 * colour go).
	 */
	public void clearCurrentTypeCube(int type, boolean bClearBig) {

		int nCount = 0;
		ArrayList<CCube> pDeleteCube = new ArrayList<CCube>();
		
		for (CCube pCube : m_ppCubes) {
			int nType = pCube.getCubeType();
			if (nType == type)
			{
				if (bClearBig)
				{
					pDeleteCube.add(pCube);
				}
				else
				{
					if (pCube.getIsSquare() == false) {

						pDeleteCube.add(pCube);
					}
				}
			}
		}
		
		for (CCube pCube : pDeleteCube)
	{
			int x = pCube.getGridX();
			int y = pCube.getGridY();
			
			if (pCube.getIsSquare() == true) {
				
				nCount = nCount + 4;
				pCube.clearSquareCube();
				m_ppCubes.remove(pCube);
				m_pScene.removeChild(pCube, true);
			} else {
				// In time attack each removed small cube resets that colour's plus counter, and a
				// time cube freezes the clock.
				if (m_nGameMode == CGameData.GAME_TIME_ATTACK) {

					if (type == CUBE_BLUE) {
						m_nBluePlusCube = 0;
					} else if (type == CUBE_GREEN) {
						m_nGreenPlusCube = 0;
					} else if (type == CUBE_RED) {
						m_nRedPlusCube = 0;
					}
					
					if (pCube.getTime() > 0) {
						m_nTimeCube = 0;
						m_pLevelMgr.pauseTime(pCube.getTime());
						
						showFreezeTime();
					}
				}

				++nCount;
				
				CGrid grid_temp = m_ppGrids.get(x).get(y);
				
				grid_temp.ZeroCube();
				m_pScene.removeChild(pCube, true);
				m_ppCubes.remove(pCube);
			}
		}
		
		if (m_nGameMode == CGameData.GAME_IQ_MODE) {
			m_pLevelMgr.AddScore(nCount + 4);
		}
		
		pDeleteCube.clear();
	}

	/**
	 * Flood fill from cell (x, y): it visits the four neighbours and adds each cube of type nType
	 * that is not a clear cube and not yet in array, marking it with setClearStatus. Small cubes
	 * continue from their own cell; big cubes continue from all four of their cells through
	 * caluSameColorTypeSquare. The array check ends the recursion, so each cube is added once and
	 * the depth is bounded by the 36 cells. The start cell itself is not added.
	 */
	public void caluSameColorType(int x, int y, int nType, ArrayList<CCube> array) {
		
		int checkx = x;
		int checky = y - 1;
		CCube cube_temp;
		
		// Checks the neighbour below (row y - 1); the three blocks after it check above, right (x
		// + 1) and left (x - 1) the same way.
		if (checky > -1) {
			
			CGrid grid_temp = m_ppGrids.get(checkx).get(checky);
			
			cube_temp = grid_temp.getCube();
			
			if (cube_temp != null) {
				
				int nColor = cube_temp.getCubeType();
				if (nColor == nType && cube_temp.getClearCube() == false && array.contains(cube_temp) == false) {
					
					if (cube_temp.getIsSquare()) {
						
						array.add(cube_temp);
						cube_temp.setClearStatus(true);
						caluSameColorTypeSquare(cube_temp, nType, array);
					} else {
						
						cube_temp.setClearStatus(true);
						array.add(cube_temp);
						caluSameColorType(checkx, checky, nType, array);
					}
				}
			}
		}

		checkx = x;
		checky = y + 1;
		if (checky < m_nLie) {
			
			CGrid grid_temp = m_ppGrids.get(checkx).get(checky);
			cube_temp = grid_temp.getCube();
			if (cube_temp != null) {
				
				int nColor = cube_temp.getCubeType();
				if (nColor == nType && cube_temp.getClearCube() == false && array.contains(cube_temp) == false) {
					
					if (cube_temp.getIsSquare()) {
						
						array.add(cube_temp);
						cube_temp.setClearStatus(true);
						caluSameColorTypeSquare(cube_temp, nType, array);
					} else {
						
						cube_temp.setClearStatus(true);
						array.add(cube_temp);
						caluSameColorType(checkx, checky, nType, array);
					}
				}
			}
		}

		checkx = x + 1;
		checky = y;
		if (checkx < m_nLie) {
			
			CGrid grid_temp = m_ppGrids.get(checkx).get(checky);
			cube_temp = grid_temp.getCube();
			if (cube_temp != null) {
				
				int nColor = cube_temp.getCubeType();
				if (nColor == nType && cube_temp.getClearCube() == false && array.contains(cube_temp) == false) {
					
					if (cube_temp.getIsSquare()) {
						
						array.add(cube_temp);
						cube_temp.setClearStatus(true);
						caluSameColorTypeSquare(cube_temp, nType, array);
					} else {
						
						cube_temp.setClearStatus(true);
						array.add(cube_temp);
						caluSameColorType(checkx, checky, nType, array);
					}
				}
			}
		}

		checkx = x - 1;
		checky = y;
		if (checkx > -1) {
			
			CGrid grid_temp = m_ppGrids.get(checkx).get(checky);
			cube_temp = grid_temp.getCube();
			if (cube_temp != null) {
				
				int nColor = cube_temp.getCubeType();
				if (nColor == nType && cube_temp.getClearCube() == false && array.contains(cube_temp) == false) {
					
					if (cube_temp.getIsSquare()) {
						
						array.add(cube_temp);
						cube_temp.setClearStatus(true);
						caluSameColorTypeSquare(cube_temp, nType, array);
					} else {
						
						cube_temp.setClearStatus(true);
						array.add(cube_temp);
						caluSameColorType(checkx, checky, nType, array);
					}
				}
			}
		}
	}
	
	/**
	 * Continues the flood fill from each of the four cells of a big cube, starting at its stored
	 * lower corner.
	 */
	public void caluSameColorTypeSquare(CCube pCube, int nType, ArrayList<CCube> array) {
		
		boolean bIsSquare = pCube.getIsSquare();
		
		if (bIsSquare) {
			
			int x = pCube.getStartSquareX();
			int y = pCube.getStartSquareY();
			
			for (int i = 0; i < 2; ++i) {
				
				for (int j = 0; j < 2; ++j) {
					
					caluSameColorType(x + i, y + j, nType, array);
				}
			}
		}
	}
	
	/**
	 * Builds a Bezier configuration from the cube's cell position, offset by (95, 15), toward the
	 * level manager's experience position. Its control points bend left for columns 0 to 2 and
	 * right for columns 3 to 5, and a 0.5 s BezierBy is created from it.
	 */
	public void dispearEffect(CCube sender) {
		int nx = sender.getGridX();
		int ny = sender.getGridY();
		
		CGrid grid = m_ppGrids.get(nx).get(ny);

		float posx = grid.getGridPosition().x + 95;
		float posy = grid.getGridPosition().y + 15;

		CCPoint pos1;
		CCPoint pos2;
		
		if (nx < 3) {
			pos1 = CCPoint.ccp(posx - 100, posy + 30);
			pos2 = CCPoint.ccp(posx - 50, posy + 50);
		} else {
			pos1 = CCPoint.ccp(posx + 100, posy + 30);
			pos2 = CCPoint.ccp(posx + 50, posy + 50);
		}
		
		CCBezierConfig tr0;
		tr0 = new CCBezierConfig();
		tr0.endPosition = m_pLevelMgr.getExperencePos();
		tr0.controlPoint_1 = pos1;
		tr0.controlPoint_2 = pos2;
		
		BezierBy.action(0.5f, tr0);
	}
	
	/**
	 * Callback on the farthest cube of a ripple clear. It sets m_bClearCubeFadeoutDone so update
	 * removes every cube in m_pRemoveCubes and drops the rest, and it reopens input.
	 */
	public void clearCubeFadeoutDone(CocosNode sender) {
	
		m_bClearCubeFadeoutDone = true;
		
		setTouchEnable(false);
		
		dispearEffect((CCube)sender);
	}
	
	public void cubeDisparePlayEft(CocosNode sender) {
		
		dispearEffect((CCube)sender);
	}
	
	/**
	 * Ring distance of a cube's cell from a 2x2 block whose lower corner is (st_x, st_y). Below
	 * the block the distance on an axis is st - coord, at or above it coord - st - 1, and the
	 * larger axis wins. With the block at (2, 2), a cube at (4, 2) gives max(1, -1) = 1 and one at
	 * (0, 5) gives max(2, 2) = 2; any cube outside the block scores at least 1. Multiplied by 0.1
	 * s, it delays each fade so the clear spreads outward.
	 */
	public int caluGap(CCube pCube, int st_x, int st_y) {

		int x = pCube.getGridX();
		int y = pCube.getGridY();

		int gap_x;
		int gap_y;
		
		if ((x - st_x) < 0) {
			gap_x = st_x - x;
		} else {
			
			gap_x = (x - st_x) - 1;
		}
		
		if ((y - st_y) < 0) {
			gap_y = st_y - y;
		} else {

			gap_y = (y - st_y) - 1;
		}
		
		if (gap_x <= gap_y) {
			
			gap_x = gap_y;
		}
		
		return gap_x;
	}
	
	/**
	 * Clears the big colour cube pCube together with every same-coloured cube linked to it, as
	 * collected by the flood fill into m_pRemoveCubes. The cube with the largest caluGap holds
	 * maxGap and triggers clearCubeFadeoutDone; since every cube outside the block has a gap of at
	 * least 1, such a cube exists whenever more than the touched cube is collected. On its own,
	 * the big cube is removed at once; otherwise each cube shakes and fades in rings. The score is
	 * then added, and outside IQ mode a combo is counted.
	 */
	public void clearNearbyCube(CCube pCube, int nType) {
		
		boolean bIsSquare = pCube.getIsSquare();
		
		int start_x = pCube.getStartSquareX();
		int start_y = pCube.getStartSquareY();
		
		if (bIsSquare) {
			
			// The touched cube itself goes into the list, so a list size of 1 means no neighbour
			// matched.
			m_pRemoveCubes.add(pCube);

			int x = pCube.getStartSquareX();
			int y = pCube.getStartSquareY();

			for (int i = 0; i < 2; i++) {
				
				for (int j = 0; j < 2; j++) {
					
					caluSameColorType(x + i, y + j, nType, m_pRemoveCubes);
				}
			}
		}
		
		CCube pDelayFadeoutNode = null;
		
		int nMaxGap = 0;
		
		for (CCube cube : m_pRemoveCubes) {
			
			int nGap = caluGap(cube, start_x, start_y);
			if (nGap > nMaxGap) {
				pDelayFadeoutNode = cube;
				nMaxGap = nGap;
			}
		}

		if (pDelayFadeoutNode != null) {
			pDelayFadeoutNode.maxGap = true;
		}
		
		// Score factors: counts of big and small cubes, 10 extra per bonus cube, doubling per
		// double cube and the product of the plus values cleared.
		int nSmallCube = 0;
		int nBigCube = 0;
		float fDouble = 1.0f;
		int nBonus = 0;
		float fPlus = 1.0f;
		
		int size = m_pRemoveCubes.size();
		
		// Nothing is linked: the big cube alone scores g_nBigScore[1] = 6, 12 as a double, or 6 +
		// 10 = 16 as a bonus, and the fall starts right away.
		if (size == 1) {
			
			dispearEffect(pCube);

			m_bRemovedFromScene = true;
			
			// nextInt() % 50 + 50 lies in 1 to 99; it is the size argument for the label.
			int nScale = Math.abs(new Random().nextInt() % 50 + 50);
			
			if (pCube.getBonus()) {
				nBonus += 10;
				addLabelToShow("16", pCube.getPosition(), nScale, false);
			} else if (pCube.getDouble()) {
				fDouble *= 2.0f;
				addLabelToShow("12", pCube.getPosition(), nScale, false);
			} else {
				addLabelToShow("6", pCube.getPosition(), nScale, false);
			}
			
			pCube.clearSquareCube();
			m_pScene.removeChild(pCube, true);
			m_ppCubes.remove(pCube);
			
			m_pRemoveCubes.clear();
			m_pSelectCube = null;

			gridDestoryThings();
			
			++nBigCube;
		}
	else {
		CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_ALLCLEARTAIL, 0);
			for (CCube pc : m_pRemoveCubes) {
				
				int n = pc.getCubeType();
				
				if (n == nType)	{
					
					float fGapTime = 0.1f;

					boolean b = pc.getIsSquare();
					
					// nextInt() % 10 + 5 lies in -4 to 14, so the absolute angle is 0 to 14
					// degrees. RotateBy is relative, so left, 0, right, 0 returns each cycle to
					// the start angle; 5 repeats of four 0.01 s steps shake the cube for 0.2 s.
					float fangle = Math.abs(new Random().nextInt() % 10 * 1.0f + 5.0f);
					RotateBy rotLeft = RotateBy.action(0.01f, -fangle);
					RotateBy rotCenter = RotateBy.action(0.01f, 0);
					RotateBy rotRight = RotateBy.action(0.01f, fangle);
					IntervalAction rotSeq1 = Sequence.actions(rotLeft, rotCenter, rotRight, rotCenter);
					Repeat rotSeq = Repeat.action(rotSeq1, 5);
					
					if (b) {
						
						++nBigCube;

						if (pc.getBonus()) {
							
							nBonus += 10;
							
						} else if (pc.getDouble()) {
							
							fDouble = fDouble * 2.0f;
						}
						
						// Only the maxGap cube reports the end of the clear; the others call
						// cubeDisparePlayEft. Each waits gap * 0.1 s, shakes for 0.2 s and fades
						// in 0.1 s.
						if (pc.maxGap) {
							
							setTouchEnable(true);
							
							int nGap = caluGap(pc, start_x, start_y);
							FadeOut fadeout = FadeOut.action_2(0.1f);
							DelayTime delay = DelayTime.action_2(nGap * fGapTime);
							CallFuncN actionMoveDone = CallFuncN.action_2(this, "clearCubeFadeoutDone");
							IntervalAction pAction = Sequence.actions(delay, rotSeq, fadeout);
							IntervalAction cube_moveAction2 = Sequence.actions(pAction, actionMoveDone);

							pc.runAction(cube_moveAction2);
						} else {

							int nGap = caluGap(pc, start_x, start_y);
							FadeOut fadeout = FadeOut.action_2(0.1f);
							DelayTime delay = DelayTime.action_2(nGap * fGapTime);
							CallFuncN actionMoveDone = CallFuncN.action_2(this, "cubeDisparePlayEft");
							IntervalAction pAction = Sequence.actions(delay, rotSeq, fadeout);
							IntervalAction cube_moveAction2 = Sequence.actions(pAction, actionMoveDone);
							
							pc.runAction(cube_moveAction2);
						}
						
						// Big cubes skip the plus and time checks below, which apply to small
						// cubes only.
						continue;
					}
	else {
						
						if (pc.maxGap) {
							
							++nSmallCube;
							setTouchEnable(true);
							int nGap = caluGap(pc, start_x, start_y);
							FadeOut fadeout = FadeOut.action_2(0.1f);
							DelayTime delay = DelayTime.action_2(nGap * fGapTime);
							CallFuncN actionMoveDone = CallFuncN.action_2(this, "clearCubeFadeoutDone");
							IntervalAction pAction = Sequence.actions(delay, rotSeq, fadeout);
							IntervalAction cube_moveAction2 = Sequence.actions(pAction, actionMoveDone);
							
							pc.runAction(cube_moveAction2);
						} else {

							++nSmallCube;
							
							int nGap = caluGap(pc, start_x, start_y);
							FadeOut fadeout = FadeOut.action_2(0.1f);
							DelayTime delay = DelayTime.action_2(nGap * fGapTime);
							IntervalAction pAction = Sequence.actions(delay, rotSeq, fadeout);
							CallFuncN actionMoveDone = CallFuncN.action_2(this, "cubeDisparePlayEft");
							IntervalAction cube_moveAction2 = Sequence.actions(pAction, actionMoveDone);
							
							pc.runAction(cube_moveAction2);
						}
					}
					
					// A cleared plus cube multiplies the score by its plus value and resets the
					// colour's counter so rebuildGrids may place a new plus cube.
					if (pc.getPlus() > 0) {
						fPlus *= pc.getPlus();
						if (nType == CUBE_RED) {
							m_nRedPlusCube = 0;
						} else if (nType == CUBE_GREEN) {
							m_nGreenPlusCube = 0;
						} else if (nType == CUBE_BLUE) {
							m_nBluePlusCube = 0;
						}
					}
					
					// A cleared time cube stops the level clock for 5 and slides in the freeze
					// banner.
					if (pc.getTime() > 0) {

						m_nTimeCube = 0;
						m_pLevelMgr.pauseTime(5);
						showFreezeTime();
					}
				}
			}
		}
		
		// Each cleared cube shows its own share: a big cube 6, 12 or 16 and a small cube 1, all
		// times the double and plus factors. With one double cleared, a plain big cube shows 12
		// and a small one 2.
		for (CCube pClearCube : m_pRemoveCubes) {
			boolean b = pClearCube.getIsSquare();
			
			if (b) {
				int nScale = Math.abs(new Random().nextInt() % 50 + 50);
				if (pClearCube.getBonus()) {
					int number = (int)(16.0f * fDouble * fPlus);
					addLabelToShow(new CCFormatter().format("%d", number), pClearCube.getPosition(), nScale, false);
				} else if (pClearCube.getDouble()) {
					int number = (int)(12.0f * fDouble * fPlus);
					addLabelToShow(new CCFormatter().format("%d", number), pClearCube.getPosition(), nScale, false);
				} else {
					int number = (int)(6.0f * fDouble * fPlus);
					addLabelToShow(new CCFormatter().format("%d", number), pClearCube.getPosition(), nScale, false);
				}
			} else {
				// nextInt() % 20 + 20 lies in 1 to 39, so small-cube labels stay smaller.
				int nScale = Math.abs(new Random().nextInt() % 20 + 20);
				int number = (int)(1.0f * fDouble * fPlus);
				addLabelToShow(new CCFormatter().format("%d", number), pClearCube.getPosition(), nScale, false);
			}
		}
		
		if (m_nGameMode == CGameData.GAME_IQ_MODE) {

			
			// IQ mode counts cells: 4 per big cube plus 1 per small cube.
			int count = nBigCube * 4 + nSmallCube;
			m_pLevelMgr.AddScore(count);
		} else {
			
			// At least one big cube is cleared from a 36-cell board, so nBigCube stays within 9
			// and nSmallCube within 32, and both table lookups are in range. Example: 2 big cubes,
			// one a double, and 3 small ones give (20 + 3) * 2 = 46.
			int nBaseScore = g_nBigScore[nBigCube] + g_nSmallScore[nSmallCube];
			nBaseScore += nBonus;
			int nScore = (int)(nBaseScore * fDouble * fPlus);

			m_pLevelMgr.AddScore(nScore);
			
			m_pLevelMgr.addCombo(true);
			if (m_pLevelMgr.getCombo() > 0)
			{
				CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_COMBO, 0);
			}
			
			// In time attack a combo clear raises that colour's plus value, which the next plus
			// cube of that colour receives.
			if (m_nGameMode == CGameData.GAME_TIME_ATTACK) {

				int nCombo = m_pLevelMgr.getCombo();
				if (nCombo > 0) {
					if (nType == CUBE_BLUE) {
						m_nBluePlusCubeCount++;
					} else if (nType == CUBE_GREEN) {
						m_nGreenPlusCubeCount++;
					} else if (nType == CUBE_RED) {
						m_nRedPlusCubeCount++;
					}
				}
			}
		}
		
		m_pSelectCube = null;
	}
	
	public void smallStarChangeColorDone() {
		
		setTouchEnable(false);
	}
	
	public void cubeJsActionDone() {
		
	}
	
	/**
	 * Looks at the four neighbours of the selected cell (m_nSelectCubeX, m_nSelectCubeY, set by
	 * touchCube). Every small neighbour whose noAction() is false and whose colour is red, green
	 * or blue is reset to the plain texture of that colour; other types keep their texture.
	 * Indices 0 and 5 mark the board edges.
	 */
	public void setJSCubeAction(CCube pTouchCube) {

		CGrid grid = m_ppGrids.get(m_nSelectCubeX).get(m_nSelectCubeY);

		if (grid != null) {
			
			ArrayList<CCube> pPlusCube = new ArrayList<CCube>();
			
			int nx = m_nSelectCubeX;
			int ny = m_nSelectCubeY;
			
			if (nx != 0) {
				
				CGrid pGrid1 = m_ppGrids.get(nx - 1).get(ny);
				
				if (pGrid1.getCube() != null) {
					
					if (pGrid1.getCube().getIsSquare() == false && pGrid1.getCube().noAction() == false) {
						pPlusCube.add(pGrid1.getCube());
					}
				}
			}
			
			if (nx != 5) {
	
				CGrid pGrid1 = m_ppGrids.get(nx + 1).get(ny);
				
				if (pGrid1.getCube() != null) {
					
					if (pGrid1.getCube().getIsSquare() == false && pGrid1.getCube().noAction() == false) {
						pPlusCube.add(pGrid1.getCube());
					}
				}
			}

			if (ny != 0) {
			
				CGrid pGrid1 = m_ppGrids.get(nx).get(ny - 1);
		
				if (pGrid1.getCube() != null) {
			
					if (pGrid1.getCube().getIsSquare() == false && pGrid1.getCube().noAction() == false) {
						pPlusCube.add(pGrid1.getCube());
					}
				}
			}
			
			if (ny != 5) {
				
				CGrid pGrid1 = m_ppGrids.get(nx).get(ny + 1);
		
				if (pGrid1.getCube() != null) {
			
					if (pGrid1.getCube().getIsSquare() == false && pGrid1.getCube().noAction() == false) {
						pPlusCube.add(pGrid1.getCube());
					}
				}
			}

			for (CCube pCube : pPlusCube) {
				
				switch (pCube.getCubeType()) {
		
					case CUBE_RED: {
					
						pCube.setTexture(m_pTextureCube.get(CUBE_RED));
					}
						break;
		
					case CUBE_GREEN: {

						pCube.setTexture(m_pTextureCube.get(CUBE_GREEN));
					}
						break;
		
					case CUBE_BLUE: {

						pCube.setTexture(m_pTextureCube.get(CUBE_BLUE));
					}
						break;
			
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * Cube types; the values double as indexes into m_pTextureCube, and the big texture list
	 * covers 0 to 4.
	 */
	static final int CUBE_RED = 0;
	static final int CUBE_GREEN = 1;
	static final int CUBE_BLUE = 2;
	static final int CUBE_STAR = 3;
	static final int CUBE_BLOCK = 4;
	static final int CUBE_GRAY = 5;
	static final int CUBE_COUNT = 6;

	/**
	 * Indexes into m_pTextureCube_Locker. setupLevel stores the colour ones directly as cube
	 * types, where they equal CUBE_RED to CUBE_BLUE.
	 */
	static final int CUBE_RED_LOCK = 0;
	static final int CUBE_GREEN_LOCK = 1;
	static final int CUBE_BLUE_LOCK = 2;
	static final int CUBE_BLOCK_LOCK = 3;
	
	/**
	 * Modes for changeCubeType; CUBE_NEAR_MAX is the one it acts on.
	 */
	static final int CUBE_RANDOM = 100;
	static final int CUBE_NEAR_MAX = 101;
	
	/**
	 * Board cells by column, then row; a big cube is referenced by four cells.
	 */
	ArrayList<ArrayList<CGrid> > m_ppGrids;
	/**
	 * Live cubes, with a big cube listed once. touchCube removes the selected cube from here
	 * before update clears it from the board.
	 */
	ArrayList<CCube> m_ppCubes;

	ArrayList<Texture2D> m_pTextureCube;
	ArrayList<Texture2D> m_pTextureCube_Big;
	ArrayList<Texture2D> m_pTextureCube_Locker;
	ArrayList<Texture2D> m_pTextureCube_highLight;

	Texture2D m_pTextureCubeGray;
	Texture2D m_pTextureCubeR;
	Texture2D m_pTextureCubeG;
	Texture2D m_pTextureCubeB;
	Texture2D m_pTextureCubeStar;
	Texture2D m_pTextureCubeBlock;
	
	Texture2D m_pTextureCubeRB;
	Texture2D m_pTextureCubeGB;
	Texture2D m_pTextureCubeBB;
	Texture2D m_pTextureCubeSB;
	Texture2D m_pTextureCubeBlockB;
	Texture2D m_pTextureCubeGrayB;
	
	Texture2D m_pTextureCubeRLocker;
	Texture2D m_pTextureCubeGLocker;
	Texture2D m_pTextureCubeBLocker;
	Texture2D m_pTextureCubeBlockLocker;
	
	/**
	 * True when the last touch hit a big cube; checkSquare then makes newly formed big cubes into
	 * bonus cubes.
	 */
	boolean m_bClearBigCube;
	
	int m_nLie;
	int m_nHang;

	/**
	 * Cube chosen by touchCube and consumed by update on the next frame.
	 */
	CCube m_pSelectCube;
	CCube m_pMoveAgain;

	boolean m_bRotateFrame;
	boolean m_bScaleFrame;
	
	boolean m_bAddCubeDone;
	boolean m_bSelectCubeActionDone;
	boolean m_bRotationFrameDone;
	
	/**
	 * 1 after rotateRight, 0 after rotateLeft.
	 */
	int m_nRotateDirect;
	
	/**
	 * Cell of the last hit, still read after the cube itself is gone.
	 */
	int m_nSelectCubeX;
	int m_nSelectCubeY;
	
	int m_nCurrentLevelID;
	
	int m_nOneHit;
	int m_nSquareHit;
	
	int m_nGameMode;

	boolean m_bChangeColor;
	
	CLevelData m_pLevelData;
	
	/**
	 * Cubes collected by clearNearbyCube; update removes them after the farthest one fades.
	 */
	ArrayList<CCube> m_pRemoveCubes;
	
	boolean m_bClearCubeFadeoutDone;
	
	boolean m_bCanRotate;
	
	/**
	 * false from the moment touchCube takes a cube until that cube leaves the scene.
	 */
	boolean m_bRemovedFromScene;
	
	/**
	 * true from a rotation until the next touch; big cubes formed in between become doubles.
	 */
	boolean m_bRotateRightNow;
	
	/**
	 * Set when a star clear is finished; update then drops and refills.
	 */
	boolean m_bClearAllCubeExceptStar;
	
	/**
	 * Time-attack presence counters: 1 while a special cube of that kind is on the board; 0 lets
	 * rebuildGrids place another.
	 */
	int m_nGreenPlusCube;
	int m_nBluePlusCube;
	int m_nRedPlusCube;
	int m_nClearCube;
	int m_nTimeCube;
	
	/**
	 * Plus values handed to the next plus cube of each colour; they start at 2 and grow by one per
	 * combo clear of that colour.
	 */
	int m_nGreenPlusCubeCount;
	int m_nBluePlusCubeCount;
	int m_nRedPlusCubeCount;
	
	/**
	 * Level score at the last clear-cube and time-cube checks; a new special cube is considered
	 * after 100 and 200 more points respectively.
	 */
	int m_nLevelScoreClear;
	int m_nLevelScoreTime;
	
	ArrayList<Texture2D> m_pTextureTimeCube;
	ArrayList<Texture2D> m_pTexturePlusCube;
	ArrayList<Texture2D> m_pTextureClearCube;
	
	Sprite m_pFreezeTimeSprite;
	Animation m_pAnimation_FreezeTime;
	
	CLevelMgr m_pLevelMgr;

	Sprite m_pScene;

	Layer m_pGameLayer;

	static final int MAX_EFT_EXP = 10;
	/**
	 * Sizes are count + 1 so a count indexes its score directly.
	 */
	static final int MAX_SMALL_CUBE = 32 + 1;
	static final int MAX_BIG_CUBE = 9 + 1;
	
	/**
	 * Frame sprite scale, used to place the frame and to map touches into it.
	 */
	public static float _game_scale = 0.72f;

	int [] g_nSmallScore;
	int [] g_nBigScore;
	
	Animation m_pAnimation_BigBlue;
	Animation m_pAnimation_BigGreen;
	Animation m_pAnimation_BigRed;
	
	Animate m_pBlueCubeAnim;
	Animate m_pBigBlueCubeShowAnim;
	Animate m_pBigGreenCubeShowAnim;
	Animate m_pBigRedCubeShowAnim;
	
	ArrayList<Animation> m_pBigBlueIdleAnimations;
	ArrayList<Animation> m_pBigGreenIdleAnimations;
	ArrayList<Animation> m_pBigRedIdleAnimations;
	ArrayList<Animation> m_pBigStarIdleAnimations;
	ArrayList<Animation> m_pBigBlockIdleAnimations;
	
	ArrayList<Animation> m_pBigCubePlusAnimations;
	ArrayList<Animation> m_pBigCubeTenAnimations;

	ArrayList<Animation> m_pBlueIdleAnimations;
	ArrayList<Animation> m_pGreenIdleAnimations;
	ArrayList<Animation> m_pRedIdleAnimations;
	ArrayList<Animation> m_pStarIdleAnimations;
	ArrayList<Animation> m_pBlockIdleAnimations;
	
	Animation m_pAnimation_RedJS;
	Animation m_pAnimation_GreenJS;
	Animation m_pAnimation_BlueJS;
	
	RepeatForever m_pClearBlueCubeAmin;
	RepeatForever m_pClearRedCubeAmin;
	RepeatForever m_pClearGreenCubeAmin;
	
	ArrayList<Animation> m_pCubeLockedAnimations;
	
	/**
	 * Frame-local position of cell (0, 0).
	 */
	int m_nZeroX;
	int m_nZeroY;

	/**
	 * Cell pitch, 95% of the cube texture size.
	 */
	int _cube_width;
	int _cube_height;

	/**
	 * Per-frame step that finishes work started by touches and animation callbacks, in this order:
	 * the selected cube, the end of a star clear, the end of a rotation and the end of a ripple
	 * clear. Each block clears its own flag, and most end in gridDestoryThings, which drops cubes
	 * and then refills the board.
	 */
	public void update(float dt) {
		
		if (m_bSelectCubeActionDone) {
			
			boolean	bIsNeedRebuildNow = true;
			
			m_bSelectCubeActionDone = false;
			
			// The early return also skips the other flag checks for this frame.
			if (m_pSelectCube == null) {
				return;
			}
			
			int nType = m_pSelectCube.getCubeType();
			
			if (m_pSelectCube.getIsSquare()) {
				
				// Big block: all small blocks and the big block go, then the fall runs below.
				if (nType == CUBE_BLOCK) {
					
					clearCurrentTypeCube(nType, false);
					
					m_pSelectCube.clearSquareCube();
					
					m_ppCubes.remove(m_pSelectCube);
					
					m_pScene.removeChild(m_pSelectCube, true);
					
					m_bRemovedFromScene = true;

					CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_CLEARSTON, 0);
					
					m_pSelectCube = null;
				}
				else if (nType == CUBE_STAR) {

					// Big star: clearAllCubeButStar fades the other cubes, and the fall waits for
					// m_bClearAllCubeExceptStar, so no rebuild happens here.
					addLabelToShow("100", m_pSelectCube.getPosition(), 50, false);
					clearAllCubeButStar();
					
					m_pSelectCube.clearSquareCube();
					
					m_pScene.removeChild(m_pSelectCube, true);
					
					CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_CLEARSTAR, 0);
					
					bIsNeedRebuildNow = false;
				} else {
					
					// Big colour cube: input stays paused while the ripple runs;
					// clearCubeFadeoutDone and the m_bClearCubeFadeoutDone block below finish it.
					bIsNeedRebuildNow = false;
					setTouchEnable(true);

					clearNearbyCube(m_pSelectCube, nType);
					m_pSelectCube = null;
				}
				
			}
	  else {
				
				// Small clear cube: it and every cube of its colour, big ones included, leave the
				// board.
				if (m_pSelectCube.getClearCube()) {

					m_pSelectCube.clearSquareCube();
					m_ppCubes.remove(m_pSelectCube);
		
					m_pScene.removeChild(m_pSelectCube, true);
					m_pSelectCube = null;
					
					CGrid grid =  m_ppGrids.get(m_nSelectCubeX).get(m_nSelectCubeY);
					grid.ZeroCube();
		
					clearCurrentTypeCube(nType, true);
		
					setTouchEnable(false);
		
					m_bRemovedFromScene = true;
				}
				else {

					// Plain small cube: touchCube already took it out of m_ppCubes, so only its
					// cell and sprite remain to clear.
					CGrid grid = m_ppGrids.get(m_nSelectCubeX).get(m_nSelectCubeY);
		
					grid.ZeroCube();
					
					m_pScene.removeChild(m_pSelectCube, true);
					
					m_bRemovedFromScene = true;
				}
			}
			
			if (bIsNeedRebuildNow) {
				
				m_pSelectCube = null;
				gridDestoryThings();
			}
		}
		
		// Set by clearLineCubeFadeoutDone, or at once by clearAllCubeButStar when nothing had to
		// fade.
		if (m_bClearAllCubeExceptStar) {
		
			m_bRemovedFromScene = true;
			
			m_pSelectCube = null;
			gridDestoryThings();
			
			m_bClearAllCubeExceptStar = false;
		}
		
		// Input reopens before the fall; gridDestoryThings pauses it again if anything moves.
		if (m_bRotationFrameDone) {

			m_bRotationFrameDone = false;
			setTouchEnable(false);
			gridDestoryThings();
			m_bRotateFrame = false;
		}
	
		// Removes every cube of the ripple, big ones through clearSquareCube, then drops the rest.
		if (m_bClearCubeFadeoutDone) {
			
			for (CCube	pc : m_pRemoveCubes) {
				
				int x = pc.getGridX();
				int y = pc.getGridY();
				
				boolean b = pc.getIsSquare();

				if (b) {

					pc.clearSquareCube();
					m_pScene.removeChild(pc, true);
					m_ppCubes.remove(pc);
				}
				else {
					CGrid grid_temp = m_ppGrids.get(x).get(y);
					grid_temp.ZeroCube();
					m_pScene.removeChild(pc, true);
					m_ppCubes.remove(pc);
				}
			}
			
			m_pRemoveCubes.clear();
			
			m_bRemovedFromScene = true;

			gridDestoryThings();
			
			m_bClearCubeFadeoutDone = false;
		}
	}
	
	/**
	 * Stores the mode and level, then places the level's cubes: -1 leaves a cell empty, 0 to 5
	 * give plain cubes and 6 to 9 give locked ones. checkSquare fuses preset 2x2 blocks. IQ mode
	 * sets the score target to the count of non-gray cubes and runs the fall at once. Time attack
	 * turns up to three random small cubes into red, green and blue plus cubes, builds the
	 * clear-cube loops and creates the hidden freeze banner.
	 */
	public void setupLevel(int nLevel, int nGameMode) {
		
		m_nGameMode = nGameMode;
		m_nCurrentLevelID = nLevel;
		
		int nIQModeScoreTarget = 0;
		
		ArrayList<CCube> pPlusCube = null;
		if (m_nGameMode == CGameData.GAME_TIME_ATTACK) {
			pPlusCube = new ArrayList<CCube>();
		}
		
		for (int i = 0; i < m_nHang; ++i) {

			for (int j = 0; j < m_nLie; ++j) {
				
				// Level data is read with row j before column i.
				int nType = m_pLevelData.getLevelCube(m_nCurrentLevelID, j, i);
				
				CCube pCube = null;
				
				if (nType != -1) {
					
					if (nType > CUBE_COUNT - 1) {
				
						switch (nType) {
				
							case 6: {
						
								// Locked colour cubes use lock indexes 0 to 2 as their type, which
								// equal the colour types; the locked block takes CUBE_BLOCK so it
								// behaves as a block.
								pCube = CCube.cube(m_pTextureCube_Locker.get(CUBE_RED_LOCK));
								pCube.setCubeType(CUBE_RED_LOCK);
								pCube.setBaseTexture(m_pTextureCube_Locker.get(CUBE_RED_LOCK));
							}
								break;
					
							case 7: {
					
								pCube = CCube.cube(m_pTextureCube_Locker.get(CUBE_GREEN_LOCK));
								pCube.setBaseTexture(m_pTextureCube_Locker.get(CUBE_GREEN_LOCK));
								pCube.setCubeType(CUBE_GREEN_LOCK);
							}
								break;
					
							case 8: {
					
								pCube = CCube.cube(m_pTextureCube_Locker.get(CUBE_BLUE_LOCK));
								pCube.setBaseTexture(m_pTextureCube_Locker.get(CUBE_BLUE_LOCK));
								pCube.setCubeType(CUBE_BLUE_LOCK);
							}
								break;
					
							case 9: {

								pCube = CCube.cube(m_pTextureCube_Locker.get(CUBE_BLOCK_LOCK));
								pCube.setBaseTexture(m_pTextureCube_Locker.get(CUBE_BLOCK_LOCK));
								pCube.setCubeType(CUBE_BLOCK);
							}
								break;
					
							default:
								break;
						}
				
						// Every value above CUBE_COUNT - 1 produces a locked cube.
						pCube.setLocker(true);
					} else {
				
						pCube = CCube.cube(m_pTextureCube.get(nType));
						pCube.setCubeType(nType);
						pCube.setBaseTexture(m_pTextureCube.get(nType));
				
						switch (nType) {
							default:
								break;
						}
					}
					
					CGrid pGrid = m_ppGrids.get(i).get(j);
					
					int nx = pGrid.getX();
					int ny = pGrid.getY();
					
					// Small cubes sit on the cell point itself.
					pCube.setPosition(nx, ny);
					pCube.setGrid(i, j);
					pGrid.setCube(pCube);
					
					m_pScene.addChild(pCube);
					
					m_ppCubes.add(pCube);
					
					// nType is the raw level value here, so locked cubes count toward the IQ
					// target and only gray is left out.
					if (nType != CUBE_GRAY) {
						nIQModeScoreTarget++;
					}
				}
			}
		}
		
		checkSquare();

		if (m_nGameMode == CGameData.GAME_IQ_MODE) {
			
			m_pLevelMgr.setIQModeScoreTarget(nIQModeScoreTarget);
			gridDestoryThings();
		}
		
		if (m_nGameMode == CGameData.GAME_TIME_ATTACK) {

			for (CCube pCube : m_ppCubes) {

				boolean bIsS = pCube.getIsSquare();

				if (bIsS == false) {

					pPlusCube.add(pCube);
				}
			}

			int size = pPlusCube.size();

			if (size > 0) {

				// r lies in 0..size-1, so any of the small cubes can be picked.
				int r = Math.abs(new Random().nextInt() % size);

				CCube pCube = pPlusCube.get(r);

				// All three picks use m_nRedPlusCubeCount; the three counters all equal 2 at level
				// start, so the plus values match.
				pCube.setPlusCube(m_nRedPlusCubeCount);

				pCube.setTexture(m_pTexturePlusCube.get(CUBE_RED));

				pCube.setCubeType(CUBE_RED);

				// Removing the pick keeps one cube from taking two colours.
				pPlusCube.remove(pCube);

				m_nRedPlusCube = 1;
			}

			size = pPlusCube.size();

			if (size > 0) {

				int r = Math.abs(new Random().nextInt() % size);

				CCube pCube = pPlusCube.get(r);

				pCube.setPlusCube(m_nRedPlusCubeCount);

				pCube.setTexture(m_pTexturePlusCube.get(CUBE_GREEN));

				pCube.setCubeType(CUBE_GREEN);

				pPlusCube.remove(pCube);

				m_nGreenPlusCube = 1;
			}

			size = pPlusCube.size();

			if (size > 0) {

				int r = Math.abs(new Random().nextInt() % size);

				CCube pCube = pPlusCube.get(r);

				pCube.setPlusCube(m_nRedPlusCubeCount);

				pCube.setTexture(m_pTexturePlusCube.get(CUBE_BLUE));

				pCube.setCubeType(CUBE_BLUE);

				pPlusCube.remove(pCube);

				m_nBluePlusCube = 1;
			}

			pPlusCube.clear();
			
			// Eight frames at 0.06 s give a 0.48 s loop per colour; the RepeatForever actions are
			// stored for rebuildGrids to run on clear cubes.
			Animation pAnimationBlueClearCube = new Animation("pAnimationBlueClearCube", 0.06f);
			
			for (int i = 0; i < 8; ++i) {
				
				pAnimationBlueClearCube.addFrame(CResourceMgr.createTexture(new CCFormatter().format("@blue_clear_%02d.png", i)));
			}
			
			Animate pBackgroundAnimate = Animate.action(pAnimationBlueClearCube);
			m_pClearBlueCubeAmin = RepeatForever.action(pBackgroundAnimate);
			
			Animation pAnimationRedClearCube = new Animation("pAnimationRedClearCube", 0.06f);
			
			for (int i = 0; i < 8; ++i) {
				
				pAnimationRedClearCube.addFrame(CResourceMgr.createTexture(new CCFormatter().format("@red_clear_%02d.png", i)));
			}
			
			Animate pBackgroundAnimateRed = Animate.action(pAnimationRedClearCube);
			m_pClearRedCubeAmin = RepeatForever.action(pBackgroundAnimateRed);
			
			Animation pAnimationGreenClearCube = new Animation("pAnimationGreenClearCube", 0.06f);
			
			for (int i = 0; i < 8; ++i) {
				
				pAnimationGreenClearCube.addFrame(CResourceMgr.createTexture(new CCFormatter().format("@green_clear_%02d.png", i)));
			}
			
			Animate pBackgroundAnimateGreen = Animate.action(pAnimationGreenClearCube);
			m_pClearGreenCubeAmin = RepeatForever.action(pBackgroundAnimateGreen);
			
			
			// The banner is created once, hidden left of the screen at layer depth 3;
			// showFreezeTime needs it.
			if (m_pFreezeTimeSprite == null) {
				
				CCSize	p_size = Director.sharedDirector().winSize();
				m_pFreezeTimeSprite = Sprite.sprite(CResourceMgr.createTexture("@freeze_time.png"));
				m_pFreezeTimeSprite.setPosition(-p_size.width / 2, p_size.height / 2);
				m_pGameLayer.addChild(m_pFreezeTimeSprite, 3);
				m_pFreezeTimeSprite.setVisible(false);
			}
		}
	}

	/**
	 * Gravity pass. Columns are scanned upward from row 1, since row 0 cannot fall. A small cube
	 * falls past every empty cell below it, and a big cube falls only while the cells under both
	 * of its columns are empty. This pass never moves gray or special cubes, so they hold up what
	 * sits on them. The first cube to move is the lead: its 0.2 s move runs last and calls
	 * cubeMoveDownDone, while the others start their 0.2 s moves at once, so the fall ends
	 * together and refills once. With nothing to move, the board refills at once.
	 */
	public void gridDestoryThings() {
		
		CCube	pLeadCube = null;
		
		CCPoint	moveDownPoint = CCPoint.zero();
		
		for (int i = 0; i < m_nHang; ++i) {

			for (int j = 1; j < m_nLie; ++j) {
				
				CGrid grid_cube = m_ppGrids.get(i).get(j);

				CCube cube = grid_cube.getCube();
				
				if (cube != null) {

					boolean bType = cube.getIsSquare();
					int nCubeType = cube.getCubeType();
					
					if (nCubeType != CUBE_GRAY && cube.IsSpacialCube() == false) {

						// Walks down from the cell below, counting empty cells until it meets a
						// cube or passes row 0. A cube at row 4, with rows 3 and 2 empty and a
						// cube at row 1, gets nDown 2 and lands in row 2; with rows 0 to 3 all
						// empty it lands in row 0.
						int ny = j - 1;
		
						int nDown = 0;
						
						if (bType) {
							int nStartX = cube.getStartSquareX();
							
							CGrid pGrid1 = m_ppGrids.get(nStartX).get(ny);
							CCube pCube1 = pGrid1.getCube();
							
							CGrid pGrid2 = m_ppGrids.get(nStartX + 1).get(ny);
							CCube pCube2 = pGrid2.getCube();
							
							while (pCube1 == null && pCube2 == null) {
								if (ny > -1) {
									++nDown;
									--ny;
									
									if (ny > -1) {
										
										CGrid pGrid11 = m_ppGrids.get(nStartX).get(ny);

										pCube1 = pGrid11.getCube();

										CGrid pGrid21 = m_ppGrids.get(nStartX + 1).get(ny);

										pCube2 = pGrid21.getCube();
									}
								}
		else {
									break;
								}
							}
							
							if (nDown > 0) {

								int nNewStartX = nStartX;
								int nNewStartY = j - nDown;

								CCPoint movedPoint = CCPoint.zero();

								CGrid grid_dest = m_ppGrids.get(nNewStartX).get(nNewStartY);

								// The destination corner is set before and again after
								// clearSquareCube and resetSquare; the cube then re-registers its
								// four cells at the new corner so cells and cube agree.
								grid_dest.setCube(cube);
								cube.clearSquareCube();
								cube.resetSquare();
								
								cube.setStartSquare(nNewStartX, nNewStartY);
								
								CGrid pNewGrid1 = m_ppGrids.get(nNewStartX + 1).get(nNewStartY);
								CGrid pNewGrid2 = m_ppGrids.get(nNewStartX + 1).get(nNewStartY + 1);
								CGrid pNewGrid3 = m_ppGrids.get(nNewStartX).get(nNewStartY + 1);

								cube.setGrid(nNewStartX, nNewStartY);
								
								cube.addSquareGrid(grid_dest);
								cube.addSquareGrid(pNewGrid1);
								cube.addSquareGrid(pNewGrid2);
								cube.addSquareGrid(pNewGrid3);
								
								cube.setIsSquare(true);
								
								grid_dest.setCube(cube);
								pNewGrid1.setCube(cube);
								pNewGrid2.setCube(cube);
								pNewGrid3.setCube(cube);

								// Big cubes move to the cell point plus half a cell, which is
								// their centre.
								movedPoint.x = grid_dest.getX() + _cube_width / 2;
								movedPoint.y = grid_dest.getY() + _cube_height / 2;
		
								// The lead cube's move is held back and started after both passes.
								if (pLeadCube == null) {
									pLeadCube = cube;
									moveDownPoint = movedPoint;
								}
			else {
		
										CallFuncN actionMoveDownDone = CallFuncN.action_2(this, "cubeMoveDownDone2");
		
										MoveTo actionMove = MoveTo.action(0.2f, movedPoint.x, movedPoint.y);
		
										IntervalAction cube_moveAction2 = Sequence.actions(actionMove, actionMoveDownDone);
		
										cube.runAction(cube_moveAction2);
										
								}
		
								
							}
						}
						else
					{

							CGrid pGrid = m_ppGrids.get(i).get(ny);
							CCube pCube = pGrid.getCube();
							
							while (pCube == null) {

								if (ny > -1) {
								
									++nDown;
									--ny;
								
									if (ny > -1) {
										
										CGrid pGrid1 = m_ppGrids.get(i).get(ny);

										pCube = pGrid1.getCube();
									}
								}
								else {
									break;
								}
							}

							if (nDown > 0) {
		
								CCPoint movedPoint = CCPoint.zero();
		
								CGrid grid_dest = m_ppGrids.get(i).get(j - nDown);
		
								grid_dest.setCube(cube);
		
								cube.setGrid(i, j - nDown);
		
								// The old cell is emptied after the new one is set, so the cube
								// ends up in one cell.
								grid_cube.ZeroCube();

								movedPoint.x = grid_dest.getX();
								movedPoint.y = grid_dest.getY();
		
								if (pLeadCube == null) {
									pLeadCube = cube;
									moveDownPoint = movedPoint;
								}
		else {
		
										CallFuncN actionMoveDownDone = CallFuncN.action_2(this, "cubeMoveDownDone2");
		
										MoveTo actionMove = MoveTo.action(0.2f, movedPoint.x, movedPoint.y);
		
										IntervalAction cube_moveAction2 = Sequence.actions(actionMove, actionMoveDownDone);
		
										cube.runAction(cube_moveAction2);
								}
							}
						}
					}
				}
			}
		}
		

		// A second pass moves small cubes only, using the cell contents left by the first pass;
		// its moves have no callback.
		for (int i = 0; i < m_nHang; ++i) {

			for (int j = 1; j < m_nLie; ++j) {
				
				CGrid grid_cube = m_ppGrids.get(i).get(j);

				CCube cube = grid_cube.getCube();
				
				if (cube != null) {

					boolean bType = cube.getIsSquare();
					int nCubeType = cube.getCubeType();
					
					if (nCubeType != CUBE_GRAY && cube.IsSpacialCube() == false) {

						int ny = j - 1;
		
						int nDown = 0;
						
						if (bType == false) {
							CGrid pGrid = m_ppGrids.get(i).get(ny);
							CCube pCube = pGrid.getCube();
							
							while (pCube == null) {

								if (ny > -1) {
								
									++nDown;
									--ny;
								
									if (ny > -1) {

										CGrid pGrid1 = m_ppGrids.get(i).get(ny);

										pCube = pGrid1.getCube();
									}
								}
								else {
									break;
								}
							}

							if (nDown > 0) {
		
								CCPoint movedPoint = CCPoint.zero();
		
								CGrid grid_dest = m_ppGrids.get(i).get(j - nDown);
		
								grid_dest.setCube(cube);
		
								cube.setGrid(i, j - nDown);
		
								grid_cube.ZeroCube();

								movedPoint.x = grid_dest.getX();
								movedPoint.y = grid_dest.getY();
		
								if (pLeadCube == null) {
									pLeadCube = cube;
									moveDownPoint = movedPoint;
								}
			else {
		
										MoveTo actionMove = MoveTo.action(0.2f, movedPoint.x, movedPoint.y);
										cube.runAction(actionMove);
									
								}
							}
						}
					}
				}
			}
		}
		
		// m_bAddCubeDone stays false and input stays paused until cubeMoveDownDone runs
		// rebuildGrids and checkSquare.
		if (pLeadCube != null) {
		
			setTouchEnable(true);
			
			CallFuncN actionMoveDownDone = CallFuncN.action_2(this, "cubeMoveDownDone");
			
			MoveTo actionMove = MoveTo.action(0.2f, moveDownPoint.x, moveDownPoint.y);

			IntervalAction cube_moveAction2 = Sequence.actions(actionMove, actionMoveDownDone);

			m_bAddCubeDone = false;
			pLeadCube.runAction(cube_moveAction2);
		} else {
			rebuildGrids();
			
			checkSquare();
		}
	}
	
	/**
	 * End of the lead cube's fall: refills empty cells, then fuses any new 2x2 blocks.
	 */
	public void cubeMoveDownDone(CocosNode sender) {

		m_bAddCubeDone = true;
		
		m_bRotationFrameDone = false;

		rebuildGrids();
		
		checkSquare();
	}
	
	/**
	 * Empty callback for non-lead falls; the lead cube's callback finishes the pass.
	 */
	public void cubeMoveDownDone2(CocosNode	sender) {
		
	}
	
	/**
	 * Outside IQ mode, fills every empty cell with a weighted random cube that pops in (scales to
	 * 1.5 and back over 0.1 s) and calls cubeAddDone; input stays paused while any cube is added.
	 * In time attack the new cubes are the candidates for special cubes: a plus cube per colour
	 * when that colour has none, a clear cube once the score has risen by more than 100 since the
	 * last check, and a time cube after more than 200. In IQ mode it does not refill and only
	 * reopens input.
	 */
	public void rebuildGrids() {
		
		if (m_nGameMode != CGameData.GAME_IQ_MODE) {
		
			ArrayList<CCube> pPlusCube = null;
			if (m_nGameMode == CGameData.GAME_TIME_ATTACK)
			{
				pPlusCube = new ArrayList<CCube>();
			}
			
			boolean bCreateNewCube = false;
			
			for (int i = 0; i < m_nHang; ++i) {
	
				for (int j = 0; j < m_nLie; ++j) {
					
					CGrid grid_cube = m_ppGrids.get(i).get(j);
	
					CCube cube = grid_cube.getCube();
					
					if (cube == null) {
						
						// A big cube falls only when both cells beneath it are free, so one column
						// can keep a hole under it. isUpSquare leaves such cells empty, and in
						// time attack also cells under a special cube.
						if (isUpSquare(i, j) == false) {
							
							CCube addCube = randomAddCube();
							
							addCube.setGrid(i, j);
							
							m_ppCubes.add(addCube);
							
							// Same formula setupCube used for the cell point.
							int nx = m_nZeroX + _cube_width * i;
							int ny = m_nZeroY + _cube_height * j;
							
							addCube.setPosition(nx, ny);
							grid_cube.setCube(addCube);
							
							m_pScene.addChild(addCube);
							
							ScaleBy action_s = ScaleBy.action_2(0.05f, 1.5f);
							IntervalAction action_s_back = action_s.reverse();
							
							setTouchEnable(true);
							
							CallFuncN actionMoveDone = CallFuncN.action_2(this, "cubeAddDone");
							
							IntervalAction cubeScale = Sequence.actions(action_s, action_s_back);
							
							IntervalAction cube_moveAction2 = Sequence.actions(cubeScale, actionMoveDone);
	
							m_bAddCubeDone = false;
							
							addCube.runAction(cube_moveAction2);
							
							if (m_nGameMode == CGameData.GAME_TIME_ATTACK) {
								pPlusCube.add(addCube);
							}
							
							bCreateNewCube = true;
							
							int nType = addCube.getCubeType();
							addCube.setBaseTexture(m_pTextureCube.get(nType));
							
							switch (nType) {
				
								case CUBE_RED: {
				
								}
									break;
				
								case CUBE_GREEN: {
									
								}
									break;
				
								case CUBE_BLUE: {
				
									
								}
									break;
					
								default:
									break;
							}
						}
	else {
							
							m_bCanRotate = true;
						}
					}
				}
			}
			
			if (bCreateNewCube == false) {
				setTouchEnable(false);
			}
			
			if (m_nGameMode == CGameData.GAME_TIME_ATTACK) {
				
				int size = pPlusCube.size();
				
				// Each colour uses its own plus value counter, and the pick is removed so one cube
				// takes one role.
				if (size > 0 && m_nRedPlusCube == 0){
					
					int r = Math.abs(new Random().nextInt() % size);
					
					CCube pCube = pPlusCube.get(r);
					
					pCube.setPlusCube(m_nRedPlusCubeCount);

					pCube.setTexture(m_pTexturePlusCube.get(CUBE_RED));
					
					pCube.setCubeType(CUBE_RED);
					
					pPlusCube.remove(pCube);
					
					m_nRedPlusCube = 1;
				}
				
				size = pPlusCube.size();

				if (size > 0 && m_nGreenPlusCube == 0){
					
					int r = Math.abs(new Random().nextInt() % size);

					CCube pCube = pPlusCube.get(r);
					
					pCube.setPlusCube(m_nGreenPlusCubeCount);

					pCube.setTexture(m_pTexturePlusCube.get(CUBE_GREEN));

					pCube.setCubeType(CUBE_GREEN);

					pPlusCube.remove(pCube);
					
					m_nGreenPlusCube = 1;
				}
				
				size = pPlusCube.size();

				if (size > 0 && m_nBluePlusCube == 0){

					int r = Math.abs(new Random().nextInt() % size);

					CCube pCube = pPlusCube.get(r);

					pCube.setPlusCube(m_nBluePlusCubeCount);

					pCube.setTexture(m_pTexturePlusCube.get(CUBE_BLUE));

					pCube.setCubeType(CUBE_BLUE);

					pPlusCube.remove(pCube);

					m_nBluePlusCube = 1;
				}
				
				// Example: with a level score of 350 and 240 recorded, 110 > 100, so 350 is
				// recorded and a clear cube is placed if none exists and a candidate remains. The
				// record moves even when no cube is placed.
				int nScore = m_pLevelMgr.getLevelScore() - m_nLevelScoreClear;
				
				if (nScore > 100) {
					
					m_nLevelScoreClear = m_pLevelMgr.getLevelScore();
					
					size = pPlusCube.size();
					
					if (size > 0 && m_nClearCube == 0){
						
						int r = Math.abs(new Random().nextInt() % size);
	
						CCube pCube = pPlusCube.get(r);
						
						// r is reused as the colour 0 to 2, which indexes the clear texture and
						// sets the type.
						r = Math.abs(new Random().nextInt() % 3);
						
						pCube.setClearCube(true);
						pCube.setTexture(m_pTextureClearCube.get(r));
						pCube.setCubeType(r);

						if (r == CUBE_RED) {
							// The clear cube runs the stored looping animation of its colour,
							// built in setupLevel.
							pCube.runAction(m_pClearRedCubeAmin);
						} else if (r == CUBE_GREEN) {
							pCube.runAction(m_pClearGreenCubeAmin);
						} else if (r == CUBE_BLUE) {
							pCube.runAction(m_pClearBlueCubeAmin);
						}
						
						pPlusCube.remove(pCube);
						
						m_nClearCube = 1;
					}
				}
				
				nScore = m_pLevelMgr.getLevelScore() - m_nLevelScoreTime;
				
				if (nScore > 200) {
					
					m_nLevelScoreTime = m_pLevelMgr.getLevelScore();
					
					size = pPlusCube.size();
					
					if (size > 0 && m_nTimeCube == 0){
						
						int r = Math.abs(new Random().nextInt() % size);
	
						CCube pCube = pPlusCube.get(r);
						
						r = Math.abs(new Random().nextInt() % 3);
						
						// Time cubes get 5. Clearing one through clearNearbyCube pauses the clock
						// for 5; the other clear paths pause it for getTime().
						pCube.setTimeCube(5);
						
						pCube.setTexture(m_pTextureTimeCube.get(r));
						pCube.setCubeType(r);
	
						pPlusCube.remove(pCube);
						
						m_nTimeCube = 1;
					}
				}
			}
		}
		else	{
			// IQ mode does not refill the board, so input is simply reopened.
			setTouchEnable(false);
		}
	}
	
	/**
	 * Looks up column x from row y + 1 and decides on the first cube found: true for a big cube,
	 * or in time attack for a special one, and false for any other cube or an empty column.
	 */
	public boolean isUpSquare(int x, int y) {
		
		for (int i = y + 1; i < m_nLie; ++i) {
			
			CGrid grid_cube = m_ppGrids.get(x).get(i);
			
			CCube pCube = grid_cube.getCube();
			
			if (pCube != null) {
				
				boolean bSquare = pCube.getIsSquare();
				
				if (bSquare) {
				
					return true;
				} else {
					
					if (m_nGameMode == CGameData.GAME_TIME_ATTACK) {
						
						boolean bSpacialCube = pCube.IsSpacialCube();
						
						if (bSpacialCube) {
							
							return true;
						}
					}
					
					return false;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Callback after a spawned cube's pop: marks the addition done, reopens input and gives the
	 * cube a 3-point dip and return over 0.1 s.
	 */
	public void cubeAddDone(CocosNode sender) {
		
		m_bAddCubeDone = true;

		m_bCanRotate = true;
		
		setTouchEnable(false);
		
		MoveBy actionMove = MoveBy.action_2(.05f, 0, -3);
		IntervalAction res = actionMove.reverse();
		
		IntervalAction cubeScale = Sequence.actions(actionMove, res);
		
		sender.runAction(cubeScale);
	}
	
	/**
	 * Sets the flag that update acts on in the next frame.
	 */
	public void cubeSelectScaleFinished() {
		
		m_bSelectCubeActionDone = true;
	}
	
	/**
	 * Maps a screen touch to a cube and starts its handling. The frame's scaled lower-left corner
	 * is its position minus half its scaled size; a 600x600 frame at (240, 300) gives (24, 84).
	 * Each cube's box is its frame-local position minus half its size, times the scale, plus that
	 * corner. The first box hit ends the search even when its cube cannot be chosen. Small blocks,
	 * special cubes and time cubes are not chosen, and a small star is recoloured in place. Any
	 * other choice leaves m_ppCubes and is finished by update.
	 */
	public void touchCube(CCPoint	touchLocation) {

		// Touches are ignored while the board is busy.
		if (!getTouchEnable()) {
			
			
			CCPoint scene_pos = m_pScene.getPosition();
			float fp_x = scene_pos.x - m_pScene.getWidth() / 2 * _game_scale;
			float fp_y = scene_pos.y - m_pScene.getHeight() / 2 * _game_scale;

			// Neighbouring cubes overlap slightly, so the first cube hit is the one taken.
			hitTest:
			for (int i = 0; i < m_nHang; ++i) {
					for (int j = 0; j < m_nLie; ++j) {
							
						CGrid grid_temp = m_ppGrids.get(i).get(j);
						
						CCube cube = grid_temp.getCube();

						// Gray cubes are never hit targets.
						if (grid_temp.getCube() != null && cube.getCubeType() != CUBE_GRAY) {
								
								CCRect rect = CCRect.make(0, 0, 0, 0);
								
								int nGridX = cube.getGridX();
								int nGridY = cube.getGridY();
								
								rect.origin.x = cube.getPositionX();
								rect.origin.y = cube.getPositionY();
								rect.origin.x =  rect.origin.x - cube.getWidth() / 2;
								rect.origin.y =  rect.origin.y - cube.getHeight() / 2;
								rect.origin.x = rect.origin.x * _game_scale;
								rect.origin.y = rect.origin.y * _game_scale;
								rect.origin.x =  rect.origin.x + fp_x;
								rect.origin.y =  rect.origin.y + fp_y;
								rect.size.height = cube.getWidth() * _game_scale;
								rect.size.width = cube.getHeight() * _game_scale;
								
								if (CCRect.containsPoint(rect, touchLocation)) {
									
										m_nSelectCubeX = nGridX;
										m_nSelectCubeY = nGridY;
										
										int nType = cube.getCubeType();
										
										boolean bIsSquare = cube.getIsSquare();
										
										if (cube.IsSpacialCube() == false) {
							
											// A big block can be chosen; a small block cannot.
											if (nType !=CUBE_BLOCK || bIsSquare) {
												m_pSelectCube = cube;
											}
											
											if (cube.getClearCube()) {
												m_pSelectCube = cube;
												
												m_nClearCube = 0;
											}
											
											// A time cube cancels the choice even when it was set
											// just above.
											if (cube.getTime() > 0) {
												m_pSelectCube = null;
											}
										}
										break hitTest;
								}
						}
					}
			}

			if (m_pSelectCube != null) {
				m_bRotateRightNow = false;
				m_bClearBigCube = false;
				
				int nType = m_pSelectCube.getCubeType();
				boolean bIsSquare = m_pSelectCube.getIsSquare();
				
				// A small star changes to its neighbours' majority colour, may complete a square,
				// and is not removed.
				if (nType == CUBE_STAR && !bIsSquare)	{
					
					setTouchEnable(false);
					
					changeCubeType(m_pSelectCube, CUBE_NEAR_MAX);
					
					m_pSelectCube = null;

					checkSquare();
					
					return;
				}
				
				// Touching a big cube makes squares formed next into bonus cubes. Touching a small
				// cube that is not a clear cube breaks the combo, and in IQ mode any small touch
				// costs one point.
				if (bIsSquare) {

					m_bClearBigCube = true;
					
					CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_ALLCLEAR, 0);
				} else {

					m_bClearBigCube = false;

					CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_CLICK, 0);
					
					if (m_pSelectCube.getClearCube() == false) {
						
						if (m_pLevelMgr.getCombo() > -1) {
							CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_COMBO_BREAK, 0);
						}
						
						m_pLevelMgr.addCombo(false);
					}

					if (m_nGameMode == CGameData.GAME_IQ_MODE) {
						m_pLevelMgr.AddScore(-1);
					}
				}
				
				// The cube leaves the live list now; update removes it from its cells and the
				// scene in the next frame.
				m_ppCubes.remove(m_pSelectCube);
				m_bRemovedFromScene = false;
				
				// Small cubes pause input here; big ones are handled by update without it.
				if (m_pSelectCube.getIsSquare() == false) {
					setTouchEnable(true);
					m_bSelectCubeActionDone = true;
					return;
				} else {
					m_bSelectCubeActionDone = true;
				}
			}
		}
	}

	public void showFreezeTimeDone(CocosNode	sender) {
		
		m_pFreezeTimeSprite.setVisible(false);
	}
	
	/**
	 * Slides the freeze banner in from the left to the centre in 0.3 s, holds it for 0.5 s, slides
	 * it out to the right in 0.3 s, and then hides it in showFreezeTimeDone. The banner must
	 * already exist, which setupLevel ensures in time attack.
	 */
	public void showFreezeTime() {
		
		CCSize	p_size = Director.sharedDirector().winSize();
		m_pFreezeTimeSprite.setPosition(-p_size.width / 2, p_size.height / 2);
		
		CallFuncN	actionDone = CallFuncN.action_2(this, "showFreezeTimeDone");
		
		MoveTo pMoveTo_1 = MoveTo.action(0.3f, p_size.width / 2, p_size.height / 2);
		MoveTo pMoveTo_2 = MoveTo.action(0.3f, p_size.width * 1.5f, p_size.height / 2);
		
		IntervalAction time_seq = Sequence.actions(pMoveTo_1, DelayTime.action_2(0.5f), pMoveTo_2, actionDone);
		
		m_pFreezeTimeSprite.runAction(time_seq);
		
		m_pFreezeTimeSprite.setVisible(true);
		
		CSoundManager.getInstance().playsound(CSoundManager.SOUND_EFT_FREEZE_TIME, 0);
	}

	
	/**
	 * Empties the board for a new level: every cube leaves its cells and the scene, every cell is
	 * zeroed, and all flags and counters return to their constructor values. Textures, cells, the
	 * frame sprite and the animations are kept, so setupLevel can run again.
	 */
	public void clearCubeStage() {
		
		for (CCube pCube : m_ppCubes) {
			
			boolean	bIsSquare = pCube.getIsSquare();
			
			int x = pCube.getGridX();
			int y = pCube.getGridY();
			
			CGrid grid_temp = m_ppGrids.get(x).get(y);

			// Big cubes are released with clearSquareCube and small ones by zeroing their cell;
			// the full sweep below zeroes any cell still set.
			if (bIsSquare) {
				
				pCube.clearSquareCube();
			} else {
				
				grid_temp.ZeroCube();
			}
			
			m_pScene.removeChild(pCube, true);
		}
		
		m_ppCubes.clear();
		
		for (int i = 0; i < m_nHang; ++i) {
			for (int j = 0; j < m_nLie; ++j) {
				
				CGrid pGrid = m_ppGrids.get(i).get(j);
				
				pGrid.ZeroCube();
			}
		}
		
		m_pSelectCube = null;
		m_bRotateFrame = false;
		m_bAddCubeDone = true;
		m_bSelectCubeActionDone = false;
		m_bRotationFrameDone = false;
		m_nRotateDirect = 0;
		m_nSelectCubeX = -1;
		m_nSelectCubeY = -1;
		m_bChangeColor = false;
		m_bClearCubeFadeoutDone = false;
		m_bCanRotate = true;
		m_bRemovedFromScene = true;
		m_bClearBigCube = false;
		m_bRotateRightNow = false;
		m_bClearAllCubeExceptStar = false;
		
		m_nGreenPlusCube = 0;
		m_nBluePlusCube = 0;
		m_nRedPlusCube = 0;
		m_nClearCube = 0;
		m_nTimeCube = 0;
		m_nGreenPlusCubeCount = 2;
		m_nBluePlusCubeCount = 2;
		m_nRedPlusCubeCount = 2;
		
		m_nLevelScoreClear = 0;
		m_nLevelScoreTime = 0;

		setTouchEnable(false);
	}
}
