/*
 * Static entry point for the library. init stores the key, and addCustomPlatform registers share
 * targets that OfflinePreviewPage later turns into one button each. The show methods open the
 * pages with the app context from MobSDK.getContext(). showOfflinePreview looks the record up by
 * id and opens nothing when none is saved.
 */
package cn.milalia;

import android.graphics.Bitmap;

import cn.milalia.core.biz.CustomPlatform;
import cn.milalia.core.biz.VideoInfoBase;
import cn.milalia.core.gui.LocalVideosPage;
import cn.milalia.core.gui.OfflinePreviewPage;

import com.mob.MobSDK;

import java.util.LinkedHashMap;

/** The recorder library's entry: its key, the game's custom platforms and its pages. */
public class MilaLia {
	private static String appKey;
	/**
	 * A LinkedHashMap keeps buttons in registration order, and adding a name again replaces its
	 * platform but keeps the name's first position.
	 */
	private static final LinkedHashMap<String, CustomPlatform> customPlatforms = new LinkedHashMap<String, CustomPlatform>();

	public static void init(String key) {
		appKey = key;
	}

	public static void addCustomPlatform(String name, CustomPlatform platform) {
		customPlatforms.put(name, platform);
	}

	/** The custom platforms by name, in the order they were added. */
	public static LinkedHashMap<String, CustomPlatform> getCustomPlatforms() {
		// The live map is returned, so a caller's changes show up on pages built after them.
		return customPlatforms;
	}

	public static void showLocalVideos(Bitmap customBackground, Runnable runnable) {
		new LocalVideosPage(customBackground, runnable).show(MobSDK.getContext(), null);
	}

	public static void showOfflinePreview(String id, Bitmap customBackground) {
		showOfflinePreview(id, customBackground, null);
	}

	public static void showOfflinePreview(String id, Bitmap customBackground, Runnable runnable) {
		// Reloads the record from storage, so the page gets a fresh copy rather than any object
		// the caller holds.
		VideoInfoBase video = VideoInfoBase.get(id);
		if (video != null) {
			new OfflinePreviewPage(video, customBackground, runnable).show(MobSDK.getContext(), null);
		}
	}
}
