/*
 * The app's entry activity starts the game through CGameLoader, keeps the screen on, and overlays
 * a top-centred banner ad. It passes start, pause, resume and destroy to the CGameLoader instance
 * before calling the platform's own handler. The Back key asks for confirmation before finishing.
 */
package com.Galtalix.MrFang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import org.cocos2d.nodes.Director;
import org.cocos2d.types.CCSize;

public class MrfangMain extends Activity {
	AdView adView;
	/**
	 * When true, onCreate builds and loads the banner through setupAds.
	 */
	private static boolean _ad_visible = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CGameLoader.startGame(this);
		
		//keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		if (_ad_visible)
			setupAds();
		
		CCSize size = Director.sharedDirector().winSize();
		// A 480-wide window sets the cube scale to 1.0; any other width keeps CCubeMgr's existing
		// value.
		if (size.width == 480.0f)
		{
			CCubeMgr._game_scale = 1.0f;
		}
	}

	private void setupAds() {
		// Layout object
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		
		// addContentView places this full-size layout on top of the game view, and the TOP and
		// CENTER_HORIZONTAL gravity pins the banner to the top middle.
		addContentView(layout,  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// Create the ads object
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		// Add it to layout to show it
		layout.addView(adView);
		// Initiate an ad request
		adView.loadAd(new AdRequest());
	}

	private void closeTheApp() {
		// Yes finishes the activity; No only dismisses the dialog.
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setMessage("Are you sure you want to exit?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// 用户取消按钮
					}
				}).create();
		dlg.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;
		// Returning true for Back stops the default close, so only the dialog's Yes ends the
		// activity.
		if (keyCode ==  KeyEvent.KEYCODE_BACK) {
			closeTheApp();
		} 
		else {
			bRet = super.onKeyDown(keyCode, event);
		}

		return bRet;
	}
	
	@Override
	public void onStart()
	{
		CGameLoader.getInstance().onStart();
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		CGameLoader.getInstance().onDestroy();
		adView.destroy();
		super.onDestroy();
	}
	
	@Override
	public void onResume()
	{
		CGameLoader.getInstance().onResume();
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		CGameLoader.getInstance().onPause();
		super.onPause();
	}
}
