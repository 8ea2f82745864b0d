package com.prirolia.plugin.uniwebview;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.webkit.CookieSyncManager;

import com.prirolia.plugin.utility.AppConfig;
import com.unity3d.player.UnityPlayer;

/**
 * Hands the host activity's lifecycle to the web views' cookie syncing.
 */
public class UniwebviewHandler {
	private static UniwebviewHandler _instance;

	/**
	 * Created lazily. Synchronized so that callers on different threads share one instance.
	 */
	public static synchronized UniwebviewHandler instance() {
		if (_instance == null) {
			_instance = new UniwebviewHandler();
		}
		return _instance;
	}

	public static Activity getUnityActivity_() {
		return UnityPlayer.currentActivity;
	}

	public void onResume() {
		// Cookies sync only between onResume and onPause.
		CookieSyncManager.getInstance().startSync();
	}

	public void onPause() {
		CookieSyncManager.getInstance().stopSync();
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	/** False for the web view's own request, whose result the host must not handle. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// True for every other request code, so the host goes on to handle those results.
		return requestCode != AppConfig.UNIWEBVIEW_REQUESTCODE;
	}
}
