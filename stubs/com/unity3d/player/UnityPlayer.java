// Stand-in for the Unity engine's player view (com.unity3d.player), which is not rebuilt here:
// it remembers the activity that hosts it and logs each message sent to the game.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;

	public UnityPlayer(Context context) {
		super(context);
		currentActivity = (Activity) context;
	}

	/**
	 * Unlike Unity, which calls the game object's method, this stub only logs.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}

	public void quit() {
		Log.i("Unity", "quit");
	}
}
