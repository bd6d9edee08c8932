/*
 * A sprite for one board cube that stores its data type and grid cell and rotates that cell when a
 * square board of side size is turned. It also carries flags for special tiles such as bonus,
 * double, time, plus-count, clear and locker. A square cube covers a 2x2 block, keeps the CGrid
 * cells it occupies and remembers its top-left start corner. Idle, big-idle and special animations
 * run from scheduled callbacks that restore the base texture, play a randomly chosen animation
 * and, for idle and special, reschedule themselves with a fresh random delay. Setting a time, plus
 * or clear value stops the idle loop.
 */
package com.Galtalix.MrFang;

import java.util.ArrayList;
import java.util.Random;

import org.cocos2d.actions.base.RepeatForever;
import org.cocos2d.actions.interval.Animate;
import org.cocos2d.actions.interval.Repeat;
import org.cocos2d.nodes.Animation;
import org.cocos2d.nodes.LabelAtlas;
import org.cocos2d.nodes.Sprite;
import org.cocos2d.opengl.Texture2D;
import org.cocos2d.utils.CCFormatter;

public class CCube extends Sprite
{
	// animation idle
	ArrayList<Animation> m_pAnimation = null;
	Texture2D m_pBaseTexture = null;// 기본 텍스쳐 - 애니메이션 후 다시 이 텍스쳐로 돌아와야 한다.
	/**
	 * Idle animations for a big cube; dropped to null by setSpecialAnim, which stops
	 * runBigIdleAction on its next call.
	 */
	ArrayList<Animation> m_pBigAnimation = null;
	
	Animation m_pSpecialAnim = null;
	
	protected CCube(Texture2D tex) {
		super(tex);
	}
	
	public static CCube cube(Texture2D tex) {
		return new CCube(tex);
	}
	
	// Square Block Data
	boolean m_bIsSquare = false;
	ArrayList<CGrid>	m_pSquareGrid = null;
	
	public void setIsSquare(boolean is) {m_bIsSquare = is;}
	public boolean getIsSquare() {return m_bIsSquare;}
	
	int m_nCubeType;  // data type
	int m_nGridX = 0;  // grid type
	int m_nGridY = 0;  // grid type
	int m_nSquareStartX;
	int m_nSquareStartY;
	
	public void setCubeType(int type) {m_nCubeType = type;}
	/**
	 * The square start corner is reset to the same cell, so a later setStartSquare must come after
	 * this call.
	 */
	public void setGrid(int x, int y) {
		m_nGridX = x; 
		m_nGridY = y;
		
		m_nSquareStartX = x;
		m_nSquareStartY = y;
	}
	public int getGridX() {return m_nGridX;}
	public int getGridY() {return m_nGridY;}
	public int getCubeType() {return m_nCubeType;}
	
	public void rotateLeft(int size) {
		// Maps (x, y) to (size-1-y, x); with size 4, (0,0) goes to (3,0) and (3,0) goes to (3,3).
		int nNewX = size - 1 - m_nGridY;
		int nNewY = m_nGridX;
		
		m_nGridX = nNewX;
		m_nGridY = nNewY;
	}

	public void rotateRight(int size) {
		// Maps (x, y) to (y, size-1-x), the inverse of rotateLeft; with size 4, (0,0) goes to
		// (0,3).
		int nNewX = m_nGridY;
		int nNewY = size - 1 - m_nGridX;
		
		m_nGridX = nNewX;
		m_nGridY = nNewY;
	}
	
	/*---------------------------------------------------
 	*
 	* Square Block Section //////////////////////////////////////////////////////////////////////////////////////////////
 	*
 	-----------------------------------------------------*/
	public void addSquareGrid(CGrid pGrid) {
		// The list is created lazily, so getSquareGrid returns null until the first cell is added.
		if (m_pSquareGrid == null) {
			m_pSquareGrid = new ArrayList<CGrid>();
		}
		m_pSquareGrid.add(pGrid);
	}
	
