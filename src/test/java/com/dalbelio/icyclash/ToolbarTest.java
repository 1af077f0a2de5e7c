/*
 * Checks the toolbar as drawn and tapped at 320 by 470. It covers the labels, the pixel colours of
 * buttons before and after a tap, the page each button loads, and SHOP and BACK going to
 * toolbarClick's other branches. Taps go through the real ToolbarView, so they also exercise its
 * coordinate shift.
 */
package com.dalbelio.icyclash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.dalbelio.icyclash.bank.LayoutBuyCredits;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolbarTest {
	// At 320 x 470 the bar is 56 high and five 36-pixel buttons sit in 64-pixel slots, 20 below its top.
	static float centre(int button) {
		// Slot n spans 64n to 64n + 64, so its middle is 64n + 32. This takes the button constants
		// to be slot indexes 0 to 4.
		return 64 * button + 32;
	}

	static int pixel(View bar, int button) {
		Bitmap b = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(b));
		// y 30 lies inside the button, which spans 20 to 56 in the bar.
		return b.getPixel((int) centre(button), 30);
	}

	@Test
	public void buttonsDrawWithLabelsLoadTheirPagesAndLight() throws Exception {
		VikingsActivity a = Wait.startMain();
		View bar = ((ViewGroup) a.findViewById(R.id.layout_toolbar)).getChildAt(0);
		assertEquals(56, bar.getHeight());
		final List<String> labels = new ArrayList<String>();
		// A canvas that records drawText calls captures the labels in the order the buttons were
		// added.
		a.m_toolbar.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				labels.add(text);
			}
		});
		assertEquals(Arrays.asList("Home", "Battle", "Shop", "Contacts", "Back"), labels);
		// Before any tap, HOME and BATTLE show different colours; the tap then changes both.
		assertEquals(Color.rgb(40, 170, 60), pixel(bar, Toolbar.HOME_BUT));
		assertEquals(Color.rgb(105, 95, 90), pixel(bar, Toolbar.BATTLE_BUT));

		// y 38 is inside the button. The view adds the bar's top, so Toolbar.pick sees screen
		// coordinates.
		Wait.tap(bar, centre(Toolbar.BATTLE_BUT), 38);
		// m_url changes at once, because loadEmptyPage stores it before the fetch runs.
		assertEquals("http://game.example/fight", a.m_url);
		assertEquals(Color.rgb(200, 50, 40), pixel(bar, Toolbar.BATTLE_BUT));
		assertEquals(Color.rgb(110, 100, 85), pixel(bar, Toolbar.HOME_BUT));

		Wait.tap(bar, centre(Toolbar.REC_BUT), 38);
		assertEquals("http://www.game.example/contacts", a.m_url);
		Wait.tap(bar, centre(Toolbar.HOME_BUT), 38);
		assertEquals("http://game.example/?res=320", a.m_url);
	}

	@Test
	public void aButtonThatIsNotSquareSitsInTheBarWhereverTheBarIsDrawn() throws Exception {
		VikingsActivity a = Wait.startMain();
		Toolbar t = a.m_toolbar;
		// a 60 x 25 button in the 56-high bar at 414: centred, then 10 lower, it spans 439 to 464
		t.init(a, "toolbar/bkg.png", 320, 470);
		// Afterwards only the background and this button are drawn, so init dropped the five
		// earlier buttons.
		t.addBotton("bank/old_price.png", null, Toolbar.HOME_BUT, "Wide");
		// x 160 is the middle of the 320-wide screen, and y 460 lies within 439 to 464.
		assertEquals(Toolbar.HOME_BUT, t.pick(160, 460));
		final List<Float> tops = new ArrayList<Float>();
		t.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				tops.add(top);
			}
		}, 100);
		// Drawn with a top of 100, the background lands at 100 and the button 25 below it. That is
		// the same offset as 439 minus 414 in the bar.
		assertEquals(Arrays.asList(100f, 125f), tops);
	}

	@Test
	public void shopOpensTheBankAndBackGoesBack() throws Exception {
		VikingsActivity a = Wait.startMain();
		View bar = ((ViewGroup) a.findViewById(R.id.layout_toolbar)).getChildAt(0);
		// SHOP starts LayoutBuyCredits for a result instead of loading a page.
		Wait.tap(bar, centre(Toolbar.SHOP_BUT), 38);
		assertEquals(LayoutBuyCredits.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// the web view's own history: loadDataWithBaseURL leaves none in Robolectric's WebView
		shadowOf(a.m_webView).pushEntryToHistory("http://game.example/?res=320");
		shadowOf(a.m_webView).pushEntryToHistory("http://game.example/fight");
		Wait.tap(bar, centre(Toolbar.BACK_BUT), 38);
		assertEquals(1, shadowOf(a.m_webView).getGoBackInvocations());
		// A tap at 5,5 is above the buttons, which start 20 down, and m_url stays on the home
		// page.
		Wait.tap(bar, 5, 5);
		assertEquals("http://game.example/?res=320", a.m_url);
	}
}
