/*
 * Tests the bank's free offers. The Facebook and Twitter offers each open their page in a
 * WebPageView and reward only the first press, and those press times are kept for the next visit.
 * The Tapjoy offer credits only growth in the points total, and the other offer opens nothing.
 * press selects an offer by index with AnimateSelect, presses buy through BuyTest and returns the
 * activity that was started, or null if none was.
 */
package com.dalbelio.icyclash.bank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalbelio.icyclash.AppRunner;
import com.dalbelio.icyclash.VikingsActivity;
import com.dalbelio.icyclash.Wait;
import com.dalbelio.icyclash.WebPageView;
import com.flurry.android.FlurryAgent;
import com.tapjoy.TapjoyConnect;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeOffersTest {
	static Intent press(LayoutBuyCredits bank, int offer) {
		bank.m_drawView.AnimateSelect(offer);
		BuyTest.pressBuy(bank.m_drawView);
		return shadowOf(bank).getNextStartedActivity();
	}

	@Test
	public void facebookAndTwitterRewardTheFirstPressOnlyAndOpenTheirPage() throws Exception {
		VikingsActivity a = Wait.startMain();
		LayoutBuyCredits bank = Wait.openBank(a, null);
		DrawView v = bank.m_drawView;
		// Opening the bank may already log events, so the list is cleared first and the counts
		// below cover only the presses.
		FlurryAgent.events.clear();
		Intent page = press(bank, 5);
		assertEquals(WebPageView.class.getName(), page.getComponent().getClassName());
		assertEquals(v.m_facebookURL, page.getStringExtra(WebPageView.PAGE_URL));
		long pressed = v.m_lastFacebookPress;
		assertTrue(pressed > 0);
		press(bank, 5);
		// A second press leaves the saved press time unchanged, so the reward is not given again.
		assertEquals(pressed, v.m_lastFacebookPress);

		page = press(bank, 6);
		assertEquals(v.m_twitterURL, page.getStringExtra(WebPageView.PAGE_URL));
		assertEquals(6, v.m_payBut.size());
		assertEquals(3, v.m_currPay);
		// Two presses of offer 5 still give a single event each.
		assertEquals(1, Collections.frequency(FlurryAgent.events, "Open facebook"));
		assertEquals(1, Collections.frequency(FlurryAgent.events, "Open twitter"));

		// remembered by the next visit
		DrawView again = Wait.openBank(a, null).m_drawView;
		assertEquals(pressed, again.m_lastFacebookPress);
		assertEquals(v.m_lastTwitterPress, again.m_lastTwitterPress);
	}

	@Test
	public void tapjoyCreditsOnlyTheRiseOfItsPointsAndCircleOpensNothing() throws Exception {
		VikingsActivity a = Wait.startMain();
		LayoutBuyCredits bank = Wait.openBank(a, null);
		DrawView v = bank.m_drawView;
		FlurryAgent.events.clear();
		press(bank, 0);
		// The first press reads a total of 0, so there is no rise and nothing is credited.
		assertEquals(0, v.mTapPoints);
		// TapjoyConnect reports this raised total at the next getTapPoints.
		TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(55);
		press(bank, 0);
		assertEquals(55, v.mTapPoints);
		// A total lower than the stored 55 changes nothing; it neither lowers the count nor logs
		// an event.
		v.getUpdatePoints("points", 40);
		assertEquals(55, v.mTapPoints);
		assertEquals(Collections.singletonList("TapPoints: 55"), FlurryAgent.events);
		// the next visit starts from the saved total, so the same points are not credited again
		LayoutBuyCredits again = Wait.openBank(a, null);
		assertEquals(55, again.m_drawView.mTapPoints);
		press(again, 0);
		// The new visit starts from the stored 55, so reading 55 again is a rise of 0 and logs
		// nothing more.
		assertEquals(1, Collections.frequency(FlurryAgent.events, "TapPoints: 55"));

		// Offer 1 starts no activity and opens no dialog.
		assertNull(press(bank, 1));
		assertFalse(v.m_dlg);
	}
}
