/*
 * Robolectric tests of the app's first seconds: the title arriving through the loading screen with
 * its ad, the sound toggle and its stored setting, and the confirmation dialog on the back key.
 * Each test starts from GameTest's fresh-process reset and advances the main looper with run.
 */
package com.Galtalix.MrFang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdView;

import org.cocos2d.nodes.Director;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1-3: launch, the sound setting, the exit dialog. */
public class AppTest extends GameTest {
	/**
	 * Searches the view tree depth first and returns true as soon as any descendant is an AdView.
	 */
	static boolean hasAd(View v) {
		if (v instanceof AdView) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (hasAd(((ViewGroup) v).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void launchBuildsTheTitleThroughTheLoadingTransition() {
		controller = Robolectric.buildActivity(MrfangMain.class).setup();
		activity = controller.get();
		// At 0.2 s the loading image is up and the title state exists, but its menu is not
		// attached yet; 1.3 s later the transition is over.
		run(0.2f);
		CMainState title = (CMainState) state();
		assertTrue(showing("loading_image.png"));
		assertNull(title.menu.getParent());
		run(1.3f);
		assertSame(title.getParent(), Director.sharedDirector().getRunningScene());
		assertSame(title, title.menu.getParent());
		assertNotNull(item("normalGameMode"));
		assertNotNull(item("aiGameMode"));
		assertNotNull(item("timeGameMode"));
		assertTrue(showing("sound_on.png"));
		assertFalse(showing("loading_image.png"));
		assertTrue(hasAd(activity.getWindow().getDecorView()));
	}

	/**
	 * Reads, through its Robolectric shadow, the left-channel volume of the sound manager's
	 * private player; 0 means muted.
	 */
	float volume() {
		return shadowOf((MediaPlayer) field(CSoundManager.getInstance(), "mediaPlayer")).getLeftVolume();
	}

	@Test
	public void soundIconFlipsMuteAndTheSettingOutlivesTheProcess() throws Exception {
		launch();
		// (40, 432) in engine coordinates is where the sound icon sits on the title. The third tap
		// at the end leaves sound muted before the restart.
		tap(40, 432);
		assertEquals("sound_off.png", image(((CMainState) state()).m_pSoundOpt));
		assertEquals(0f, volume(), 0);
		assertEquals(1, CDBManager.getInstance().getMute());
		tap(40, 432);
		assertEquals("sound_on.png", image(((CMainState) state()).m_pSoundOpt));
		assertEquals(1f, volume(), 0);
		assertEquals(0, CDBManager.getInstance().getMute());
		tap(40, 432);

		// Mute must survive the singleton reset, so it comes back from the stored setting. The
		// game screen's own icon at (80, 48) then turns sound on again.
		newProcess();
		launch();
		assertEquals("sound_off.png", image(((CMainState) state()).m_pSoundOpt));
		assertEquals(0f, volume(), 0);
		tapItem("timeGameMode");
		shown();
		tap(80, 48);
		assertEquals("sound_on.png", image(game().m_pSoundOpt));
		assertEquals(0, CDBManager.getInstance().getMute());
	}

	AlertDialog back() {
		// Only a key-down is sent, and the dialog appears on it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to exit?", shadowOf(dlg).getMessage());
		return dlg;
	}

	@Test
	public void backKeyAsksBeforeExiting() {
		launch();
		back().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		run(0.5f);
		assertFalse(activity.isFinishing());
		assertNotNull(Director.sharedDirector().getRunningScene());

		back().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(0.1f);
		assertTrue(activity.isFinishing());
		// Tearing the activity down ends the engine, so no scene is left running.
		controller.pause().stop().destroy();
		assertNull(Director.sharedDirector().getRunningScene());
	}
}
