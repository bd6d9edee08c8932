/*
 * Loads short effect clips from assets into a SoundPool keyed by file name, and plays looping
 * background music through a single MediaPlayer, all from one lazily created instance. A mute flag
 * is read from CDBManager at construction and flipped by setSoundOpt, and it sets the shared
 * volume fVol to 0 or 1 for both effects and music. playsound turns a SOUND_EFT_* index into a
 * file name through g_eftSound, then into a pool id through soundPoolMap. An effect whose load
 * failed has no map entry, so playing it does nothing.
 */
package com.Galtalix.MrFang;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2d.nodes.Director;
import org.cocos2d.opengl.Texture2D;

public class CSoundManager {
	// 效果音列表
	public final static int SOUND_EFT_CLICK = 0;
	public final static int SOUND_EFT_ROTATE = 1;
	public final static int SOUND_EFT_ALLCLEAR = 2;
	public final static int SOUND_EFT_ALLCLEARTAIL = 3;
	public final static int SOUND_EFT_READYGO = 4;
	public final static int SOUND_EFT_COMBO = 5;
	public final static int SOUND_EFT_COMPLETE = 6;
	public final static int SOUND_EFT_COMBO_BREAK = 7;
	public final static int SOUND_EFT_MENUCLICK = 8;
	public final static int SOUND_EFT_MAIN_BACK = 9;
	public final static int SOUND_EFT_FAILED = 10;
	public final static int SOUND_EFT_CLEARSTAR = 11;
	public final static int SOUND_EFT_CLEARSTON = 12;
	public final static int SOUND_EFT_COUNTDONW = 13;
	public final static int SOUND_EFT_TIME_COMPLETE = 14;
	public final static int SOUND_EFT_NEWMODE = 15;
	public final static int SOUND_EFT_TIME_OUT = 16;
	public final static int SOUND_EFT_FREEZE_TIME = 17;
	public final static int SOUND_EFT_SIZE = 18;

	/**
	 * Created by the first getInstance call and reused after that, so every caller shares one
	 * pool, one player and one mute state.
	 */
	private static CSoundManager _sound = null;

	private SoundPool soundPool;
	/**
	 * Maps an effect file name to its SoundPool sample id. Only positive ids, which are successful
	 * loads, are stored.
	 */
	private HashMap<String, Integer> soundPoolMap;

	String[] g_bgSound = { "gamebg.mp3", "bg_credit.mp3", "bg_main.mp3","iq_bg.mp3"};

	/**
	 * The order must match the SOUND_EFT_* indices, because playsound reads g_eftSound[id]. For
	 * example, SOUND_EFT_CLEARSTON = 12 plays bigstone.wav. The 18 names match SOUND_EFT_SIZE.
	 */
	String[] g_eftSound = { "cubeclick.wav", "rotate.wav", "allclear.wav",
			"allcleartail.wav", "readygo.mp3", "combostartvoice.wav",
			"complete.mp3", "sc_combobreak.wav", "menuclick.wav",
			"boxover.mp3", "iqpuzzle_fail.mp3", "cubeclick2.wav",
			"bigstone.wav", "sc_alert3.mp3", "timeattack_complete.wav",
			"new_mode.mp3", "time_out.mp3", "freeze_time.wav" };

	// 背景音乐播放器
	MediaPlayer mediaPlayer = null;
	
	/**
	 * Always either 0.0f (muted) or 1.0f. Effects read it on each play call; the music player is
	 * set from it explicitly.
	 */
	private float fVol = 1.0f;
	// 静音标志
	private boolean m_bMute = false;
	
	private Activity MyActivity;
	
	/**
	 * initSounds must run before setVolume, because it creates mediaPlayer.
	 */
	public CSoundManager() {
		MyActivity = Director.me;
		initSounds();

		// 设置声音
		int nMute = CDBManager.getInstance().getMute();
		// Mute is stored as an int, and only the value 1 means muted.
		if (nMute == 1)
			m_bMute = true;
		
		if (m_bMute) {
			fVol = 0.0f;
		}
		
		mediaPlayer.setVolume(fVol, fVol);
	}

	public static CSoundManager getInstance() {
		if (_sound == null)
			_sound = new CSoundManager();

		return _sound;
	}

