/*
 * Checks how a fetched page is rewritten to point at local copies and how those copies are
 * downloaded, with GameServer serving stubs/site. Some tests run the full start through
 * Wait.startMain. Others call PageModify and CSSModify directly on a plain activity. The rewritten
 * text is compared with the exact spacing those classes produce, such as the single quotes they
 * add and the doubled spaces left where an attribute was moved.
 */
package com.dalbelio.icyclash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import gameserver.GameServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL;

@RunWith(AppRunner.class)
public class PageTest {
	static byte[] read(File f) throws Exception {
		return Files.readAllBytes(f.toPath());
	}

	@Test
	public void pageReferencesPointAtLocalCopiesThatAreDownloaded() throws Exception {
		VikingsActivity a = Wait.startMain();
		File images = new File(a.getFilesDir(), "images/320");
		String local = "file://" + images + "/";
		String page = shadowOf(a.m_webView).getLastLoadDataWithBaseURL().data;
		// Each form of reference is checked: an img src, a stylesheet link, an image input and an
		// inline background-image url.
		assertTrue(page, page.contains("<img class=\"wall\" src='" + local + "textures/wall.png'"));
		assertTrue(page, page.contains("type=\"text/css\"  href='" + local + "style.css'"));
		assertTrue(page, page.contains("<input type=\"image\" src='" + local + "buttons/ok.png'"));
		assertTrue(page, page.contains("style=\"background-image:url(" + local + "textures/tile.png)\""));

		// Each downloaded copy must equal the served file byte for byte. A file under gfx/iphone
		// on the server keeps the rest of its path under the local folder.
		File site = new File("stubs/site/server.example");
		assertArrayEquals(read(new File(site, "gfx/iphone/textures/wall.png")), read(new File(images, "textures/wall.png")));
		assertArrayEquals(read(new File(site, "gfx/iphone/buttons/ok.png")), read(new File(images, "buttons/ok.png")));
		assertArrayEquals(read(new File(site, "gfx/iphone/textures/tile.png")), read(new File(images, "textures/tile.png")));
		// the stylesheet is saved rewritten, and its own image is fetched from beside it
		String css = new String(read(new File(images, "style.css")));
		assertTrue(css, css.contains(".panel { background:url('" + local + "textures/snow.png')  repeat; }"));
		// snow.png is referenced relative to the stylesheet, so it is fetched from css/iphone
		// rather than gfx/iphone. It is still stored at textures/snow.png like the other images.
		assertArrayEquals(read(new File(site, "css/iphone/textures/snow.png")), read(new File(images, "textures/snow.png")));
	}

	@Test
	public void referencesInEveryFormArePointedAtLocalCopiesAndUnreadableOnesStay() throws Exception {
		Activity a = RulesTest.activity();
		String local = "file://" + new File(a.getFilesDir(), "images/320") + "/";
		Vector<String> queued = new Vector<String>();
		// The queue filled here is in a different order from the text: the relative img is queued
		// before the link that comes ahead of it.
		String page = new PageModify(a, queued, new HashMap<String, ImageInfo>()).changeImagePath(
				"<html><head><link href=\"/css/iphone/look.css\" rel=\"stylesheet\" type=\"text/css\">\n"
				+ "<style type=\"text/css\">h1 { color: red; }</style></head><body><a href=\"/news\">news</a>\n"
				+ "<img src=\"logo.png\">\n<div style=\"background-image:url(/gfx/iphone/textures/sky.jpg)\"></div>\n"
				+ "<img src=/gfx/iphone/textures/x.png></body></html>").toString();
		// The link's href is moved to the front. Its local name keeps only look.css, without the
		// css/iphone folder.
		assertTrue(page, page.contains("<link  href='" + local + "look.css'  rel=\"stylesheet\" type=\"text/css\">"));
		// Inline style blocks and ordinary anchor links are left untouched.
		assertTrue(page, page.contains("<style type=\"text/css\">h1 { color: red; }</style></head><body><a href=\"/news\">"));
		// A relative img src is taken from the site root. It is queued as /logo.png, and its local
		// address gets a doubled slash.
		assertTrue(page, page.contains("<img src='" + local + "/logo.png' >"));
		// gfx/iphone is cut from the path, as it is for the page's textures.
		assertTrue(page, page.contains("background-image:url(" + local + "textures/sky.jpg)\"></div>"));
		// An unquoted src is not recognised, so it stays as written and nothing is queued for it.
		assertTrue(page, page.endsWith("\n<img src=/gfx/iphone/textures/x.png></body></html>"));
		assertEquals(Arrays.asList("/logo.png", "/css/iphone/look.css", "/gfx/iphone/textures/sky.jpg"), queued);

		// CSSModify is given the stylesheet's folder, so a relative url is queued under it as
		// /css/iphone/ice.png. Afterwards the vector holds only that entry, so the page's three
		// entries are gone by then.
		String css = new CSSModify(a, queued, "/css/iphone", new HashMap<String, ImageInfo>()).changeImagePath(
				".a { background:url('ice.png') repeat; }\n.b { background:url(/x.png) }").toString();
		// A url starting with / is neither rewritten nor queued. The relative one gets the local
		// folder and a doubled slash.
		assertEquals(".a { background:url('" + local + "/ice.png')  repeat; }\n.b { background:url(/x.png) }", css);
		assertEquals(Arrays.asList("/css/iphone/ice.png"), queued);
	}

