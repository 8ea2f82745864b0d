// Stand-in for the ad-attribution SDK's main class, not rebuilt: it keeps the members that
// AppsFlyerLib$3 uses, lets the app register its listener, and does the SDK's part for a deep
// link by answering AppsFlyerLib$3 with the link's query parameters.
package com.appsflyer;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppsFlyerLib {
	static final String PREFS = "appsflyer-data";
	static AppsFlyerConversionListener ˏॱ;
	private static final AppsFlyerLib instance = new AppsFlyerLib();

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
		ˏॱ = listener;
	}

	/** Resolves a deep link: the data stored so far, merged with the link's query parameters. */
	public void performOnAppAttribution(Context context, Uri link) throws Exception {
		Map<String, String> known = new HashMap<String, String>();
		String stored = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("deeplinkAttribution", null);
		if (stored != null) {
			JSONObject json = new JSONObject(stored);
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				known.put(key, json.getString(key));
			}
		}
		known.put("link", link.toString());
		AppsFlyerLib$3 callback = new AppsFlyerLib$3(this, known, new WeakReference<Context>(context));
		Map<String, String> params = new HashMap<String, String>();
		for (String name : link.getQueryParameterNames()) {
			params.put(name, link.getQueryParameter(name));
		}
		if (params.isEmpty()) {
			callback.ˎ("no attribution data in " + link);
		} else {
			callback.ˎ(params);
		}
	}

	static void ˋ(Context context, String key, String value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	static void access$4200(Map<String, String> attribution) {
		if (ˏॱ != null) {
			ˏॱ.onAppOpenAttribution(attribution);
		}
	}
}
