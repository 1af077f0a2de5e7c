/*
 * Tests the bank screen's paid-purchase flow under Robolectric: pressing buy, the store's refusal,
 * a user's cancel, the wait dialog's layout on a wide screen, restoring transactions only once,
 * the unsupported-billing dialog, and a purchase notice that is saved and then verified by the
 * game server. Every test opens the bank through Wait with BankTest.config. Store answers come in
 * one of two ways. Either the test idles the main looper, which delivers what BillingService
 * posted on the observer's Handler, or it calls a fresh DalbeLioPurchaseObserver's callbacks
 * directly. Verification goes to GameServer, which keeps the Cookie header it received and answers
 * true only for data passed to markPaid.
 */
package com.dalbelio.icyclash.bank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;

import com.dalbelio.icyclash.AppRunner;
import com.dalbelio.icyclash.R;
import com.dalbelio.icyclash.Wait;
import com.dalbelio.icyclash.billing.BillingService.RequestPurchase;
import com.dalbelio.icyclash.billing.Consts.PurchaseState;
import com.dalbelio.icyclash.billing.Consts.ResponseCode;
import com.dalbelio.icyclash.billing.DalbeLioPurchaseObserver;
import com.flurry.android.FlurryAgent;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode gives real bitmaps and text measurement, which the wide-screen layout test
 * relies on.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuyTest {
	static LayoutBuyCredits bank() throws Exception {
		// BankTest.config gets a time one hour ahead in Unix seconds, for example 1,000,000 now
		// gives 1,003,600.
		return Wait.openBank(Wait.startMain(), BankTest.config(System.currentTimeMillis() / 1000 + 3600));
	}

	/** An observer of the store's answers, as DalbeLioBilling joins it to the bank. */
	static DalbeLioPurchaseObserver observer(LayoutBuyCredits bank) {
		// Each call makes a new observer on the main looper's Handler, so tests can feed it store
		// answers directly instead of waiting for BillingService.
		return new DalbeLioPurchaseObserver(bank, bank.getBillingService(), new Handler(Looper.getMainLooper()));
	}

	/** Draws once, so that the buy button is laid out, then presses it. */
	static void pressBuy(DrawView v) {
		BankTest.drawnText(v);
		// The point is fixed in view pixels, so it hits the buy button only at the default screen
		// size that the callers use.
		Wait.tap(v, 230, 389);
	}

	@Test
	public void buyShowsTheWaitDialogAndTheStoresRefusalShowsPurchaseFailed() throws Exception {
		LayoutBuyCredits bank = bank();
		DrawView v = bank.m_drawView;
		pressBuy(v);
		// Only the press has taken effect here: BillingService has posted its answer but not
		// delivered it, so the dialog still shows its wait state.
		assertTrue(v.m_dlg && v.m_showWait);
		assertEquals("Wait...", v.m_dlgMsg);
		// The logged event carries the product id of the offer being bought.
		assertTrue(FlurryAgent.events.contains("BuyCreditsBtn: gold_pack"));
		// Idling the looper delivers BillingService's RESULT_ERROR, which swaps the wait message
		// for the failure message and hides the spinner.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Purchase failed", v.m_dlgMsg);
		assertFalse(v.m_showWait);

		pressBuy(v);
		// The looper is not idled, so BillingService's answer to this second press stays queued
		// and only the cancel is seen; a cancel closes the dialog instead of showing a failure.
		observer(bank).onRequestPurchaseResponse(new RequestPurchase("gold_pack", ""), ResponseCode.RESULT_USER_CANCELED);
		assertFalse(v.m_dlg);
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void onAWideScreenTheWaitDialogFitsAndItsMessageSitsInItsMiddle() throws Exception {
		final DrawView v = bank().m_drawView;
		v.showDlg("Wait...", true);
		// the left and right of what is drawn over the dimmed screen, and the message's centre
		final float[] frame = { Float.MAX_VALUE, 0, 0 };
		// Bitmaps drawn before the first drawRect are the screen behind the dialog, so only those
		// drawn after the dimming rectangle count toward the frame.
		final boolean[] dimmed = { false };
		v.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				dimmed[0] = true;
			}

			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				if (dimmed[0]) {
					frame[0] = Math.min(frame[0], left);
					frame[1] = Math.max(frame[1], left + bitmap.getWidth());
				}
			}

			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (text.equals("Wait..."))
					frame[2] = x + v.m_font.stringWidth(text) / 2f;
			}
		});
		assertEquals(480, v.getWidth());
		// The dialog's leftmost and rightmost bitmaps must lie within the 480-pixel view.
		assertTrue(frame[0] + " to " + frame[1], frame[0] >= 0 && frame[1] <= 480);
		// The text centre may be off the frame's midpoint by 2 pixels at most; for a frame from 40
		// to 440 it must fall between 238 and 242.
		assertEquals((frame[0] + frame[1]) / 2, frame[2], 2);
	}

	@Test
	public void supportedBillingRestoresTransactionsOnlyOnce() throws Exception {
		LayoutBuyCredits bank = bank();
		// Opening the bank made the first restore, which leaves db_initialized set in the
		// activity's private preferences.
		assertTrue(bank.getPreferences(Context.MODE_PRIVATE).getBoolean("db_initialized", false));
		assertEquals(bank.getString(R.string.restoring_transactions), ShadowToast.getTextOfLatestToast());
		// A second visit finds the flag and does not restore again, so the toast count stays at 1.
		Wait.openBank(Wait.startMain(), null);
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void unsupportedBillingShowsItsDialogWhoseLearnMoreOpensLocalHelp() throws Exception {
		LayoutBuyCredits bank = bank();
		// BillingService always reports billing as supported, so the refusal is fed to the
		// observer directly.
		observer(bank).onBillingSupported(false);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(bank.getString(R.string.billing_not_supported_title), dialog.getTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The click's work is posted, so the looper is idled before the test looks for the started
		// activity.
		shadowOf(Looper.getMainLooper()).idle();
		Intent help = shadowOf(bank).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("https://store.example/help/billing?hl=en&gl=us", help.getDataString());
	}

	@Test
	public void purchaseIsSavedAndVerifiedWithTheSessionCookie() throws Exception {
		LayoutBuyCredits bank = bank();
		DrawView v = bank.m_drawView;
		// The session cookie is set for the game host before the notice arrives, so the
		// verification request can carry it.
		CookieManager.getInstance().setCookie("http://game.example/", "sid=abc123");
		// The product id is saved under inapp1 in the default preferences right away, before the
		// server's answer comes back.
		observer(bank).onPurchaseStateChange("order-1", "sig-1", PurchaseState.PURCHASED, "gold_pack", 1, 0, "");
		assertEquals("gold_pack", PreferenceManager.getDefaultSharedPreferences(bank).getString("inapp1", null));
		// Verification runs in the background, so the test polls until its result opens a dialog.
		Wait.until(() -> v.m_dlg);
		// order-1 was never marked paid, so GameServer answered false and the refusal message is
		// shown.
		assertEquals("No fucking crystals!", v.m_dlgMsg);
		assertTrue(GameServer.lastCookie, GameServer.lastCookie.contains("sid=") && GameServer.lastCookie.contains("abc123"));

		// Hiding the first dialog lets the next poll wait for the new result instead of seeing the
		// old dialog.
		v.HideDlg();
		// GameServer compares markPaid's value with the data the app sends, and here that is the
		// order id passed to onPurchaseStateChange.
		GameServer.markPaid("order-2");
		observer(bank).onPurchaseStateChange("order-2", "sig-2", PurchaseState.PURCHASED, "gold_pack", 1, 0, "");
		Wait.until(() -> v.m_dlg);
		assertEquals("add 130 crystals", v.m_dlgMsg);
	}
}
