/*
 * Plays puzzle and time attack stages. A puzzle is won by clearing every counted cube with
 * big-cube hits and lost by tapping a single cube, and every stage must set up in all three modes.
 * Time attack's plus, time and clear cubes, its refill slot and its best score are also checked.
 * Special cubes are set directly on the board before tapping, so each outcome depends only on the
 * rule under test.
 */
package com.Galtalix.MrFang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

/** Jobs 15-16: puzzle play and time attack play. */
public class ModesPlayTest extends GameTest {
	@Test
	public void puzzleIsClearedWithBigCubesAndNeverRefills() {
		openStage(5, 0);
		play();
		assertEquals(5, game().m_pLevelMgr.m_nGameMode);
		// three red big cubes and two single reds joined to them: 3 x 4 + 2
		tap(cube(0, 0));
		run(1.0f);
		// A puzzle does not refill: of the 18 cubes, only the big green at columns 4-5 remains.
		assertEquals(14, score());
		assertEquals(1, game().m_pCubeMgr.m_ppCubes.size());
		assertNull(cube(0, 5));
		tap(cube(4, 0));
		run(1.0f);
		// The green big cube adds 4, reaching the stage's target of 18 counted cubes; a cleared
		// puzzle is stored as 2 and shows a crown.
		assertEquals(18, score());
		assertEquals(CLevelMgr.GAME_COMPLETE, status());
		assertEquals(2, CDBManager.getInstance().getPuzzleGameData(0));
		run(0.6f);
		tapItem("gameBacktoMain");
		CStageSelect select = (CStageSelect) shown();
		assertEquals("crown.png", StageSelectTest.badge(select.m_pStageImage.get(0)));
	}

	@Test
	public void aSingleCubeFailsThePuzzle() {
		openStage(5, 0);
		play();
		// Column 0, row 2 is a single red, and the failure comes at once, before any time passes.
		tap(cube(0, 2));
		assertEquals(CLevelMgr.GAME_FAIL, status());
		run(0.6f);
		assertTrue(showing("level_failed.png"));
		assertEquals(-1, CDBManager.getInstance().getPuzzleGameData(0));
	}

	@Test
	public void everyStageSetsUpInEveryMode() {
		CGameState game = openStage(0, 0);
		for (int nMode : new int[] {0, 5, 10}) {
			// The mode is switched before setupLevel because CLevelData picks its tables from the
			// current mode; 5 is puzzle.
			CGameData.getInstance().setGameMode(nMode);
			for (int i = 0; i < CLevelData.getInstance().getMaxLevel(); i++) {
				game.m_pCubeMgr.clearCubeStage();
				game.setupLevel(i, nMode);
				int nCells = 0, nData = 0;
				for (int x = 0; x < 6; x++) {
					for (int y = 0; y < 6; y++) {
						nCells += cube(x, y) != null ? 1 : 0;
						// getLevelCube takes the row before the column, so y comes before x here.
						nData += CLevelData.getInstance().getLevelCube(i, y, x) != -1 ? 1 : 0;
					}
				}
				assertEquals(nData, nCells);
				// Classic boards leave at most one cell empty, and puzzle boards keep at least 8
				// cubes.
				assertTrue(nData >= (nMode == 5 ? 8 : 35));
			}
		}
	}

	/** The first top-row column holding a small cube with no special mark. */
	int plainTopColumn() {
		int x = 0;
		while (cube(x, 5).IsSpacialCube() || cube(x, 5).getIsSquare()) {
			x++;
		}
		return x;
	}

	/**
	 * Time attack has no start dialog, so play only waits out the countdown.
	 */
	CGameState timeAttack() {
		launch();
		tapItem("timeGameMode");
		shown();
		play();
		return game();
	}

