// Stand-in for the push service's agent (com.umeng.message): enabling gives the device a
// registration id, disabling leaves push off; both answer the callback at once.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class PushAgent {
	private static PushAgent instance;
	private String registrationId;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable(IUmengCallback callback) {
		if (registrationId == null) {
			registrationId = UUID.randomUUID().toString();
		}
		callback.onSuccess();
	}

	public void disable(IUmengCallback callback) {
		callback.onSuccess();
	}

	public void onAppStart() {
		Log.i("PushAgent", "onAppStart");
	}

	public String getRegistrationId() {
		return registrationId;
	}
}
