// Stand-in for the push service's agent (com.umeng.message): register gives the device a
// registration id and answers the callback with it; enable and disable only switch push on or
// off and answer at once; the message and click handlers are kept for whoever plays the server.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class PushAgent {
	private static PushAgent instance;
	private String registrationId;
	private boolean enabled = true;
	private UmengMessageHandler messageHandler;
	private UmengNotificationClickHandler notificationClickHandler;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void register(IUmengRegisterCallback callback) {
		if (registrationId == null) {
			registrationId = UUID.randomUUID().toString();
		}
		callback.onSuccess(registrationId);
	}

	public void enable(IUmengCallback callback) {
		enabled = true;
		callback.onSuccess();
	}

	public void disable(IUmengCallback callback) {
		enabled = false;
		callback.onSuccess();
	}

	public void onAppStart() {
		Log.i("PushAgent", "onAppStart, push " + (enabled ? "on" : "off"));
	}

	public String getRegistrationId() {
		return registrationId;
	}

	public void setMessageHandler(UmengMessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

	public UmengMessageHandler getMessageHandler() {
		return messageHandler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler notificationClickHandler) {
		this.notificationClickHandler = notificationClickHandler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return notificationClickHandler;
	}
}
