/*
 * Drives the stage-select screens of a launched game with taps and swipes, and checks the locks,
 * badges, paging and which screen a tap opens. select() taps a main-menu item and returns the
 * screen shown afterwards. badge() returns the image of a stage sprite's first child that is not a
 * LabelAtlas. Saved progress is written with modifyGameData before a screen opens, because the
 * tags and badges checked here come from that data.
 */
package com.Galtalix.MrFang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Sprite;
import org.junit.Test;

/** Jobs 4-8: the stage selects, paging, picking a stage. */
public class StageSelectTest extends GameTest {
	CStageSelect select(String mode) {
		tapItem(mode);
		return (CStageSelect) shown();
	}

	/**
	 * Returns null when the stage has no child other than a LabelAtlas, which is what an unplayed
	 * stage shows.
	 */
	static String badge(Sprite stage) {
		for (CocosNode c : stage.getChildren()) {
			if (!(c instanceof org.cocos2d.nodes.LabelAtlas)) {
				return image(c);
			}
		}
		return null;
	}

	@Test
	public void classicStagesAreLockedUntilOpened() {
		launch();
		CDBManager.getInstance().modifyGameData(0, 1, 1);
		CStageSelect s = select("normalGameMode");
		// 70 stages over 5 pages is 14 per page.
		assertEquals(70, s.m_pStageImage.size());
		assertEquals(5, s.m_nPages);
		assertEquals(0, s.m_pStageImage.get(0).getTag());
		assertEquals(null, badge(s.m_pStageImage.get(0)));
		// With level 1 saved, stages 0 and 1 carry their index as the tag, and every later stage
		// carries -1, the locked mark.
		assertEquals(1, s.m_pStageImage.get(1).getTag());
		assertEquals("cube_star.png", badge(s.m_pStageImage.get(1)));
		for (int i = 2; i < 70; i++) {
			assertEquals(-1, s.m_pStageImage.get(i).getTag());
		}
		assertEquals("stage_locked.png", image(s.m_pStageImage.get(2)));
	}

	@Test
	public void puzzleStagesAreAllOpen() {
		launch();
		// Rank 1 should show the star badge and rank 2 the crown.
		CDBManager.getInstance().modifyGameData(5, 3, 1);
		CDBManager.getInstance().modifyGameData(5, 4, 2);
		CStageSelect s = select("aiGameMode");
		for (int i = 0; i < 70; i++) {
			assertEquals(i, s.m_pStageImage.get(i).getTag());
		}
		assertEquals(null, badge(s.m_pStageImage.get(0)));
		assertEquals("cube_star.png", badge(s.m_pStageImage.get(3)));
		assertEquals("crown.png", badge(s.m_pStageImage.get(4)));
		assertTrue(showing("puzzle.png"));
	}

	@Test
	public void timeAttackGoesStraightToTheGame() {
		launch();
		tapItem("timeGameMode");
		CGameState game = (CGameState) shown();
		// Time attack skips selection and sets mode 10.
		assertEquals(10, CGameData.getInstance().getGameMode());
		assertTrue(game.m_pLevelMgr.m_pTimeBestScoreLabel.isVisible());
	}

	/**
	 * The 0.7 s run lets the page slide finish before anything is checked.
	 */
	void swipe(float x0, float y0, float x1, float y1) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		touch(MotionEvent.ACTION_MOVE, x1, y1);
		touch(MotionEvent.ACTION_UP, x1, y1);
		run(0.7f);
	}

	@Test
	public void arrowsAndSwipesTurnPages() {
		launch();
		CStageSelect s = select("normalGameMode");
		assertFalse(s.m_pStageLeft.isVisible());
		tap(s.m_pStageRight);
		run(0.7f);
		assertEquals(1, s.m_nCurrentPages);
		// Page 1 shifts the stage layer left by one 800-pixel page.
		assertEquals(-800f, s.m_pStage.getPositionX(), 0.01f);
		assertTrue(s.m_pStageLeft.isVisible());
		// A leftward swipe of 60 with little vertical drift turns the page forward; the mostly
		// vertical drag that follows turns nothing.
		swipe(500, 240, 440, 250);
		assertEquals(2, s.m_nCurrentPages);
		swipe(400, 100, 450, 200);
		assertEquals(2, s.m_nCurrentPages);
		swipe(300, 240, 350, 240);
		assertEquals(1, s.m_nCurrentPages);
		tap(s.m_pStageLeft);
		run(0.7f);
		assertEquals(0, s.m_nCurrentPages);
		assertFalse(s.m_pStageLeft.isVisible());
		swipe(300, 240, 350, 240);
		assertEquals(0, s.m_nCurrentPages);
		// Five leftward swipes from page 0 stop at the last page, 4.
		for (int i = 0; i < 5; i++) {
			swipe(500, 240, 440, 240);
		}
		assertEquals(4, s.m_nCurrentPages);
		assertFalse(s.m_pStageRight.isVisible());
		tapItem("backToMainMenu");
		assertTrue(shown() instanceof CMainState);
	}

	@Test
	public void onlyAnOpenStageOpensTheGame() {
		launch();
		CStageSelect s = select("normalGameMode");
		tap(s.m_pStageImage.get(1));
		assertTrue(shown() instanceof CStageSelect);
		Sprite stage = s.m_pStageImage.get(0);
		// A press that starts on the stage and ends elsewhere must not open the game.
		touch(MotionEvent.ACTION_DOWN, centre(stage)[0], centre(stage)[1]);
		touch(MotionEvent.ACTION_UP, 10, 10);
		assertTrue(shown() instanceof CStageSelect);
		tap(stage);
		assertTrue(shown() instanceof CGameState);
		assertEquals(0, game().m_nLevel);
		assertEquals(0, CGameData.getInstance().getGameMode());
	}
}
