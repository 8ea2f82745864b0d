/*
 * Tests deep-link attribution: attribution already stored as JSON in the library's shared
 * preferences is merged with the link's query parameters, saved back and passed to the registered
 * conversion listener. A link without parameters is reported to the listener as a failure. The
 * listener records each map or error string it receives, so the tests can check what arrived and
 * in what order.
 */
package com.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AttributionTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<Object> received = new ArrayList<Object>();
	private final AppsFlyerConversionListener listener = new AppsFlyerConversionListener() {
		public void onAppOpenAttribution(Map<String, String> attribution) {
			received.add(attribution);
		}

		public void onAttributionFailure(String error) {
			received.add(error);
		}
	};

	private String saved() {
		return context.getSharedPreferences(AppsFlyerLib.PREFS, 0).getString("deeplinkAttribution", null);
	}

	@Test
	public void deepLinkDataIsMergedSavedAndHandedToTheListener() throws Exception {
		AppsFlyerLib.getInstance().registerConversionListener(context, listener);
		// Stores an older campaign and a media value under deeplinkAttribution, the key saved()
		// reads back.
		AppsFlyerLib.ˋ(context, "deeplinkAttribution", "{\"campaign\":\"old\",\"media\":\"tv\"}");
		AppsFlyerLib.getInstance().performOnAppAttribution(context, Uri.parse("app://open?campaign=new"));
		Map<?, ?> data = (Map<?, ?>) received.get(0);
		// The link's campaign replaces the stored one while media survives; the merged campaign is
		// also what gets saved.
		assertEquals("new", data.get("campaign"));
		assertEquals("tv", data.get("media"));
		assertEquals(new org.json.JSONObject(saved()).getString("campaign"), "new");
	}

	@Test
	public void failureIsSavedAndReportedOnlyWithAListener() throws Exception {
		// With no listener registered, the failure is neither reported nor saved.
		AppsFlyerLib.getInstance().registerConversionListener(context, null);
		AppsFlyerLib.getInstance().performOnAppAttribution(context, Uri.parse("app://open"));
		assertNull(saved());
		AppsFlyerLib.getInstance().registerConversionListener(context, listener);
		AppsFlyerLib.getInstance().performOnAppAttribution(context, Uri.parse("app://open"));
		// Only the error string arrives, naming the link, and the saved JSON keeps the link under
		// "link".
		assertEquals(List.of("no attribution data in app://open"), received);
		assertEquals("app://open", new org.json.JSONObject(saved()).getString("link"));
	}
}
