// Stand-in for the ad-attribution SDK's deep-link callback type, kept under the SDK's own
// (obfuscated) names because AppsFlyerLib$3 implements it: data received, or an error text.
package u2c9;

import java.util.Map;

public interface u2ca {
	void ˎ(Map<String, String> map);

	void ˎ(String error);
}
