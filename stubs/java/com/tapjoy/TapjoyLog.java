// Stand-in for the Tapjoy SDK's log switch (the SDK is not served by the registries here).
package com.tapjoy;

public class TapjoyLog {
	static boolean logging = false;

	public static void enableLogging(boolean enable) {
		// Only stores the flag; nothing logs.
		logging = enable;
	}
}
