// Stand-in for the push service's common SDK (com.umeng.commonsdk): init only records and logs
// the settings it is given.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMU3DCommonSDK {
	public static String appKey;
	public static String channel;

	public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
		UMU3DCommonSDK.appKey = appKey;
		UMU3DCommonSDK.channel = channel;
		Log.i("UMU3DCommonSDK", "init appKey=" + appKey + " channel=" + channel + " deviceType=" + deviceType);
	}
}
