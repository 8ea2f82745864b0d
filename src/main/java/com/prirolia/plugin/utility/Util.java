/*
 * Small helpers for the plugin: sending a string to Unity's fixed callback object and method, and
 * reading query-like strings into a map.
 */
package com.prirolia.plugin.utility;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class Util {
	public static final String UNITY_CALLBACK_MANAGER = "PluginTrackerCallbacks";
	public static final String UNITY_CALLBACK_RECEIVE_MESSAGE = "OnReceiveMessage";

	public static void SendUnityMessage(String msg) {
		UnityPlayer.UnitySendMessage(UNITY_CALLBACK_MANAGER, UNITY_CALLBACK_RECEIVE_MESSAGE, msg);
	}

	/**
	 * Reads "key=value" pairs joined by "&", each split at its first "="; null or "" gives an
	 * empty map.
	 */
	public static Map<String, String> TransStringToMap(String data) {
		Map<String, String> map = new HashMap<String, String>();
		if (IsNullOrEmpty(data)) {
			return map;
		}
		for (String pair : data.split("&")) {
			int index = pair.indexOf('=');
			// index > 0 drops pieces without '=' and pieces with an empty key; a later duplicate
			// key replaces the earlier one ("a=1&a=2" gives a=2), and "b=" maps b to "".
			if (index > 0) {
				map.put(pair.substring(0, index), pair.substring(index + 1));
			}
		}
		return map;
	}

	public static boolean IsNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
