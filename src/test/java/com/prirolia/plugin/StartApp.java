/*
 * Prints a walk-through of one launch rather than asserting anything. It first prints the Unity
 * messages logged while Robolectric created the application. Then, with the log echoed to standard
 * output, it shows the launch of MainActivity, two screen broadcasts, the device bridges, push
 * registration, and one server message and one click.
 */
package com.prirolia.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.prirolia.plugin.u_push.UPushHandler;
import com.prirolia.plugin.utility.UnityBaseReceiveUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start (README): launches the app as Android does, then plays Unity's and the push server's part once. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		// This runs before the log goes to standard output, so only messages from application
		// start are printed here.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("I/Unity: " + item.msg + " (sent by App.onCreate)");
		}
		// From here on, each log line is printed as it is written, which keeps the Unity messages
		// in order with the printlns.
		ShadowLog.stream = System.out;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("MainActivity resumed, not finishing: " + !activity.isFinishing() + " (" + activity.getLocalClassName() + ")");
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		// Delivers the two broadcasts, whose Unity messages are printed through the log stream.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("getDeviceModel: " + UnityBaseReceiveUtil.getDeviceModel());
		System.out.println("getSystemVersion: " + UnityBaseReceiveUtil.getSystemVersion());
		System.out.println("getResolution: " + UnityBaseReceiveUtil.getResolution());
		System.out.println("getContextCountry: " + UnityBaseReceiveUtil.getContextCountry());
		System.out.println("getAvailMemory: " + UnityBaseReceiveUtil.getAvailMemory());
		System.out.println("getBatteryLevel: " + UnityBaseReceiveUtil.getBatteryLevel());
		// Quoted so that an empty token is visible.
		System.out.println("getUPushToken before Init: '" + UnityBaseReceiveUtil.getUPushToken() + "'");
		UPushHandler.instance().Init(activity);
		System.out.println("getUPushToken: " + UnityBaseReceiveUtil.getUPushToken());
		System.out.println("the push server hands a custom message and a click to the registered handlers:");
		PushAgent agent = PushAgent.getInstance(activity);
		agent.getMessageHandler().dealWithCustomMessage(activity, new UMessage("gift"));
		agent.getNotificationClickHandler().dealWithCustomAction(activity, new UMessage("open"));
		System.out.println("getActionData: '" + UnityBaseReceiveUtil.getActionData() + "'");
	}
}