	public void clearSquareCube() {
		if (m_pSquareGrid != null) {
			for (CGrid pGrid : m_pSquareGrid) {
				// Calls ZeroCube on each covered cell, while the list itself is left intact;
				// resetSquare empties it.
				pGrid.ZeroCube();
			}
		}
	}
	
	public void resetSquare() {
		if (m_pSquareGrid != null) {
			m_pSquareGrid.clear();
		}
	}
	
	public ArrayList<CGrid> getSquareGrid() {
		return m_pSquareGrid;
	}
	
	public void setStartSquare(int nStartX, int nStartY) {
		m_nSquareStartX = nStartX;
		m_nSquareStartY = nStartY;
	}
	
	public int getStartSquareX() { return m_nSquareStartX;	}
	public int getStartSquareY() { return m_nSquareStartY;  }
	
	/**
	 * Returns the smallest of four values, for example minIn4(4, 5, 5, 4) gives 4.
	 */
	public int minIn4(int n1, int n2, int n3, int n4) {
		int min12 = n1 > n2 ? n2 : n1;
		int min34 = n3 > n4 ? n4 : n3;
		if (min34 >= min12) min34 = min12;
		return min34;
	}
	
	public void squareRotateRight(int nSize) {
	    if (m_bIsSquare) {
	    	// The four corners of the 2x2 block are taken from the current top-left cell.
	    	int old_x 	= m_nGridX;
	    	int old_y 	= m_nGridY;
	    	int old_x1 	= m_nGridX + 1;
	    	int old_y1 	= m_nGridY;
	    	int old_x2 	= m_nGridX + 1;
	    	int old_y2 	= m_nGridY + 1;
	    	int old_x3 	= m_nGridX;
	    	int old_y3 	= m_nGridY + 1;
	    	
	    	// Each corner is mapped as in rotateRight, and the smallest x and y become the new
	    	// top-left; with size 6, block (0,0) maps to corners (0,5),(0,4),(1,4),(1,5), giving a
	    	// new anchor of (0,4).
	    	int nNewX1 = old_y;
	    	int nNewY1 = nSize - 1 - old_x;
	    	
	    	int nNewX2 = old_y1;
	    	int nNewY2 = nSize - 1 - old_x1;
	    	
	    	int nNewX3 = old_y2;
	    	int nNewY3 = nSize - 1 - old_x2;
	    	
	    	int nNewX4 = old_y3;
	    	int nNewY4 = nSize - 1 - old_x3;
	    	
	    	m_nGridX = minIn4(nNewX1, nNewX2, nNewX3, nNewX4);
	    	m_nGridY = minIn4(nNewY1, nNewY2, nNewY3, nNewY4);
	    	
	    	m_nSquareStartX = m_nGridX;
	    	m_nSquareStartY = m_nGridY;
	    }
	}
	
	public void squareRotateLeft(int nSize) {
		// Only square cubes move here; for a normal cube the call does nothing, and rotateLeft is
		// used instead.
		if (m_bIsSquare) {
    	    int old_x 	= m_nGridX;
	    	int old_y 	= m_nGridY;
	    	int old_x1 	= m_nGridX + 1;
	    	int old_y1 	= m_nGridY;
	    	int old_x2 	= m_nGridX + 1;
	    	int old_y2 	= m_nGridY + 1;
	    	int old_x3 	= m_nGridX;
	    	int old_y3 	= m_nGridY + 1;
	        
	        // Corners are mapped as in rotateLeft; with size 6, block (0,0) maps to
	        // (5,0),(5,1),(4,1),(4,0), giving a new anchor of (4,0).
	        int nNewX1 = nSize - 1 - old_y;
	        int nNewY1 = old_x;
	        int nNewX2 = nSize - 1 - old_y1;
	        int nNewY2 = old_x1;
	        int nNewX3 = nSize - 1 - old_y2;
	        int nNewY3 = old_x2;
	        int nNewX4 = nSize - 1 - old_y3;
	        int nNewY4 = old_x3;
	        
	        m_nGridX = minIn4(nNewX1, nNewX2, nNewX3, nNewX4);
    	    m_nGridY = minIn4(nNewY1, nNewY2, nNewY3, nNewY4);
    	    
    	    m_nSquareStartX = m_nGridX;
	    	m_nSquareStartY = m_nGridY;
        }
	}
	
