/*
 * Main game screen: a full-screen WebView for game pages, with a drawn toolbar below it. Every
 * page goes through loadEmptyPage, which starts a download task, whether it comes from a toolbar
 * button, a tapped link or a bank result. endLoading then rewrites the HTML to point at local
 * image copies and downloads any copies that are missing. Only after that does it hand the page to
 * the WebView. m_imageTask is the state that tells endLoading's two calls apart. onCreate also
 * starts NotifyService and a config download, whose result endLoadingConfig writes to config.txt.
 */
package com.dalbelio.icyclash;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalbelio.icyclash.bank.LayoutBuyCredits;
import com.dalbelio.icyclash.notify.Notifications;
import com.dalbelio.icyclash.notify.NotifyService;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class VikingsActivity extends Activity {
	// result codes of the bank screen
	public static final int NORELOAD_PAGE = 1;
	/**
	 * RELOAD_PAGE fetches the current address again. The other RELOAD codes open a toolbar page,
	 * and any other code leaves the page as it is.
	 */
	public static final int RELOAD_PAGE = 2;
	public static final int RELOADHOME_PAGE = 3;
	public static final int RELOADBATTLE_PAGE = 4;
	public static final int RELOADREC_PAGE = 5;
	static final int BANK_REQUEST = 1;

	/**
	 * Shared with every PageModify, so an image found once is not looked up again on later pages.
	 * Keys are paths relative to the images folder, such as textures/x.png.
	 */
	Map<String, ImageInfo> m_imageHash = new HashMap<String, ImageInfo>();
	/**
	 * PageModify fills this with the site paths that a page still needs fetched; the download task
	 * gets a copy of it.
	 */
	Vector<String> m_currPageImage = new Vector<String>();
	Toolbar m_toolbar;
	WebView m_webView;
	View m_splash;
	String m_url;
	/**
	 * The rewritten page, kept between endLoading's first call and the call that follows once its
	 * images arrive.
	 */
	String m_page;
	DownloadImageTask m_imageTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		m_webView = (WebView) findViewById(R.id.gameWebView);
		// a link tapped in a game page is fetched and rewritten by the app, as the toolbar's pages are
		m_webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadEmptyPage(url, false);
				return true;
			}
		});
		m_splash = findViewById(R.id.webbkg);

		Utils.createWorkDir(this);
		ImageCache.getInstance().init(this);

		m_toolbar = Toolbar.getInstance();
		// Sized from the snapped screen width and height. The view added below is as tall as the
		// toolbar reports.
		m_toolbar.init(this, "toolbar/bkg.png", Utils.getScreenWidth(this), Utils.getScreenHeight(this));
		m_toolbar.addBotton("toolbar/home.png", "toolbar/home_color.png", Toolbar.HOME_BUT, "Home");
		m_toolbar.addBotton("toolbar/battle.png", "toolbar/battle_color.png", Toolbar.BATTLE_BUT, "Battle");
		m_toolbar.addBotton("toolbar/shop.png", "toolbar/shop_color.png", Toolbar.SHOP_BUT, "Shop");
		m_toolbar.addBotton("toolbar/rec.png", "toolbar/rec_color.png", Toolbar.REC_BUT, "Contacts");
		m_toolbar.addBotton("toolbar/back.png", "toolbar/back_color.png", Toolbar.BACK_BUT, "Back");
		((ViewGroup) findViewById(R.id.layout_toolbar)).addView(new ToolbarView(),
				ViewGroup.LayoutParams.MATCH_PARENT, m_toolbar.getHeight());

		startService(new Intent(this, NotifyService.class));
		Notifications.getInstance(this);
		new DownLoadConfigTask(this).execute();
		// The home page is loaded last, after the work folder, the image cache and the toolbar are
		// ready.
		m_toolbar.click(Toolbar.HOME_BUT);
	}

	/**
	 * HOME, BATTLE and REC are Toolbar.click's; SHOP opens the bank and BACK goes back a page.
	 */
	void toolbarClick(int but) {
		if (but == Toolbar.SHOP_BUT)
			startActivityForResult(new Intent(this, LayoutBuyCredits.class), BANK_REQUEST);
		else if (but == Toolbar.BACK_BUT)
			m_webView.goBack();
		else
			m_toolbar.click(but);
	}

	public void loadEmptyPage(String url, boolean post) {
		// images still coming for the previous page would be taken for this one's
		if (m_imageTask != null) {
			// Cancelling also matters to endLoading. If m_imageTask were still set, the new page's
			// first call would skip the rewrite and show the old m_page.
			m_imageTask.cancel(true);
			m_imageTask = null;
		}
		m_url = url;
		new DownloadPageTask(this, post).execute(url);
	}

	/**
	 * Called with a fetched page (null when the fetch failed), then once more when the images that
	 * the page lacks are downloaded.
	 */
	public void endLoading(byte[] data) {
		// Null here means a freshly fetched page; non-null means that page's images have now
		// arrived.
		if (m_imageTask == null) {
			if (data == null)
				return;
			PageModify pm = new PageModify(this, m_currPageImage, m_imageHash);
			m_page = pm.changeImagePath(Utils.byte2String(data)).toString();
			if (!m_currPageImage.isEmpty()) {
				m_imageTask = new DownloadImageTask(this);
				// A copy, because the next page's PageModify works on the same m_currPageImage
				// vector.
				m_imageTask.execute(new Vector<String>(m_currPageImage));
				return;
			}
		}
		m_imageTask = null;
		// The base URL makes the rewritten references resolve inside the images folder, and m_url
		// becomes the page's history address.
		m_webView.loadDataWithBaseURL("file://" + Utils.getImagesPath(this) + "/", m_page, "text/html", "utf-8", m_url);
		// The splash stays up until the first page is shown.
		m_splash.setVisibility(View.GONE);
	}

	public void endLoadingConfig(byte[] data, boolean save) {
		if (data == null)
			return;
		try {
			// Replaces any earlier config.txt. On null data the method returns first, so the old
			// file stays.
			FileOutputStream out = new FileOutputStream(Utils.getAppPath(this) + "/config.txt");
			out.write(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so only the result code decides what happens.
		if (resultCode == RELOAD_PAGE)
			loadEmptyPage(m_url, false);
		else if (resultCode == RELOADHOME_PAGE)
			m_toolbar.click(Toolbar.HOME_BUT);
		else if (resultCode == RELOADBATTLE_PAGE)
			m_toolbar.click(Toolbar.BATTLE_BUT);
		else if (resultCode == RELOADREC_PAGE)
			m_toolbar.click(Toolbar.REC_BUT);
	}

	/**
	 * Shows the bottom of the screen, where Toolbar laid out its buttons.
	 */
	class ToolbarView extends View {
		ToolbarView() {
			super(VikingsActivity.this);
		}

		@Override
		protected void onDraw(Canvas c) {
			// The toolbar lays itself out in screen coordinates with its top at m_yt. Shifting up
			// by m_yt brings it into this view at the bottom of the screen. For example, on a
			// 470-high screen with a 56-high bar, m_yt is 414.
			c.translate(0, -m_toolbar.m_yt);
			m_toolbar.draw(c);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Only the UP acts. Returning true for every action keeps the DOWN consumed, so the UP
			// is delivered here.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Adding m_yt turns the view's y into the toolbar's coordinates: a tap at 38
				// becomes 452 when m_yt is 414.
				toolbarClick(m_toolbar.pick((int) event.getX(), (int) (event.getY() + m_toolbar.m_yt)));
				// Redraws the bar so the toolbar's changed button state shows.
				invalidate();
			}
			return true;
		}
	}
}