	public Texture2D getSoundTexture() {
		if (m_bMute) {
			return CResourceMgr.createTexture("@sound_off.png");
		}
		else {
			return CResourceMgr.createTexture("@sound_on.png");
		}
	}

	public void initSounds() {
		// Up to 100 simultaneous streams on the music stream; the last argument is the sample-rate
		// converter quality.
		soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 5);
		soundPoolMap = new HashMap<String, Integer>();

		mediaPlayer = new MediaPlayer();

		if (mediaPlayer.isPlaying()) {
			mediaPlayer.reset();
		}

		loadAllSound();
	}
	
	/**
	 * A missing or unreadable file only prints its IOException, and the loop goes on, so the other
	 * effects still load. SoundPool decodes asynchronously, so a clip played right after loading
	 * may be silent.
	 */
	private void loadAllSound() {
		for(String name : g_eftSound) {
			try {
				AssetFileDescriptor afd = Director.sharedDirector().getActivity().getAssets().openFd(name);
				load(afd, name);
				afd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * Entries stay in soundPoolMap, so a later load under the same name finds the name and returns
	 * 0 without loading again.
	 */
	public void CleanAllSound() {
		Iterator iter = soundPoolMap.entrySet().iterator();
		while (iter.hasNext()) {

			Map.Entry entry = (Map.Entry) iter.next();
			Integer id = (Integer) entry.getValue();
			soundPool.unload(id);
		}
	}

	/**
	 * Returns 0 both when the name is already registered (not its existing id) and when the load
	 * fails.
	 */
	public int loadSfx(int raw, String Name) {
		Integer id = soundPoolMap.get(Name);
		int soundId = 0;
		if (id == null) {
			soundId = soundPool.load(MyActivity, raw, 1);
			if (soundId > 0) {
				soundPoolMap.put(Name, soundId);
			}

		}
		return soundId;
	}
	
	public int loadSfx(String Path, String Name) {
		Integer id = soundPoolMap.get(Name);
		int soundId = 0;
		if (id == null) {
			soundId = soundPool.load(Path, 1);
			if (soundId > 0) {
				soundPoolMap.put(Name, soundId);
			}

		}
		return soundId;
	}

	public int load(AssetFileDescriptor afd, String Name) {
		Integer id = soundPoolMap.get(Name);
		int soundId = 0;
		if (id == null) {
			soundId = soundPool.load(afd, 2);
			if (soundId > 0) {
				soundPoolMap.put(Name, soundId);
			}

		}
		return soundId;
	}

	/**
	 * id must lie in 0..17 or the array read throws. uLoop follows SoundPool: 0 plays once, -1
	 * loops forever.
	 */
	public void playsound(int id, int uLoop) {
		String name = g_eftSound[id];
		Integer soundID = soundPoolMap.get(name);
		if (soundID != null) {
			soundPool.play(soundID, fVol, fVol, 1, uLoop, 1f);
		}
	}

	/**
	 * reset, setDataSource, prepare and start must run in this order for MediaPlayer's states. Any
	 * failure is printed, and the music stays off.
	 */
	public void playmusic(String Path) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(Path);
			mediaPlayer.prepare();
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
			mediaPlayer.setVolume(fVol, fVol);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void playmusic(AssetFileDescriptor afd) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			mediaPlayer.prepare();
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
			mediaPlayer.setVolume(fVol, fVol);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * playmusic has already prepared the player from the descriptor by the time it is closed here.
	 */
	public void playBackgroundMusic(String name) {
		try {
			AssetFileDescriptor afd = Director.sharedDirector().getActivity().getAssets().openFd(name);
			playmusic(afd);
			afd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void pausemusic() {
		mediaPlayer.pause();
	}

	/**
	 * After pausemusic, start resumes from the paused position.
	 */
	public void resumemusic() {
		mediaPlayer.start();
	}

	/**
	 * stop leaves the player needing a new prepare, which playmusic supplies through its reset.
	 */
	public void stopmusic() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}

	/**
	 * Toggles mute and stores it. The new volume reaches music at once; effects pick it up on
	 * their next playsound.
	 */
	public void setSoundOpt() {
		m_bMute = !m_bMute;

		CDBManager.getInstance().setMute(m_bMute);
	
		if (m_bMute) {
			fVol = 0.0f;
		}
		else {
			fVol = 1.0f;
		}
		
		mediaPlayer.setVolume(fVol, fVol);
	}

}