	boolean m_bClearStatus;
	
	// Set by CCubeMgr.clearNearbyCube on the cube farthest from the tapped big cube.
	boolean maxGap = false;
	
	public void setClearStatus(boolean bYES) {m_bClearStatus = bYES;}
	public boolean getClearStatus() {return m_bClearStatus;}
	
	/*---------------------------------------------------
 	*
 	* number tile
 	*
 	-----------------------------------------------------*/
	boolean m_bBonus = false;
	boolean m_bDouble = false;
	boolean m_bActionGone = false;
	int m_nCubeTime = 0;
	
	LabelAtlas m_pPlusLabel = null;
	int m_nCubePlus = 0;
	
	boolean m_bSpacialCube = false;
	
	public void setBonus(boolean bBonus) {m_bBonus = bBonus;}
	public boolean getBonus() {return m_bBonus;}
	
	public void setDouble(boolean bDouble) {m_bDouble = bDouble;}
	public boolean getDouble() {return m_bDouble;}
	
	public void setActionGone(boolean bGone) {m_bActionGone = bGone;}
	public boolean getActionGone() {return m_bActionGone;}
	
	/**
	 * A time cube stops the idle animation loop on its next scheduled tick.
	 */
	public void setTimeCube(int nTime) {
		m_bNoIdleAction = true;
		m_nCubeTime = nTime; 
		}
	
	public int getTime() {return m_nCubeTime;}
	
	public void setPlusCube(int nPlus) {
		// Values accumulate, so calls with 3 and then 4 show "07" after two-digit formatting.
		m_nCubePlus += nPlus;
		m_bSpacialCube = true;
		m_bNoIdleAction = true;
		// The label is created once, centred on the sprite and scaled to 0.8; later calls only
		// update its text.
		if (m_pPlusLabel == null) {
			m_pPlusLabel = LabelAtlas.label("00", "@point_number.png", 20, 28, '.');
			m_pPlusLabel.setAnchorPoint(0.5f, 0.5f);
			m_pPlusLabel.setPosition(getWidth() / 2, getHeight() / 2);
			m_pPlusLabel.setScale(0.8f);
			addChild(m_pPlusLabel);
			
			String str = new CCFormatter().format("%02d", m_nCubePlus);
			m_pPlusLabel.setString(str);
		} else {
			String str = new CCFormatter().format("%02d", m_nCubePlus);
			m_pPlusLabel.setString(str);
		}
	}
	
	public int getPlus() { return m_nCubePlus;}
	
	boolean m_bClearCube = false;
	public void setClearCube(boolean bClear) { m_bNoIdleAction = true; m_bClearCube = bClear;}
	public boolean getClearCube() { return m_bClearCube;}
	
	public boolean IsSpacialCube() { return m_bSpacialCube;}
	
	
	/*---------------------------------------------------
	 * 
	 * Box Section /////////////////////////////////////////////////////////////////////////////////
	 * 
	 --------------------------------------------------*/
	boolean m_bLocker = false;
	/**
	 * The special flag follows the locker value, so passing false also clears a special flag set
	 * by setPlusCube.
	 */
	public void setLocker(boolean bLocker) { m_bLocker = bLocker;m_bSpacialCube = bLocker;}
	public boolean getLocker() {return m_bLocker;}
	
	public void runClear() {}
	
	boolean m_bNoIdleAction = false;
	
