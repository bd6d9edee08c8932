/*
 * Plays classic stages through the real UI: the start dialog and countdown, what tapping single,
 * big, block and star cubes does to the board and score, turning the board, finishing, failing and
 * pausing. Boards come from CLevelData, so coordinates here are the columns and rows of those
 * strings, with row 0 at the bottom. Scores are read from the level manager after run lets the
 * removal animations finish.
 */
package com.Galtalix.MrFang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.cocos2d.menus.MenuItem;
import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.LabelAtlas;
import org.junit.Test;

/** Jobs 9-14: a classic level from its start dialog to its end, and the board's rules. */
public class ClassicPlayTest extends GameTest {
	/**
	 * Collects the strings of every LabelAtlas under the start dialog, which is where the stage
	 * number, target and time are shown.
	 */
	ArrayList<String> labels() {
		ArrayList<String> out = new ArrayList<String>();
		for (CocosNode n : nodes(game().m_pLevelMgr.m_pStageStartView)) {
			if (n instanceof LabelAtlas) {
				out.add(((LabelAtlas) n).getString());
			}
		}
		return out;
	}

	@Test
	public void startDialogThenCountdownThenTheClockRuns() throws Exception {
		openStage(0, 0);
		assertEquals(CLevelMgr.GAME_OVER, status());
		assertTrue(showing("try_point.png"));
		// Stage 0 shows its number 01, the 30-point target and the 60 seconds from the first row
		// of the classic table.
		assertTrue(labels().contains("01"));
		assertTrue(labels().contains("30"));
		assertTrue(labels().contains("060"));
		tapItem("onCloseDown");
		CStageSelect select = (CStageSelect) shown();
		tap(select.m_pStageImage.get(0));
		shown();

		tapItem("okDown");
		assertEquals(CLevelMgr.GAME_COUNTDOWN, status());
		// The countdown must take more than 2.5 s of real time before play begins.
		long t0 = System.currentTimeMillis();
		assertTrue(waitFor(() -> status() == CLevelMgr.GAME_GO, 8));
		assertTrue(System.currentTimeMillis() - t0 > 2500);
		assertTrue(waitFor(() -> "059".equals(game().m_pLevelMgr.m_pTimerLabel.getString()), 2.5f));
		assertTrue(waitFor(() -> "058".equals(game().m_pLevelMgr.m_pTimerLabel.getString()), 2.5f));
		// the clock ticks on the game's thread: while that thread is held, no tick lands
		int nTime = game().m_pLevelMgr.m_nLevelTime;
		Thread.sleep(2200);
		assertEquals(nTime, game().m_pLevelMgr.m_nLevelTime);
		run(0.05f);
		assertTrue(game().m_pLevelMgr.m_nLevelTime < nTime);
	}

	@Test
	public void singleCubeGoesAndTheColumnFallsAndRefills() {
		openStage(0, 0);
		play();
		// On stage 0, column 0 row 4 is a lone cube, and row 5 holds the cube above it.
		CCube single = cube(0, 4), above = cube(0, 5);
		tap(single);
		run(1.0f);
		assertSame(above, cube(0, 4));
		assertNotNull(cube(0, 5));
		assertFalse(game().m_pCubeMgr.m_ppCubes.contains(single));
		// A big cube fills four cells but is one list entry, so each one adds 3 to make up the 36
		// cells.
		assertEquals(36, game().m_pCubeMgr.m_ppCubes.size() + 3 * countBig());
		// Removing a lone cube earns nothing and leaves the combo at -1.
		assertEquals(0, score());
		assertEquals(-1, game().m_pLevelMgr.getCombo());
	}

	int countBig() {
		int n = 0;
		for (CCube c : game().m_pCubeMgr.m_ppCubes) {
			n += c.getIsSquare() ? 1 : 0;
		}
		return n;
	}

