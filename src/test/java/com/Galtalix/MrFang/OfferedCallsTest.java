/*
 * Exercises game and engine calls directly inside the app: a particle emitter built from a plist,
 * a progress bar's texture crop, the string comparator, skew and instant actions on a sprite, the
 * database dump to the log, and the sound manager's effect pool and music player. Every test
 * except the string sort calls launch() first. Results are read back through public fields,
 * getters, log entries or Robolectric shadows, not from the screen.
 */
package com.Galtalix.MrFang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.cocos2d.UI.ProgressBar;
import org.cocos2d.actions.instant.DoRotation;
import org.cocos2d.actions.instant.DoScale;
import org.cocos2d.actions.instant.DoShow;
import org.cocos2d.actions.instant.DoSkew;
import org.cocos2d.actions.interval.SkewTo;
import org.cocos2d.nodes.Sprite;
import org.cocos2d.particlesystem.ParticleSystem;
import org.cocos2d.utils.StringSort;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs 17-22: the calls the game offers to other code, made in the running app. */
public class OfferedCallsTest extends GameTest {
	@Test
	public void particleSystemIsReadFromItsPlist() {
		launch();
		ParticleSystem p = TenParticle.node("spark.plist");
		assertEquals(700, p.totalParticles);
		assertEquals(2f, p.duration, 0);
		assertEquals(1.5f, p.gravity.x, 0);
		assertEquals(-3f, p.gravity.y, 0);
		assertEquals(90f, p.angle, 0);
		assertEquals(0f, p.radialAccel, 0);
		assertEquals(7f, p.tangentialAccel, 0);
		assertEquals(100f, p.getPositionX(), 0);
		assertEquals(6f, p.posVar.y, 0);
		assertEquals(1.5f, p.life, 0);
		assertEquals(350f, p.emissionRate, 0);
		assertEquals(0.5f, p.startColor.g, 0);
		assertEquals(1f, p.endColor.b, 0);
		assertEquals("cube_star.png", p.texture.toString());
		// an endless emitter (duration -1) spreads its particles over their lifespan
		ReadPlist.getInstance().ReadXML("spark.plist").AddData("duration", "-1");
		// 700 particles over a 1.5 s life give about 466.67 per second, in place of the plist's
		// 350. This relies on ReadXML handing back the data that TenParticle.node reads next.
		assertEquals(700 / 1.5f, TenParticle.node("spark.plist").emissionRate, 0.01f);
	}

	@Test
	public void progressBarFollowsCurrentOverMax() {
		launch();
		ProgressBar bar = ProgressBar.createProgressBar("@loadingprogbg.png", "@bar1.png");
		// The second child is the sprite whose texture crop the bar sets.
		Sprite inner = (Sprite) bar.getChildren().get(1);
		bar.setMaxVal(120);
		bar.setCurVal(30);
		// 30 of 120 gives 0.25 and 90 of 120 gives 0.75; at 150, past the maximum, the crop stays
		// at 0.75.
		assertEquals(0.25f, inner.getTexture().get_maxS(), 0.0001f);
		bar.setCurVal(90);
		assertEquals(0.75f, inner.getTexture().get_maxS(), 0.0001f);
		bar.setCurVal(150);
		assertEquals(0.75f, inner.getTexture().get_maxS(), 0.0001f);
	}

	@Test
	public void stringSortByLengthThenText() {
		ArrayList<String> list = new ArrayList<String>(Arrays.asList("10", "b", "9", "100", "a", "9"));
		Collections.sort(list, new StringSort(StringSort.UP));
		// Shorter strings come first and equal lengths go by text, so the four one-character
		// strings precede "10" and "100"; DOWM gives the exact reverse and keeps duplicates.
		assertEquals(Arrays.asList("9", "9", "a", "b", "10", "100"), list);
		Collections.sort(list, new StringSort(StringSort.DOWM));
		assertEquals(Arrays.asList("100", "10", "b", "a", "9", "9"), list);
	}

	@Test
	public void nodeActionsChangeTheNode() {
		launch();
		Sprite s = Sprite.sprite(CResourceMgr.createTexture("@cube_red.png"));
		state().addChild(s);
		s.setSkew(10, 0);
		s.runAction(SkewTo.action(1.0f, 30, 20, 2, 3));
		run(0.5f);
		// Halfway through the 1 s skew, skewX is midway from 10 to 30, and the skew scale is near
		// 2.
		assertEquals(20f, s.getSkewX(), 1f);
		assertEquals(2f, s.getSkewScaleY(), 0.1f);
		// This moves past the action's end, so the exact target values must hold.
		run(0.6f);
		assertEquals(30f, s.getSkewX(), 0);
		assertEquals(20f, s.getSkewY(), 0);
		assertEquals(3f, s.getSkewScaleY(), 0);
		s.runAction(DoSkew.action(5, 6, 0.5f, 0.25f));
		s.runAction(DoShow.action(0.5f));
		s.runAction(DoScale.action(2, 3));
		s.runAction(DoRotation.action(45));
		// One short step applies the four instant actions; a 0.5 show gives opacity 127, the
		// integer part of 255 × 0.5.
		run(0.05f);
		assertEquals(5f, s.getSkewX(), 0);
		assertEquals(0.25f, s.getSkewScaleY(), 0);
		assertEquals(127, s.getOpacity());
		assertEquals(3f, s.getScaleY(), 0);
		assertEquals(45f, s.getRotation(), 0);
	}

	@Test
	public void showTableLogsColumnsAndRows() {
		launch();
		// Adds a row with 3 and 1 next to the existing row of zeros; both rows must appear in the
		// dump.
		CDBManager.getInstance().modifyGameData(0, 3, 1);
		CDBManager.getInstance().ShowTable(CDBManager.TABLE_NORMAL);
		ArrayList<String> log = new ArrayList<String>();
		// This tag is the one ShowTable writes its lines under.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("数据库信息打印")) {
			log.add(item.msg);
		}
		assertTrue(log.contains("COLUMNS || LEVEL || RANK || "));
		assertTrue(log.contains("Row 0: || 0 || 0 || "));
		assertTrue(log.contains("Row 1: || 3 || 1 || "));
	}

	@Test
	public void soundEffectsAndMusicReachTheirPlayers() {
		knownMusicSource();
		launch();
		CSoundManager sound = CSoundManager.getInstance();
		SoundPool pool = (SoundPool) field(sound, "soundPool");
		assertTrue(sound.loadSfx("/sdcard/click.wav", "menuclick.wav") > 0);
		sound.playsound(CSoundManager.SOUND_EFT_MENUCLICK, 0);
		assertTrue(shadowOf(pool).wasPathPlayed("/sdcard/click.wav"));
		sound.setSoundOpt();
		sound.playsound(CSoundManager.SOUND_EFT_MENUCLICK, 0);
		// After setSoundOpt, the second playback of the click, at index 1, has a left volume of 0.
		assertEquals(0f, shadowOf(pool).getPathPlaybacks("/sdcard/click.wav").get(1).leftVolume, 0);
		sound.CleanAllSound();

		MediaPlayer player = (MediaPlayer) field(sound, "mediaPlayer");
		sound.playBackgroundMusic("bg_main.mp3");
		assertTrue(player.isPlaying());
		sound.pausemusic();
		// Pausing must leave the player in PAUSED, not STOPPED; only stopmusic reaches STOPPED.
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
		sound.resumemusic();
		assertTrue(player.isPlaying());
		sound.stopmusic();
		assertFalse(player.isPlaying());
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
	}
}
