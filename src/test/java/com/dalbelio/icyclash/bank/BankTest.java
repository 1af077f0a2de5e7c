/*
 * Tests the bank screen's DrawView with an offer list written as config.txt. The list is a sale
 * line with its end time in seconds, then one line per offer. Each test opens the bank through the
 * main screen. It then reads the view's fields, records the strings it draws, or drives its
 * scrolling with update, StartDrag, Drag and EndDrag.
 */
package com.dalbelio.icyclash.bank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;

import com.dalbelio.icyclash.AppRunner;
import com.dalbelio.icyclash.Text;
import com.dalbelio.icyclash.VikingsActivity;
import com.dalbelio.icyclash.Wait;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BankTest {
	/**
	 * Each offer line has an id, four numbers, a price and a description. The first offer's
	 * numbers 100, 10 and 20 are the ones whose sums the sale tests look for.
	 */
	static String config(long saleEndSeconds) {
		return "sale," + saleEndSeconds + "\n"
				+ "gold_pack,100,10,20,0.99,A handful of crystals.\n"
				+ "gold_chest,500,50,100,4.99,A chest of crystals.\n";
	}

	static DrawView bank(long saleEndSeconds) throws Exception {
		return Wait.openBank(Wait.startMain(), config(saleEndSeconds)).m_drawView;
	}

	static List<String> drawnText(DrawView v) {
		// A canvas that records every drawText call, so a test can check which strings a draw
		// produces.
		final List<String> texts = new ArrayList<String>();
		v.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	@Test
	public void offersListFreeOnesConfigOnesThenFacebookAndTwitterAndShowTheSale() throws Exception {
		// The sale ends an hour from now, counted in seconds as the config's first line holds it.
		DrawView v = bank(System.currentTimeMillis() / 1000 + 3600);
		List<String> ids = new ArrayList<String>();
		for (PayBut b : v.m_payBut)
			ids.add(b.m_id);
		// The config's two offers sit between two fixed offers before them and two after.
		assertEquals(Arrays.asList("tapjoy", "circle", "gold_pack", "gold_chest", "facebook", "twitter"), ids);
		// The first config offer, at index 2, starts selected.
		assertEquals(2, v.m_currPay);
		assertTrue(v.m_action);
		List<String> texts = drawnText(v);
		assertTrue(texts.toString(), texts.contains("Limited time offer: "));
		assertTrue(texts.contains("Discount!"));
		assertTrue(texts.contains("$0.99"));
		// the old price, and the total with the sale bonus
		assertTrue(texts.contains("100"));
		// 130 is 100 + 10 + 20 while the sale runs. After the sale, in the next test, it is 110,
		// which is 100 + 10.
		assertTrue(texts.contains("130"));
	}

	@Test
	public void saleThatEndedShowsNoTimerNorDiscount() throws Exception {
		// The sale ended a minute ago, so m_action is false and neither the timer nor the discount
		// is drawn.
		DrawView v = bank(System.currentTimeMillis() / 1000 - 60);
		assertFalse(v.m_action);
		List<String> texts = drawnText(v);
		assertTrue(texts.contains("Get the Extra Hints now!"));
		assertTrue(texts.contains("110"));
		assertFalse(texts.contains("Discount!"));
		assertFalse(texts.contains("Limited time offer: "));
	}

	@Test
	public void draggingScrollsWithMomentumAndSpringsBack() throws Exception {
		// A sale end of 0 is long past.
		DrawView v = bank(0);
		for (int i = 0; i < 60; i++)
			v.update();
		float start = v.mPos;
		v.StartDrag(50, 300);
		v.update();
		v.Drag(50, 200);
		// Moving the finger 100 up moves the list exactly 100 while dragging.
		assertEquals(start + 100, v.mPos, 0.01f);
		v.EndDrag(50, 200);
		v.update();
		// Releasing keeps the drag's speed, so one more update carries the list over 50 beyond
		// where the finger stopped.
		assertTrue(v.mPos > start + 150);
		// past the bottom limit: 6 rows of 80 less 5 shown, plus 100 and 50 of slack
		for (int i = 0; i < 100; i++)
			v.update();
		// (6 − 5) × 80 + 100 + 50 = 230. The list stops there with no velocity left.
		assertEquals(230, v.mPos, 0.01f);
		assertEquals(0, v.mVelocity, 0);

		v.StartDrag(50, 100);
		v.update();
		// A drag of 300 downward pushes the list past its top.
		v.Drag(50, 400);
		v.EndDrag(50, 400);
		// above the top it springs back until it is within MIN_Y (10) of it
		for (int i = 0; i < 100; i++)
			v.update();
		assertEquals(-10, v.mPos, 1f);
	}

	@Test
	public void tapSelectsAnOfferAndShowsItsWrappedDescription() throws Exception {
		DrawView v = bank(0);
		Wait.tap(v, 50, 370);
		// The tap at y 370 selects offer 4.
		assertEquals(4, v.m_currPay);
		drawnText(v);
		// Only this second draw is recorded and compared with m_strings.
		List<String> texts = drawnText(v);
		assertTrue(v.m_strings.size() > 1);
		// Joined back together, the lines give the whole description, so wrapping drops no
		// characters.
		assertEquals(v.IN_APP_FACE[0].m_text, String.join("", v.m_strings));
		for (String line : v.m_strings) {
			assertTrue(texts.contains(line));
			// Each line, without its trailing space, fits within 150 pixels.
			assertTrue(v.m_font.m_paint.measureText(line.trim()) <= 150);
		}
		for (int i = 0; i < 60; i++)
			v.update();
		// After the tap, updates scroll the list to calcPos(4).
		assertEquals(v.calcPos(4), v.mPos, 1f);
	}

	@Test
	public void wordWrappedTextReportsItsWidthInPixels() {
		Font f = new Font(20);
		int[] max = { 0 };
		int[] last = { 0 };
		Vector<String> lines = new Vector<String>();
		Text.WriteWordWrapped(new Canvas(Bitmap.createBitmap(320, 100, Bitmap.Config.ARGB_8888)), f,
				new ofRectangle(0, 0, 300, 100), "Crystals", -1, 0, max, -1, last, lines);
		assertEquals(Arrays.asList("Crystals"), lines);
		// max and last are one-element out arrays that receive the widest line's width and the
		// last line's width. Both are in pixels, as stringWidth2 measures them.
		assertEquals(f.stringWidth2("Crystals"), max[0]);
		assertEquals(f.stringWidth2("Crystals"), last[0]);
	}

	@Test
	public void toolbarAndBackKeyLeaveWithTheCodesTheMainScreenActsOn() throws Exception {
		VikingsActivity a = Wait.startMain();
		// Each pair is an x in the bank's 64-wide bottom slots and the result code the bank leaves
		// with after that tap. y 450 is inside that bar.
		int[][] taps = { { 32, VikingsActivity.RELOADHOME_PAGE }, { 96, VikingsActivity.RELOADBATTLE_PAGE },
				{ 224, VikingsActivity.RELOADREC_PAGE }, { 288, VikingsActivity.NORELOAD_PAGE } };
		// The address the main screen ends on for each code. NORELOAD_PAGE leaves it on the
		// contacts page from the pass before.
		String[] pages = { "http://game.example/?res=320", "http://game.example/fight",
				"http://www.game.example/contacts", "http://www.game.example/contacts" };
		for (int i = 0; i < taps.length; i++) {
			LayoutBuyCredits bank = Wait.openBank(a, null);
			Wait.tap(bank.m_drawView, taps[i][0], 450);
			assertTrue(bank.isFinishing());
			assertEquals(taps[i][1], shadowOf(bank).getResultCode());
			// Feeds the code back as Android would, through onActivityResult.
			shadowOf(a).receiveResult(Wait.shop, taps[i][1], null);
			assertEquals(pages[i], Wait.url(a));
		}
		LayoutBuyCredits bank = Wait.openBank(a, null);
		bank.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(bank.isFinishing());
		// The back key leaves with RELOAD_PAGE. The server's log then shows the contacts page
		// requested again.
		assertEquals(VikingsActivity.RELOAD_PAGE, shadowOf(bank).getResultCode());
		int before = GameServer.served.size();
		shadowOf(a).receiveResult(Wait.shop, VikingsActivity.RELOAD_PAGE, null);
		Wait.until(() -> GameServer.served.subList(before, GameServer.served.size()).contains("www.game.example/contacts"));
	}
}