	@Test
	public void bigCubesScoreFromTheTablesWithTheCombo() {
		openStage(0, 0);
		play();
		CCube red = cube(0, 2);
		assertTrue(red.getIsSquare());
		tap(red);
		run(1.0f);
		// a lone big cube: 6
		assertEquals(6, score());
		assertEquals(0, game().m_pLevelMgr.getCombo());
		CCube blue = cube(0, 0), joined = cube(1, 2);
		assertEquals(CCubeMgr.CUBE_BLUE, joined.getCubeType());
		tap(blue);
		run(1.0f);
		// one big and one single joined to it, at the multiplier the first hit's combo set (1.0)
		assertEquals(13, score());
		// The second hit, worth 13 - 6 = 7, raises the combo to 1.
		assertEquals(1, game().m_pLevelMgr.getCombo());
		assertFalse(game().m_pCubeMgr.m_ppCubes.contains(joined));
		assertFalse(game().m_pCubeMgr.m_ppCubes.contains(blue));
	}

	@Test
	public void bigBlockClearsEverySmallBlockAndGrayStays() {
		// Stage 20 has a big block in the bottom-left 2 by 2 of K cells and four single K cells,
		// and column 4 of row 0 is the gray X.
		openStage(0, 20);
		play();
		ArrayList<CCube> blocks = new ArrayList<CCube>();
		for (CCube c : game().m_pCubeMgr.m_ppCubes) {
			if (c.getCubeType() == CCubeMgr.CUBE_BLOCK && !c.getIsSquare()) {
				blocks.add(c);
			}
		}
		assertEquals(4, blocks.size());
		CCube gray = cube(4, 0);
		tap(cube(0, 0));
		run(1.0f);
		for (CCube c : blocks) {
			assertFalse(game().m_pCubeMgr.m_ppCubes.contains(c));
		}
		assertSame(gray, cube(4, 0));
		assertEquals(0, score());
	}

	@Test
	public void aTapOnTwoOverlappingCubesTakesTheFirst() {
		openStage(0, 20);
		play();
		CCube red = cube(1, 3), block = cube(2, 3);
		assertEquals(CCubeMgr.CUBE_BLOCK, block.getCubeType());
		float[] a = centre(red), b = centre(block);
		// The point halfway between the two centres, at the same height, is where the test taps;
		// only the red cube goes.
		tap((a[0] + b[0]) / 2, a[1]);
		run(1.0f);
		assertFalse(game().m_pCubeMgr.m_ppCubes.contains(red));
		assertSame(block, cube(2, 3));
		// Every grid cell must still point at a cube in the cube list, so no cell is left holding
		// a removed cube.
		for (int x = 0; x < 6; x++) {
			for (int y = 0; y < 6; y++) {
				assertTrue(cube(x, y) == null || game().m_pCubeMgr.m_ppCubes.contains(cube(x, y)));
			}
		}
	}

	@Test
	public void starsRecolourOrClearTheBoard() {
		openStage(0, 10);
		play();
		CCube small = cube(1, 5);
		tap(small);
		run(0.5f);
		// neighbours blue, blue and red: blue
		assertEquals(CCubeMgr.CUBE_BLUE, small.getCubeType());
		assertEquals("cube_blue.png", image(small));

		// Stage 10 has a big star at columns 4-5 of the bottom rows and another at columns 0-1 of
		// rows 2-3. Tapping the first clears the board for 100 points, while the second survives
		// and falls to row 0.
		CCube keep = cube(0, 2);
		ArrayList<CCube> before = new ArrayList<CCube>(game().m_pCubeMgr.m_ppCubes);
		tap(cube(4, 0));
		run(1.5f);
		assertEquals(100, score());
		assertSame(keep, cube(0, 0));
		for (CCube c : before) {
			assertTrue(c == keep || !game().m_pCubeMgr.m_ppCubes.contains(c));
		}
	}

	@Test
	public void aTurnMovesTheCubesAndAMergeAfterItIsDouble() {
		openStage(0, 2);
		play();
		CCube corner = cube(5, 0), top = cube(3, 5);
		// Stage 2 has no big cube at the start. The turn brings four reds together at the bottom
		// left, and a big cube formed after a turn carries the double mark.
		tapItem("rotateRight");
		run(1.0f);
		assertSame(corner, cube(5, 5));
		assertSame(top, cube(0, 2));
		CCube big = cube(0, 0);
		assertTrue(big.getIsSquare());
		assertEquals(CCubeMgr.CUBE_RED, big.getCubeType());
		assertTrue(big.getDouble());
		run(0.1f);
		assertTrue(image(big).startsWith("red_cube_plus_"));
		tap(big);
		run(1.0f);
		// Twice the 6 points a lone big cube earns.
		assertEquals(12, score());
	}

