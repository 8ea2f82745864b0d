/*
 * Unity host activity that also routes platform events into Unity. It forwards screen-off and
 * unlock broadcasts, initialises Umeng from manifest meta-data, passes push intents to Firebase's
 * MessageForwardingService, and relays lifecycle, configuration and activity results to
 * UniwebviewHandler and CropPhoto. GrantPermission and onRequestPermissionsResult work as a pair:
 * a request stores its IGrantPermissionResult under a new request code, and the result callback
 * looks it up, reports 0 or -1 and removes it.
 */
package com.prirolia.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.webkit.CookieSyncManager;

import com.google.firebase.messaging.MessageForwardingService;
import com.umeng.commonsdk.UMU3DCommonSDK;
import com.unity3d.player.UnityPlayerActivity;
import com.prirolia.plugin.crop.CropPhoto;
import com.prirolia.plugin.uniwebview.UniwebviewHandler;
import com.prirolia.plugin.utility.CrashHandler;
import com.prirolia.plugin.utility.NotiConst;
import com.prirolia.plugin.utility.SoftHideKeyBoardUtil;
import com.prirolia.plugin.utility.Util;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends UnityPlayerActivity {
	/**
	 * Pending permission callbacks, keyed by request code; each entry is removed when its result
	 * arrives.
	 */
	private Map<Integer, IGrantPermissionResult> RequestPermissionContexts = new HashMap<Integer, IGrantPermissionResult>();
	/**
	 * Incremented before use, so the first request code is 1.
	 */
	private int AutoIncreasingKey = 0;
	private BroadcastReceiver mScreenReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// A UnityPlayer left in the field is quit and cleared before super.onCreate runs.
		if (mUnityPlayer != null) {
			mUnityPlayer.quit();
			mUnityPlayer = null;
		}

		super.onCreate(savedInstanceState);

		CookieSyncManager.createInstance(UniwebviewHandler.getUnityActivity_());// 刷新Web的cookie
		// 修复丢弃键盘输入的事件
		SoftHideKeyBoardUtil.assistActivity(this);

		CrashHandler.getInstance().init(this);

		// 注册解锁屏事件广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);// monitor the phone screen to
													// change
		filter.addAction(Intent.ACTION_USER_PRESENT);// monitor the phone unlock
		// Each of the two actions becomes a "NotiConstIntentAction" message to Unity.
		mScreenReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (Intent.ACTION_USER_PRESENT.equals(action)) {
					Util.SendUnityMessage(NotiConst.GetNotiConst("NotiConstIntentAction", "USER_PRESENT"));
				} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					Util.SendUnityMessage(NotiConst.GetNotiConst("NotiConstIntentAction", "SCREEN_OFF"));
				}
			}
		};

		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(mScreenReceiver, filter);

		// 推送
		ApplicationInfo appInfo = null;
		try {
			appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (appInfo != null) {
			String umAppkey = appInfo.metaData.getString("UMENG_APPKEY");
			
			String umsecret = appInfo.metaData.getString("UMENG_MESSAGE_SECRET");
			String umChannel = appInfo.metaData.getString("UMENG_CHANNEL");

			UMU3DCommonSDK.init(this, umAppkey, umChannel, 1, umsecret);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Bundle extras = intent.getExtras();

		// The intent is forwarded only when it has "from" and a message id, taken from
		// "google.message_id" or, failing that, "message_id".
		if (extras != null) {
			String from = extras.getString("from");
			String messageId = extras.getString("google.message_id");
			if (messageId == null) {
				messageId = extras.getString("message_id");
			}

			if (from != null && messageId != null) {
				Intent service = new Intent(this, MessageForwardingService.class);
				service.setAction("com.google.android.c2dm.intent.RECEIVE");
				service.putExtras(intent);
				service.setData(intent.getData());

				// Start the service only before Android O.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
					try {
						startService(service);
					} catch (Exception e) {
					}
				}

				setIntent(intent);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		setIntent(getIntent());
	}

	@Override
	protected void onDestroy() {
		// The receiver registered in onCreate is removed before the activity is torn down.
		unregisterReceiver(mScreenReceiver);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		UniwebviewHandler.instance().onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		UniwebviewHandler.instance().onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		UniwebviewHandler.instance().onConfigurationChanged(newConfig);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super.onActivityResult runs only when UniwebviewHandler returns true; CropPhoto receives
		// every result.
		if (UniwebviewHandler.instance().onActivityResult(requestCode, resultCode, data) == true) {
			super.onActivityResult(requestCode, resultCode, data);
		}

		CropPhoto.instance().onActivityResult(requestCode, resultCode, data);
	}

	public void GrantPermission(String permission, boolean IsFirstTry, IGrantPermissionResult iContext) {
		// Before Android M, permissions are granted at install time, so success is reported at
		// once.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			if (iContext != null) {
				iContext.RequestPermissionResult(0);
			}
			return;
		}

		if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
			if (iContext != null) {
				iContext.RequestPermissionResult(0);
			}
			return;
		}

		// On a retry, when the system would not show a rationale, -1 is reported without asking
		// again.
		if (IsFirstTry == false
				&& ActivityCompat.shouldShowRequestPermissionRationale(this, permission) == false) {
			if (iContext != null) {
				iContext.RequestPermissionResult(-1);
			}

			return;
		}

		int key = ++AutoIncreasingKey;
		// A null callback is still stored; its result then only clears the entry.
		RequestPermissionContexts.put(key, iContext);

		ActivityCompat.requestPermissions(this, new String[] { permission }, key);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
		IGrantPermissionResult iContext = RequestPermissionContexts.get(requestCode);
		if (iContext != null) {
			// Only the first result is checked, since just one permission is requested; an empty
			// result array reports -1.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				iContext.RequestPermissionResult(0);
			} else {
				iContext.RequestPermissionResult(-1);
			}
		}

		// Removed even when no callback was found.
		RequestPermissionContexts.remove(requestCode);
	}
}
