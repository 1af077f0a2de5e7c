/*
 * One start through Wait.startMain checks every effect of onCreate. These are the width image
 * folder, the single toolbar view, the NotifyService start, the home address with the width as
 * res, the hidden splash, and config.txt equal byte for byte to the server's androidcost file. It
 * then opens the bank on that saved config.
 */
package com.dalbelio.icyclash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.dalbelio.icyclash.bank.DrawView;
import com.dalbelio.icyclash.notify.NotifyService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class StartTest {
	@Test
	public void startOpensTheMainScreenSavesTheOffersAndShowsTheHomePage() throws Exception {
		VikingsActivity a = Wait.startMain();
		assertTrue(new File(a.getFilesDir(), "images/320").isDirectory());
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.layout_toolbar)).getChildCount());
		assertEquals(NotifyService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
		assertEquals("http://game.example/?res=320", shadowOf(a.m_webView).getLastLoadDataWithBaseURL().historyUrl);
		assertEquals(View.GONE, a.findViewById(R.id.webbkg).getVisibility());
		assertArrayEquals(Files.readAllBytes(new File("stubs/site/server.example/androidcost").toPath()),
				Files.readAllBytes(new File(a.getFilesDir(), "config.txt").toPath()));

		DrawView bank = Wait.openBank(a, null).m_drawView;
		// Two fixed offers come ahead of the config's offers, so the config's offers start at
		// index 2. Offer 4 is another config offer.
		assertEquals("crystals_small", bank.m_payBut.elementAt(2).m_id);
		assertEquals("crystals_large", bank.m_payBut.elementAt(4).m_id);
		assertTrue(bank.m_action);
	}
}
