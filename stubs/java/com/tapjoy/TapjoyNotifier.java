// Stand-in for the Tapjoy SDK's points callback (the SDK is not served by the registries here).
package com.tapjoy;

public interface TapjoyNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
