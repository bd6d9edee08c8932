/*
 * Lifecycle hooks for the activity's start, pause, resume and destroy events.
 */
package com.Galtalix.MrFang;

public interface IGameLoader {
	void onStart();
	void onPause();
	void onResume();
	void onDestroy();
}