	@Test
	public void timeAttackSpecialsMultiplyClearAndHoldTheClock() {
		CGameState game = timeAttack();
		CCubeMgr mgr = game.m_pCubeMgr;
		CCube plus = cube(0, 4), time = cube(1, 4);
		// Both specials are made red so that the red hit at column 0, row 2 removes them with it.
		plus.setPlusCube(3);
		plus.setCubeType(CCubeMgr.CUBE_RED);
		time.setTimeCube(5);
		time.setCubeType(CCubeMgr.CUBE_RED);
		tap(cube(0, 2));
		int nBig = 0, nSmall = 0;
		float fPlus = 1;
		for (CCube c : mgr.m_pRemoveCubes) {
			nBig += c.getIsSquare() ? 1 : 0;
			nSmall += c.getIsSquare() ? 0 : 1;
			fPlus *= c.getPlus() > 0 ? c.getPlus() : 1;
		}
		assertTrue(mgr.m_pRemoveCubes.contains(plus) && mgr.m_pRemoveCubes.contains(time));
		assertTrue(fPlus >= 3);
		// The expected score is the big and small table entries for the counts removed, times the
		// product of every plus multiplier, here at least 3.
		assertEquals((int) ((mgr.g_nBigScore[nBig] + mgr.g_nSmallScore[nSmall]) * fPlus), score());
		// The time cube's 5 seconds, give or take one, become a pause of the level clock.
		assertEquals(5, game.m_pLevelMgr.m_nPauseTime, 1);
		run(0.3f);
		assertTrue(mgr.m_pFreezeTimeSprite.isVisible());
		int nTime = game.m_pLevelMgr.m_nLevelTime;
		waitFor(() -> false, 2.5f);
		assertEquals(nTime, game.m_pLevelMgr.m_nLevelTime);
		assertFalse(mgr.m_pFreezeTimeSprite.isVisible());
		// the refill brings a new red plus cube
		boolean bNewPlus = false;
		for (CCube c : mgr.m_ppCubes) {
			bNewPlus |= c.getPlus() > 0 && c.getCubeType() == CCubeMgr.CUBE_RED && c != plus;
		}
		assertTrue(bNewPlus);

		ArrayList<CCube> blue = new ArrayList<CCube>();
		for (CCube c : mgr.m_ppCubes) {
			if (c.getCubeType() == CCubeMgr.CUBE_BLUE) {
				blue.add(c);
			}
		}
		CCube clear = cube(plainTopColumn(), 5);
		clear.setClearCube(true);
		clear.setCubeType(CCubeMgr.CUBE_BLUE);
		tap(clear);
		run(1.0f);
		for (CCube c : blue) {
			assertFalse(mgr.m_ppCubes.contains(c));
		}
	}

	@Test
	public void aOneCubeRefillTakesTheFreePlusSlot() {
		CCubeMgr mgr = timeAttack().m_pCubeMgr;
		// the red plus slot is free, and a single cube of the top row leaves one cell to refill
		mgr.m_nRedPlusCube = 0;
		int x = plainTopColumn();
		CCube single = cube(x, 5);
		tap(single);
		run(1.0f);
		assertEquals(1, mgr.m_nRedPlusCube);
		assertTrue(cube(x, 5) != single && cube(x, 5).getPlus() > 0);
		assertEquals(CCubeMgr.CUBE_RED, cube(x, 5).getCubeType());
	}

	@Test
	public void timeAttackKeepsTheBestScore() {
		CGameState game = timeAttack();
		assertEquals("000000", game.m_pLevelMgr.m_pTimeBestScoreLabel.getString());
		tap(cube(0, 2));
		run(1.0f);
		int nScore = score();
		game.m_pLevelMgr.m_nLevelTime = 2;
		assertTrue(waitFor(() -> status() == CLevelMgr.GAME_FAIL, 6));
		run(0.6f);
		assertEquals(nScore, CDBManager.getInstance().getTimeAttackScore());
		assertTrue(showing("new_record.png"));

		tapItem("gameRetry");
		play();
		assertEquals(String.format("%06d", nScore), game.m_pLevelMgr.m_pTimeBestScoreLabel.getString());
		game.m_pLevelMgr.m_nLevelTime = 2;
		assertTrue(waitFor(() -> status() == CLevelMgr.GAME_FAIL, 6));
		run(0.6f);
		assertTrue(showing("level_failed.png"));
		assertEquals(nScore, CDBManager.getInstance().getTimeAttackScore());
	}
}
