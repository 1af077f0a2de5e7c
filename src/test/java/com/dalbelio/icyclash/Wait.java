/*
 * Helpers shared by the tests. They start the GameServer on stubs/site and build the main screen
 * and the bank as the app links them. They wait by polling a condition every 20 ms while idling
 * the main looper, because downloads finish off the test thread and reach the activity only when
 * that looper runs. A wait fails after 20 seconds.
 */
package com.dalbelio.icyclash;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.dalbelio.icyclash.bank.LayoutBuyCredits;

import gameserver.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Starts the screens as the app joins them, and runs the main looper until downloads are in. */
public class Wait {
	/** The intent that the last openBank started the bank with. */
	public static Intent shop;

	public static void startServer() throws Exception {
		GameServer.start(new File("stubs/site"));
	}

	public static void until(BooleanSupplier done) throws InterruptedException {
		// The limit is 20 seconds of wall time. Once it passes, the assertion fails with "timed
		// out".
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			// Idling runs whatever the downloads have posted back to the main thread, such as
			// endLoading.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The launcher activity once its home page shows and the offer list is saved. */
	public static VikingsActivity startMain() throws Exception {
		startServer();
		// setup takes the activity through create, start and resume, so onCreate's downloads begin
		// here.
		VikingsActivity a = Robolectric.buildActivity(VikingsActivity.class).setup().get();
		File config = new File(a.getFilesDir(), "config.txt");
		// Both conditions are needed, because config.txt and the home page come from separate
		// downloads that may finish in either order.
		until(() -> config.exists() && shadowOf(a.m_webView).getLastLoadDataWithBaseURL() != null);
		return a;
	}

	/** Opens the bank from the toolbar's SHOP, after writing config (when given) as the offer list. */
	public static LayoutBuyCredits openBank(VikingsActivity a, String config) throws Exception {
		if (config != null) {
			// Overwrites the saved offer list before the bank reads it.
			try (FileOutputStream out = new FileOutputStream(new File(a.getFilesDir(), "config.txt"))) {
				out.write(config.getBytes());
			}
		}
		a.toolbarClick(Toolbar.SHOP_BUT);
		// The bank is built from the very intent VikingsActivity started. It is kept in shop so
		// that a test can feed the result back through receiveResult.
		shop = shadowOf(a).getNextStartedActivity();
		return Robolectric.buildActivity(LayoutBuyCredits.class, shop).setup().get();
	}

	/**
	 * Lets tests in other packages read the package-private m_url.
	 */
	public static String url(VikingsActivity a) {
		return a.m_url;
	}

	public static void tap(View view, float x, float y) {
		// The DOWN comes first so the view consumes it and is then given the UP that ToolbarView
		// acts on.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}
}
