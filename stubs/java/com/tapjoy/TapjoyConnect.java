// Stand-in for the Tapjoy offer-wall SDK (an ad service, not served by the registries here). It
// shows no offers and earns nothing: the points total it reports stays 0 unless a test's own call
// to awardTapPoints raises it.
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {
	static TapjoyConnect instance;
	String userId;
	int points = 0;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		if (instance == null)
			instance = new TapjoyConnect();
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setUserID(String id) {
		userId = id;
	}

	public void showOffers() {
	}

	public void awardTapPoints(int amount) {
		points += amount;
	}

	/**
	 * Calls back at once, where Tapjoy's asks its server first.
	 */
	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints("points", points);
	}
}
