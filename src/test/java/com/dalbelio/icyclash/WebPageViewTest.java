/*
 * Checks WebPageView started with an address under PAGE_URL that has no scheme. The view loads it
 * with http added and loads tapped links in its own web view instead of starting another activity.
 * On the back key it goes back only while there is history to go back through.
 */
package com.dalbelio.icyclash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

@RunWith(AppRunner.class)
public class WebPageViewTest {
	@Test
	public void opensTheAddressKeepsLinksInsideAndBackWalksHistory() {
		Intent intent = new Intent().putExtra(WebPageView.PAGE_URL, "www.example.org/page");
		WebPageView page = Robolectric.buildActivity(WebPageView.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.gameWebView);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("http://www.example.org/page", shadow.getLastLoadedUrl());

		// Returning true means the client loaded the link itself. getLastLoadedUrl shows that it
		// did.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.org/next"));
		assertEquals("https://www.example.org/next", shadow.getLastLoadedUrl());
		assertNull(shadowOf(page).getNextStartedActivity());

		// the web view's own history, which Robolectric's WebView leaves to the test
		shadow.pushEntryToHistory("http://www.example.org/page");
		shadow.pushEntryToHistory("https://www.example.org/next");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadow.getGoBackInvocations());
		// After the first goBack only one entry is left, so the second press calls goBack no more.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadow.getGoBackInvocations());
	}
}
