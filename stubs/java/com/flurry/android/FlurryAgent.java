// Stand-in for the Flurry analytics SDK, which no registry here serves: only the calls the app
// makes. Events are kept in memory instead of being sent.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FlurryAgent {
	public static final List<String> events = new ArrayList<String>();

	public static void logEvent(String event) {
		events.add(event);
	}

	/**
	 * Empty here, unlike Flurry's, which ends the session.
	 */
	public static void onEndSession(Context context) {
	}
}
