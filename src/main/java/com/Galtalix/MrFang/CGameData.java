/*
 * A process-wide singleton holding the current session's choices: game mode (one of the three mode
 * constants, -1 until set), selected level and best score, each reachable only through plain
 * getters and setters.
 */
package com.Galtalix.MrFang;

public class CGameData
{
	public static final int GAME_ARCADE_MODE = 0;
	public static final int GAME_IQ_MODE = 5;
	public static final int GAME_TIME_ATTACK = 10;
	
	public static CGameData _data = null;
	
	public static CGameData getInstance()
	{
		if (_data == null) {
			_data = new CGameData();
		}
		return _data;
	}
	
	protected CGameData()
	{
		
	}
	
	int m_nGameMode = -1;  // arcade, IQ, time attack
	int m_nGameLevel = 0;
	int myBestScore = 0;

	public void setSelectLevel(int nLevel) {
		m_nGameLevel = nLevel;
	}
	
	public int getSelectLevel() {
		return m_nGameLevel;
	}

	public void setGameMode(int nMode) {
		m_nGameMode = nMode;
	}
	
	public int getGameMode() {
		return m_nGameMode;
	}
	
	public void setMyBestScore(int nBestScore) {
		myBestScore = nBestScore;
	}
	
	public int getMyBestScore() {
		return myBestScore;
	}
}
