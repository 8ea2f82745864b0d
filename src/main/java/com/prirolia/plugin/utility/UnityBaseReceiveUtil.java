/*
 * Static methods for Unity to call. They cover debug toasts, app restart, push token and
 * permission, the launch intent's "action" extra, and device details: ID, country, memory,
 * storage, model, OS version, resolution and battery. They also hold an RTL flag and open the
 * gallery crop. Many read UnityPlayer.currentActivity. Some check it for null and return early,
 * while others dereference it directly. _isDebug controls every toast, including those sent from
 * UPushHandler.
 */
package com.prirolia.plugin.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.prirolia.plugin.MainActivity;
import com.prirolia.plugin.crop.CropPhoto;
import com.prirolia.plugin.u_push.UPushHandler;

import java.io.File;
import java.util.Locale;
import java.util.Map;

public class UnityBaseReceiveUtil {

	/**
	 * False by default, so showToast does nothing until setLogEnabled(true).
	 */
	private static boolean _isDebug = false;
	/**
	 * Only stored here and returned by isRTL.
	 */
	private static boolean _isRTL = false;
	public static void setLogEnabled(boolean isLogEnabled) {
		_isDebug = isLogEnabled;
	}

	public static void receiveMessage(String data) {
		showToast(data);
	}

	//data holds key/value pairs that are passed to the restarted activity as extras.
	public static void restartApp(String data) {
		if (UnityPlayer.currentActivity == null)  {
			// This fails only when assertions are enabled. Otherwise the method just returns.
			assert false;
			return;
		}

		// The parsed pairs become string extras on the restart intent. getActionData later reads
		// the "action" extra from the launch intent.
		Map<String, String> mapPutExtra = Util.TransStringToMap(data);

		Intent mStartActivity = new Intent();
		//启动前先clear掉当前project所有activity
		mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);  
	    mStartActivity.setClass(UnityPlayer.currentActivity, MainActivity.class);
	    if(mapPutExtra != null)
	    {
	    	for (Map.Entry<String, String> entry : mapPutExtra.entrySet()) {
		      	mStartActivity.putExtra(entry.getKey(), entry.getValue());
		    }
	    }

		// The new task must be handed to the system before killProcess ends this process. Once
		// these lines run, control does not come back to the caller.
		UnityPlayer.currentActivity.startActivity(mStartActivity);
		UnityPlayer.currentActivity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}


	public static void showToast(final String data) {
		if(_isDebug) {
			if (UnityPlayer.currentActivity == null)  {
				assert false;	
				return;
			}
			// Toasts must be created on the UI thread, and Unity calls in on its own thread.
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(UnityPlayer.currentActivity.getApplicationContext(), data, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

    //下面是UMeng Push Token
	public static String getUPushToken() {
		UPushHandler pushHandler = UPushHandler.instance();
        // getToken is static and returns "" if UPushHandler.Init has not run yet.
        return pushHandler.getToken();
	}

    public static void setPermitPush(boolean isPermitPush) {
        UPushHandler pushHandler = UPushHandler.instance();
        // Takes effect only at the next UPushHandler.Init.
        pushHandler.setPermitPush(isPermitPush);
    }

    //上面是UMeng Push Token

	public static String getActionData() {
		Intent intent = UnityPlayer.currentActivity.getIntent();
		if (intent == null) {
		    return "";
		}
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
				return "";
		}
		showToast("getActionData " + bundle.toString());
		
		final String data = bundle.getString("action");
		// Returns "" when there is no intent, no extras, or no "action" string.
		return data == null ? "" : data;
	}

	public static String getContentResolver() {
		if (UnityPlayer.currentActivity == null)  {
			assert false;
			return "";
		}
		// Returns the device's ANDROID_ID from secure settings.
		return Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(),Settings.Secure.ANDROID_ID);
	}

	//获取手机国家
	public static String getContextCountry() {
		if (UnityPlayer.currentActivity == null)  {
			assert false;
			return "";
		}
		// The country comes from the default locale, not from the activity, and is "" when the
		// locale has no country.
		Locale locale = Locale.getDefault();
		return locale.getCountry();
	}

	//获取内存信息
	public static String getAvailMemory() {// 获取android当前可用运行内存大小
		ActivityManager am = (ActivityManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// availMem is in bytes. Formatter turns it into a human-readable size string for the
		// current context.
		String memory = Formatter.formatFileSize(UnityPlayer.currentActivity.getBaseContext(), mi.availMem);
		return memory;
	}

	//SD卡是否存在
	public static boolean isExistSDCard(){
		// Only the exact MEDIA_MOUNTED state counts as present.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	//SD卡总空间大小
	public static String getSDTotalSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = 0L;
		long blockCount = 0L;
		// API 19 and below use the int-returning getters, and newer versions use the long ones.
		// The product is computed as a long: for example, 4096 × 3,000,000 = 12,288,000,000 bytes,
		// which is beyond int range.
		if(isLowVersion()) {
			blockSize = stat.getBlockSize();
			blockCount = stat.getBlockCount();
		} else {
			blockSize = stat.getBlockSizeLong();
			blockCount = stat.getBlockCountLong();
		}

		return Formatter.formatFileSize(UnityPlayer.currentActivity.getBaseContext(), blockSize * blockCount);
	}

	//SD卡可用空间
	public static String getSDAvailableSize() {
		long availableSize = getSDAvailableSizeLong();
		// Formats the same raw byte count that getSDAvailableSizeLong returns.
		return Formatter.formatFileSize(UnityPlayer.currentActivity.getBaseContext(), availableSize);
	}

	//SD卡可用空间
	public static long getSDAvailableSizeLong() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = 0L;
		long availableBlocks = 0L;
		if(isLowVersion()) {
			blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();
		} else {
			blockSize = stat.getBlockSizeLong();
			availableBlocks = stat.getAvailableBlocksLong();
		}
		// Free blocks counted by getAvailableBlocks times the block size gives bytes. For example,
		// 4096 × 250,000 = 1,024,000,000.
		return blockSize * availableBlocks;
	}

	//手机型号
	public static String getDeviceModel() {
		// Brand and model are joined with no separator.
		return android.os.Build.BRAND + android.os.Build.MODEL;
	}

	public static String getSystemVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	//分辨率
	public static String getResolution() {
		WindowManager wm = (WindowManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);

		int width = point.x;
		int height = point.y;
		// Formatted as width*height, for example "1080*1920".
		return width + "*" + height;
	}

	public static int getBatteryLevel() {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// With a null receiver, this returns the last sticky battery broadcast without registering
		// anything.
		Intent batteryStatus = UnityPlayer.currentActivity.registerReceiver(null, ifilter);
		if (batteryStatus == null) {
			return 0;
		} else {
			int rawlevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

            if (rawlevel >= 0 && scale > 0){
                // Integer division rounds down. For example, level 1 with scale 3 gives 33, and
                // level 45 with scale 100 gives 45. A zero scale falls through to 0.
                return (rawlevel * 100) / scale;
            }
		}
		return 0;
	}

	public static boolean isLowVersion() {
		// KITKAT is API 19, so this is true for API 19 and every earlier version.
		return android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT;
	}

	public static void setRTL(boolean value) {
		_isRTL = value;
	}

	public static boolean isRTL() {
		return _isRTL;
	}

	public static void openGallery() {
		// Returns at once. The cropped image reaches Unity later through CropPhoto's callback.
		CropPhoto.instance().openGallery();
	}
}
