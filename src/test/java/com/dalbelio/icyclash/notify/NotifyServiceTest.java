/*
 * Checks NotifyService's lifecycle. Creating the service starts a NotyfyThread, and a second
 * onCreate keeps the same thread. onBind returns a LocalBinder that leads back to the service, and
 * destroy clears the thread's m_run flag.
 */
package com.dalbelio.icyclash.notify;

import static org.junit.Assert.*;

import android.content.Intent;

import com.dalbelio.icyclash.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

@RunWith(AppRunner.class)
public class NotifyServiceTest {
	@Test
	public void startsItsThreadOnceHandsOutItsBinderAndStopsTheThread() throws Exception {
		ServiceController<NotifyService> controller = Robolectric.buildService(NotifyService.class).create();
		NotifyService service = controller.get();
		NotyfyThread thread = service.m_notifyThread;
		assertTrue(thread.isAlive());
		// A repeated onCreate must not start another thread, so the field still holds the first
		// one.
		service.onCreate();
		assertSame(thread, service.m_notifyThread);

		assertSame(service, ((NotifyService.LocalBinder) service.onBind(new Intent())).getService());

		// stopped while it sleeps, it ends when the sleep is cut short
		while (thread.getState() != Thread.State.TIMED_WAITING)
			Thread.sleep(10);
		controller.destroy();
		assertFalse(thread.m_run);
		// destroy only clears the flag, so the interrupt is what ends the sleep and lets the
		// thread see m_run and finish.
		thread.interrupt();
		thread.join(5000);
		assertFalse(thread.isAlive());
	}
}
