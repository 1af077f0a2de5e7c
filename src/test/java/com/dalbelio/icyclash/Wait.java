package com.dalbelio.icyclash;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import gameserver.GameServer;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Runs the main looper until the app's background downloads bring what a test waits for. */
public class Wait {
	static void startServer() throws Exception {
		GameServer.start(new File("stubs/site"));
	}

	static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
