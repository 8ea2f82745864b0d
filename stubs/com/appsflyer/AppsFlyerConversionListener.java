// Stand-in for the ad-attribution SDK's conversion listener: what a deep link resolved to, or why
// it could not be.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
	void onAppOpenAttribution(Map<String, String> attribution);

	void onAttributionFailure(String error);
}