	@Test
	public void secondVisitDownloadsNothingNewAndAFailedPageLeavesWhatIsShown() throws Exception {
		VikingsActivity a = Wait.startMain();
		ShadowWebView web = shadowOf(a.m_webView);
		LoadDataWithBaseURL first = web.getLastLoadDataWithBaseURL();
		// served records each path the server answers, so counting from here isolates the second
		// visit.
		int before = GameServer.served.size();
		a.loadEmptyPage("http://game.example/?res=320", false);
		Wait.until(() -> web.getLastLoadDataWithBaseURL() != first);
		// Only the page itself is requested again. Every image it names is already in the map or
		// on disk, so nothing is downloaded.
		assertEquals(Arrays.asList("game.example/index.html"),
				new ArrayList<String>(GameServer.served.subList(before, GameServer.served.size())));

		LoadDataWithBaseURL second = web.getLastLoadDataWithBaseURL();
		// After the second page has finished, m_imageTask is null, so a null page returns before
		// touching the web view. The shown page stays the very same object.
		a.endLoading(null);
		assertSame(second, web.getLastLoadDataWithBaseURL());
	}

	@Test
	public void aLinkTappedInAPageIsFetchedAndShownInTheApp() throws Exception {
		VikingsActivity a = Wait.startMain();
		ShadowWebView web = shadowOf(a.m_webView);
		String link = "http://game.example/fight";
		// The home page holds a form whose action is the fight page.
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<form action=\"" + link + "\">"));
		// The client claims the link by returning true, and the activity fetches the page through
		// loadEmptyPage itself. No other activity is started.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(a.m_webView, link));
		assertNull(shadowOf(a).getNextStartedActivity());
		// The wait ends once the rewritten fight page is shown with the link as its address. The
		// foe image is saved by then, because a page is shown only after its downloads finish.
		Wait.until(() -> link.equals(web.getLastLoadDataWithBaseURL().historyUrl));
		File images = new File(a.getFilesDir(), "images/320");
		String page = web.getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<img class=\"foe\" src='file://" + images + "/textures/foe.png'"));
		assertTrue(new File(images, "textures/foe.png").isFile());
	}

	@Test
	public void toolbarPagesAreFetchedAndShown() throws Exception {
		VikingsActivity a = Wait.startMain();
		ShadowWebView web = shadowOf(a.m_webView);
		// Toolbar.click loads the page directly, without going through toolbarClick.
		a.m_toolbar.click(Toolbar.BATTLE_BUT);
		Wait.until(() -> "http://game.example/fight".equals(web.getLastLoadDataWithBaseURL().historyUrl));
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("textures/foe.png'"));
		assertTrue(new File(a.getFilesDir(), "images/320/textures/foe.png").isFile());
		a.m_toolbar.click(Toolbar.REC_BUT);
		// The contacts page lives on a different host from the home and fight pages.
		Wait.until(() -> "http://www.game.example/contacts".equals(web.getLastLoadDataWithBaseURL().historyUrl));
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<h1>Contacts</h1>"));
	}
}
