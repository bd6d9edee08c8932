/*
 * Holds one board cell: its integer grid coordinates, the cube occupying it or null, and a
 * separate empty flag.
 */
package com.Galtalix.MrFang;

import org.cocos2d.types.CCPoint;

public class CGrid {
	int 			  m_nx;
	int 			  m_ny;
	boolean           m_bSquare = false;
	CCube             m_pCube   = null;
	
	boolean           m_bSetEmpty = false;

	public CGrid() {
		
	}
	
	public boolean getIsSetEmpty() {
		return m_bSetEmpty;
	}
	
	public void setIsEmpty(boolean bEmpty) {
		m_bSetEmpty = bEmpty;
	}
	
	public void setXY(int x, int y) {
		m_nx = x;
		m_ny = y;
	}
	
	public int getX() {
		return m_nx;
	}
	
	public int getY() {
		return m_ny;
	}
	
	/**
	 * Returns the grid indices as a point, not a screen position.
	 */
	public CCPoint getGridPosition() {
		return CCPoint.ccp(m_nx, m_ny);
	}
	
	public void setCube(CCube cube) {
		m_pCube = cube;
	}
	
	public CCube getCube() {
		return m_pCube;
	}
	
	/**
	 * Clears only the cube reference; the empty flag is left as it was.
	 */
	public void ZeroCube() {
		m_pCube = null;
	}
}