	public void runIdleAction(float dt)
	{
		// Stops the loop for time, plus and clear cubes, and also when no animation list was
		// given.
		if (m_bNoIdleAction) {
			unschedule("runIdleAction");
			return;
		}
		
		if (m_pAnimation == null) {
			unschedule("runIdleAction");
			return;
		}
		
		if (m_pBaseTexture != null) {
			setTexture(m_pBaseTexture);
		}
		
		//랜덤으로 하나 골라서 플레이
		int idx = Math.abs(new Random().nextInt() % m_pAnimation.size());
		Animation pAnim = m_pAnimation.get(idx);
		Animate pCubeAnim = Animate.action(pAnim);
		runAction(pCubeAnim);
		
		// 시간 다시 셋팅
		int r = Math.abs(new Random().nextInt() % 4 + 5);
		// The selector is unscheduled first so that the new random interval replaces the old one.
		unschedule("runIdleAction");
		schedule("runIdleAction", r);
	}
	
	public void setCubeIdleAction(ArrayList<Animation> pAnimations)
	{
		// A null argument keeps the earlier list; scheduling still happens, and the first tick
		// then unschedules if no list exists.
		if (pAnimations != null) {
			m_pAnimation = pAnimations;
		}
		
		int r = Math.abs(new Random().nextInt() % 4 + 5);
		schedule("runIdleAction", r);
	}
	
	/**
	 * Does not reschedule itself; it repeats one random big animation a number of times and stops
	 * once the list is null.
	 */
	public void runBigIdleAction(float dt)
	{
		if (m_pBigAnimation == null) {
			unschedule("runBigIdleAction");
			return;
		}
		
		if (m_pBaseTexture != null) {
			setTexture(m_pBaseTexture);
		}
		
		// 랜덤으로 하나 골라서 idle action
		int idx = Math.abs(new Random().nextInt() % m_pBigAnimation.size());
		Animation pAnim = m_pBigAnimation.get(idx);
		Animate pCubeAnim = Animate.action(pAnim);
		
		// nextInt() % 3 + 3 lies in 1..5, so the animation plays 1 to 5 times.
		int rt = Math.abs(new Random().nextInt() % 3 + 3);
		
		Repeat pRepeat = Repeat.action(pCubeAnim, rt);
		runAction(pRepeat);
	}
	
	public void setBigCubeIdleAction(ArrayList<Animation> pAnimations)
	{
		// Once a special animation is set, new big-cube idle sets are ignored.
		if (m_pSpecialAnim == null) {
			m_pBigAnimation = pAnimations;
		}
	}
	
	public void setBaseTexture(Texture2D pTexture)
	{
		m_pBaseTexture = pTexture;
	}
	
	public void runSpecialAction(float dt)
	{
		if (m_pSpecialAnim == null) {
			unschedule("runSpecialAction");
			return;
		}
		
		if (m_pBaseTexture != null) {
			setTexture(m_pBaseTexture);
		}
		
		Animate pCubeAnim = Animate.action(m_pSpecialAnim);
		runAction(pCubeAnim);
		
		// 시간 다시 셋팅
		int r = Math.abs(new Random().nextInt() % 4 + 2);
		unschedule("runSpecialAction");
		schedule("runSpecialAction", r);
	}
	
	public void setSpecialAnim(Animation pAnim)
	{
		m_pSpecialAnim = pAnim;
		
		if (m_pBigAnimation != null) {
			m_pBigAnimation = null;
		}
		
		// A square cube loops the special animation forever without scheduling; other cubes start
		// the scheduled loop after 1 second.
		if (m_bIsSquare) {
			Animate pCubeAnim = Animate.action(m_pSpecialAnim);
			RepeatForever pRepeat = RepeatForever.action(pCubeAnim);
			runAction(pRepeat);
		} else {
			schedule("runSpecialAction", 1);
		}
	}
	
	
	public boolean noAction()
	{
		// True once a time, plus or clear value has been set, and never reset in this class.
		return m_bNoIdleAction;
	}
	
}
