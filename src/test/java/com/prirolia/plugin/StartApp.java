package com.prirolia.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.prirolia.plugin.u_push.UPushHandler;
import com.prirolia.plugin.utility.UnityBaseReceiveUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start (README): launches the app as Android does, then plays Unity's part once. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		ShadowLog.stream = System.out;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("MainActivity resumed, not finishing: " + !activity.isFinishing() + " (" + activity.getLocalClassName() + ")");
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("getDeviceModel: " + UnityBaseReceiveUtil.getDeviceModel());
		System.out.println("getSystemVersion: " + UnityBaseReceiveUtil.getSystemVersion());
		System.out.println("getResolution: " + UnityBaseReceiveUtil.getResolution());
		System.out.println("getContextCountry: " + UnityBaseReceiveUtil.getContextCountry());
		System.out.println("getAvailMemory: " + UnityBaseReceiveUtil.getAvailMemory());
		System.out.println("getBatteryLevel: " + UnityBaseReceiveUtil.getBatteryLevel());
		System.out.println("getUPushToken before Init: '" + UnityBaseReceiveUtil.getUPushToken() + "'");
		UPushHandler.instance().Init(activity);
		System.out.println("getUPushToken: " + UnityBaseReceiveUtil.getUPushToken());
		System.out.println("getActionData: '" + UnityBaseReceiveUtil.getActionData() + "'");
	}
}