	/**
	 * Taps the first red, green or blue big cube it finds, for up to 40 rounds of one second,
	 * until the status is reached. The closing 0.6 s lets the result dialog come up.
	 */
	void clearBigCubes(int nStatus) {
		for (int i = 0; i < 40 && status() != nStatus; i++) {
			for (CCube c : game().m_pCubeMgr.m_ppCubes) {
				if (c.getIsSquare() && c.getCubeType() < CCubeMgr.CUBE_STAR) {
					tap(c);
					break;
				}
			}
			run(1.0f);
		}
		assertEquals(nStatus, status());
		run(0.6f);
	}

	@Test
	public void reachingThePointsOpensTheNextLevel() {
		openStage(0, 0);
		play();
		clearBigCubes(CLevelMgr.GAME_COMPLETE);
		// Stage 0's target is 30 points. Finishing it marks stage 0 as passed (1) and unlocks
		// stage 1 (0).
		assertTrue(score() >= 30);
		assertEquals(1, CDBManager.getInstance().getNormalGameData(0));
		assertEquals(0, CDBManager.getInstance().getNormalGameData(1));
		assertTrue(showing("level_complete.png"));
		assertNotNull(item("gameRetry"));
		assertNotNull(item("gameBacktoMain"));
		tapItem("gameNext");
		run(0.2f);
		assertEquals(1, game().m_nLevel);
		assertEquals(CLevelMgr.GAME_OVER, status());
		// Stage 1 is a combo stage, so its start dialog shows the combo picture.
		assertTrue(showing("try_combo.png"));
	}

	@Test
	public void reachingTheComboCompletesAComboLevel() {
		openStage(0, 1);
		play();
		clearBigCubes(CLevelMgr.GAME_COMPLETE);
		// Stage 1's target is a combo of 2.
		assertEquals(2, game().m_pLevelMgr.getCombo());
		assertEquals(1, CDBManager.getInstance().getNormalGameData(1));
		// a chained hit that lands after the level is complete leaves the completion dialog as it is
		MenuItem retry = item("gameRetry");
		game().m_pLevelMgr.addCombo(true);
		run(0.6f);
		assertSame(retry, item("gameRetry"));
		tapItem("gameRetry");
		run(0.2f);
		assertEquals(1, game().m_nLevel);
		assertTrue(showing("try_combo.png"));
		assertEquals(0, score());
	}

	@Test
	public void timeOutFailsTheLevel() {
		openStage(0, 0);
		play();
		// Cutting the clock to two seconds forces the time-out; the failed stage leaves stage 1
		// locked at -1.
		game().m_pLevelMgr.m_nLevelTime = 2;
		assertTrue(waitFor(() -> game().m_pLevelMgr.m_pTimeOut_TimeSprite.isVisible(), 4));
		assertTrue(waitFor(() -> status() == CLevelMgr.GAME_FAIL, 3));
		run(0.6f);
		assertTrue(showing("level_failed.png"));
		assertNotNull(item("gameRetry"));
		assertNotNull(item("gameBacktoMain"));
		assertNull(item("gameNext"));
		assertEquals(-1, CDBManager.getInstance().getNormalGameData(1));
	}

	@Test
	public void pauseHoldsTheClock() {
		openStage(0, 0);
		play();
		tapItem("selectMenuItem");
		run(0.6f);
		assertTrue(showing("pause.png"));
		int nTime = game().m_pLevelMgr.m_nLevelTime;
		// Waits 2.2 s of real time while paused; the clock must not move.
		waitFor(() -> false, 2.2f);
		assertEquals(nTime, game().m_pLevelMgr.m_nLevelTime);
		tapItem("gameResume");
		assertTrue(waitFor(() -> game().m_pLevelMgr.m_nLevelTime < nTime, 2.5f));

		// Retry from the pause menu restarts the stage inside the same game state object.
		CGameState before = game();
		tapItem("selectMenuItem");
		run(0.6f);
		tapItem("gameRetry");
		run(0.2f);
		assertSame(before, game());
		assertTrue(showing("try_point.png"));
		play();
		tapItem("selectMenuItem");
		run(0.6f);
		tapItem("gameBacktoMain");
		assertTrue(shown() instanceof CStageSelect);
	}
}
