/*
 * Registers the process with Umeng's PushAgent when the application is created and forwards push
 * events to Unity. The device token from a successful registration, custom message payloads and
 * custom click actions are each wrapped by NotiConst.GetNotiConst and sent through
 * Util.SendUnityMessage. A registration failure is only written to the log.
 */
package com.prirolia.plugin;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.prirolia.plugin.utility.NotiConst;
import com.prirolia.plugin.utility.Util;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		initUpush();
	}

	private void initUpush() {
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.register(new IUmengRegisterCallback() {

			@Override
			public void onSuccess(String deviceToken) {
				// The token is sent to Unity under NOTI_CONST_U_PUSH_TOKEN_RECEIVED.
				Util.SendUnityMessage(NotiConst.GetNotiConst(NotiConst.NOTI_CONST_U_PUSH_TOKEN_RECEIVED, deviceToken));
			}

			@Override
			public void onFailure(String s, String s1) {
				Log.e("App", "push register failure " + s + "__" + s1);
			}
		});
		mPushAgent.setMessageHandler(new UmengMessageHandler() {

			@Override
			public void dealWithCustomMessage(Context context, UMessage msg) {
				// Only msg.custom is forwarded; the message's other fields are not passed on.
				Util.SendUnityMessage(NotiConst.GetNotiConst(NotiConst.NOTI_CONST_U_PUSH_MESSAGE_RECEIVED, msg.custom));
			}
		});
		mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {

			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				Util.SendUnityMessage(NotiConst.GetNotiConst(NotiConst.NOTI_CONST_U_PUSH_MESSAGE_ACTION, msg.custom));
			}
		});
	}
}
