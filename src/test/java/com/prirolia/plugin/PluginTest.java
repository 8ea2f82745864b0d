/*
 * Robolectric tests that launch MainActivity and check, mostly through the log, what reaches the
 * Unity side. UnityPlayer.UnitySendMessage writes each message as an INFO line tagged Unity in the
 * form gameObject.method(message), and unityMessages() reads those lines back as a list. Before
 * each test, launch() builds and resumes a fresh activity, keeps what was sent during start-up in
 * startMessages, and then clears the log, so each test sees only its own messages. The tests drive
 * the activity through broadcasts, layout passes, lifecycle calls and the static bridges, which
 * are called without being given the activity.
 */
package com.prirolia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.prirolia.plugin.clipboardTools.ClipboardTools;
import com.prirolia.plugin.shareToAppTools.ShareToApp;
import com.prirolia.plugin.u_push.UPushHandler;
import com.prirolia.plugin.utility.AppConfig;
import com.prirolia.plugin.utility.UnityBaseReceiveUtil;
import com.prirolia.plugin.utility.Util;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;
import com.umeng.commonsdk.UMU3DCommonSDK;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
	private MainActivity activity;
	private List<String> startMessages;
	/**
	 * Each value the recorder callback receives, appended in call order; the permission test
	 * compares the whole list at the end.
	 */
	private final List<Integer> results = new ArrayList<Integer>();
	private final IGrantPermissionResult recorder = new IGrantPermissionResult() {
		public void RequestPermissionResult(int success) {
			results.add(success);
		}
	};

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Saved before the log is cleared, because messages sent during start-up, such as the push
		// token, would otherwise be lost.
		startMessages = unityMessages();
		ShadowLog.clear();
	}

	static List<String> unityMessages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			// Only INFO entries are kept, so lines logged at other levels under the same tag never
			// enter the comparisons.
			if (item.type == android.util.Log.INFO) {
				messages.add(item.msg);
			}
		}
		return messages;
	}

	private void idle() {
		// Broadcasts are delivered on the main looper, so a test must idle it before checking for
		// the messages they cause.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startForwardsScreenBroadcastsAndReadsPushMetaData() {
		// Shows that start-up has already called UMU3DCommonSDK.init, which records the channel it
		// was given.
		assertEquals("default", UMU3DCommonSDK.channel);
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertEquals(List.of("PluginTrackerCallbacks.OnReceiveMessage(NotiConstIntentAction=SCREEN_OFF)",
				"PluginTrackerCallbacks.OnReceiveMessage(NotiConstIntentAction=USER_PRESENT)"), unityMessages());
	}

	@Test
	public void keyboardOpenAndCloseAreSentWithItsHeight() {
		View decor = activity.getWindow().getDecorView();
		int height = decor.getRootView().getHeight();
		ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
		// A drop of one tenth, e.g. 1000 to 900, is expected to send nothing, as the assertion
		// after the restore checks.
		display.setHeight(height * 9 / 10);
		decor.getViewTreeObserver().dispatchOnGlobalLayout();
		display.setHeight(height);
		decor.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(List.of(), unityMessages());
		// Halving the display, e.g. 800 to 400, is expected to send an open message carrying 400
		// and then, once restored, a close message carrying 0.
		display.setHeight(height / 2);
		decor.getViewTreeObserver().dispatchOnGlobalLayout();
		display.setHeight(height);
		decor.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(List.of("PluginTrackerCallbacks.OnReceiveMessage(NotiConstKeyBoradOpen=" + height / 2 + ")",
				"PluginTrackerCallbacks.OnReceiveMessage(NotiConstKeyBoradClose=0)"), unityMessages());
	}

	@Test
	public void crashIsLoggedToFileThenHandedOn() throws Exception {
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		// Installed before the new activity is created, so the handler it sets up has this one to
		// hand the crash on to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		Robolectric.buildActivity(MainActivity.class).create();
		RuntimeException crash = new RuntimeException("boom");
		// Calls whatever handler is now installed, that is, the one set up during create.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, handedOn.get(0));
		File[] logs = new File(activity.getFilesDir(), AppConfig.APP_NAME).listFiles();
		String log = new String(java.nio.file.Files.readAllBytes(logs[logs.length - 1].toPath()));
		// The log file in the APP_NAME folder must hold both the exception text and the device
		// details.
		assertTrue(log, log.contains("RuntimeException: boom") && log.contains("device: "));
	}

	/**
	 * Asks again on a new activity and answers with the given results. It then sends a second
	 * answer with the same request code, which is expected to add nothing, since each call of ask
	 * must add exactly one value to results.
	 */
	private void ask(int[] grantResults) {
		MainActivity fresh = Robolectric.buildActivity(MainActivity.class).setup().get();
		fresh.GrantPermission(android.Manifest.permission.RECORD_AUDIO, true, recorder);
		assertEquals(1, shadowOf(fresh).getLastRequestedPermission().requestCode);
		fresh.onRequestPermissionsResult(1, new String[grantResults.length], grantResults);
		fresh.onRequestPermissionsResult(1, new String[1], new int[1]);
	}

	@Test
	public void permissionGrantedDeniedCancelledAndNotAskedAgain() {
		String perm = android.Manifest.permission.RECORD_AUDIO;
		activity.GrantPermission(perm, false, recorder);
		ask(new int[] { 0 });
		ask(new int[] { -1 });
		// An empty result array is how a cancelled request arrives, and it is expected to count as
		// denied.
		ask(new int[0]);
		shadowOf(activity.getApplication()).grantPermissions(perm);
		activity.GrantPermission(perm, false, recorder);
		// Traced: -1 from the first call, made while not granted and without asking; then 0, -1
		// and -1 from the three asks; then 0 once the permission is granted.
		assertEquals(List.of(-1, 0, -1, -1, 0), results);
	}

	@Test
	public void pushIntentIsKeptAndResultsReachCrop() {
		Intent push = new Intent().putExtra("from", "sender").putExtra("message_id", "m1");
		activity.onNewIntent(push);
		assertSame(push, activity.getIntent());
		// An intent that has only google.message_id is not kept, so the earlier push intent stays.
		activity.onNewIntent(new Intent().putExtra("google.message_id", "m2"));
		assertSame(push, activity.getIntent());
		// A cancelled crop is expected to send OnTakeTexture(0) and a crop error -1, while a
		// UniWebView result sends nothing.
		activity.onActivityResult(Crop.REQUEST_CROP, Activity.RESULT_CANCELED, null);
		activity.onActivityResult(Crop.REQUEST_CROP, Crop.RESULT_ERROR, null);
		activity.onActivityResult(AppConfig.UNIWEBVIEW_REQUESTCODE, Activity.RESULT_OK, null);
		assertEquals(List.of("PluginTrackerCallbacks.OnTakeTexture(0)", "PluginTrackerCallbacks.OnTakeTexture(-1)"),
				unityMessages());
	}

	@Test
	public void galleryPickIsCroppedOnTheCropScreenAndSentAsBase64Png() throws Exception {
		UnityBaseReceiveUtil.openGallery();
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Crop.REQUEST_PICK, shadow.getNextStartedActivityForResult().requestCode);
		File picked = new File(activity.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picked);
		// The image is 60x40, so a square crop result shows the crop screen was asked for an equal
		// aspect.
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		activity.onActivityResult(Crop.REQUEST_PICK, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		CropImageActivity screen = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		// The crop screen loads the image in the background, so this polls up to 400 times at 20
		// ms each, about 8 seconds, pressing done until the screen finishes.
		for (int i = 0; i < 400 && !screen.isFinishing(); i++) {
			Thread.sleep(20);
			idle();
			screen.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
		}
		ShadowActivity cropped = shadowOf(screen);
		activity.onActivityResult(Crop.REQUEST_CROP, cropped.getResultCode(), cropped.getResultIntent());
		String sent = unityMessages().get(0);
		// iVBOR is how the Base64 text of a PNG file begins.
		assertTrue(sent, sent.startsWith("PluginTrackerCallbacks.OnTakeTexture(iVBOR"));
		Bitmap square = BitmapFactory.decodeFile(new File(activity.getCacheDir(), "cropped").getPath());
		assertEquals(square.getWidth(), square.getHeight());
	}

	@Test
	public void clipboardReadsNullBeforeCopyThenTheCopiedText() throws Exception {
		ClipboardTools.clipboard = null;
		ClipboardTools tools = new ClipboardTools();
		// With no clipboard yet, the read returns the text null, not a null reference.
		assertEquals("null", tools.getTextFromClipboard());
		tools.copyTextToClipboard(activity, "hello");
		// A new instance sees the copied text, because the clipboard is held in the static field.
		assertEquals("hello", new ClipboardTools().getTextFromClipboard());
	}

	@Test
	public void whatsAppShareNeedsTheAppAndBothExtras() {
		assertFalse(ShareToApp.sendWhatsApp("EXTRA_TEXT=hi&EXTRA_SUBJECT=s"));
		PackageInfo info = new PackageInfo();
		info.packageName = "com.whatsapp";
		shadowOf(activity.getPackageManager()).installPackage(info);
		assertTrue(ShareToApp.isAppInstalled("com.whatsapp"));
		// Only the first = of a pair splits the key from the value, so the text keeps hi=there.
		assertTrue(ShareToApp.sendWhatsApp("EXTRA_TEXT=hi=there&EXTRA_SUBJECT=s"));
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.whatsapp", sent.getPackage());
		assertEquals("hi=there", sent.getStringExtra(Intent.EXTRA_TEXT));
		ShareToApp.sendWhatsApp("EXTRA_TEXT=hi");
		// Without EXTRA_SUBJECT an activity is still started, but it carries no text.
		assertNull(shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void pushTokenSentAtStartIsTheRegistrationIdAndMessagesReachUnity() {
		// Clearing the static agent makes the token read as empty before Init.
		ReflectionHelpers.setStaticField(UPushHandler.class, "mPushAgent", null);
		assertEquals("", UnityBaseReceiveUtil.getUPushToken());
		UnityBaseReceiveUtil.setPermitPush(true);
		UPushHandler.instance().Init(activity);
		String token = UnityBaseReceiveUtil.getUPushToken();
		// PushAgent keeps one instance and one registration id, so the token read after Init
		// matches the one sent at start-up.
		assertTrue(startMessages.contains("PluginTrackerCallbacks.OnReceiveMessage(NotiConstUPushTokenReceived=" + token + ")"));
		PushAgent agent = PushAgent.getInstance(activity);
		agent.getMessageHandler().dealWithCustomMessage(activity, new UMessage("gift"));
		agent.getNotificationClickHandler().dealWithCustomAction(activity, new UMessage("open"));
		assertEquals(List.of("PluginTrackerCallbacks.OnReceiveMessage(NotiConstUPushMessageReceived=gift)",
				"PluginTrackerCallbacks.OnReceiveMessage(NotiConstUPushMessageAction=open)"), unityMessages());
	}

	@Test
	public void bridgesAnswerFromTheDevice() {
		assertEquals("", UnityBaseReceiveUtil.getActionData());
		activity.setIntent(new Intent().putExtra("action", "open"));
		assertEquals("open", UnityBaseReceiveUtil.getActionData());
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 150).putExtra(BatteryManager.EXTRA_SCALE, 200));
		// A level of 150 on a scale of 200 gives 75 percent.
		assertEquals(75, UnityBaseReceiveUtil.getBatteryLevel());
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 250000);
		// The StatFs shadow reports 4096-byte blocks, so 250000 available blocks give
		// 1,024,000,000 bytes.
		assertEquals(4096L * 250000, UnityBaseReceiveUtil.getSDAvailableSizeLong());
		// The total is 4096 × 1000000 = 4,096,000,000 bytes, shown as 4.10 GB, so sizes are
		// expected in units of 1000 with two decimals.
		assertEquals("4.10 GB", UnityBaseReceiveUtil.getSDTotalSize());
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mi.availMem = 2000000;
		shadowOf((ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE)).setMemoryInfo(mi);
		// 2,000,000 bytes show as 2.00 MB, again in units of 1000.
		assertEquals("2.00 MB", UnityBaseReceiveUtil.getAvailMemory());
		String[] size = UnityBaseReceiveUtil.getResolution().split("\\*");
		assertTrue(Integer.parseInt(size[0]) > 0 && Integer.parseInt(size[1]) > 0);
		assertEquals("US", UnityBaseReceiveUtil.getContextCountry());
		assertEquals(null, UnityBaseReceiveUtil.getContentResolver());
		UnityBaseReceiveUtil.setRTL(true);
		assertTrue(UnityBaseReceiveUtil.isRTL());
		// A null string is expected to give the same map as an empty one.
		assertEquals(Util.TransStringToMap(""), Util.TransStringToMap(null));
	}
}
