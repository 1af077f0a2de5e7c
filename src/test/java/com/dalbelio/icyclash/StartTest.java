package com.dalbelio.icyclash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalbelio.icyclash.notify.NotifyService;

import gameserver.GameServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startOpensTheMainScreenAndTheHomePage() throws Exception {
		Wait.startServer();
		VikingsActivity a = Robolectric.buildActivity(VikingsActivity.class).setup().get();
		WebView web = (WebView) a.findViewById(R.id.gameWebView);
		ShadowWebView shadow = shadowOf(web);
		assertTrue(new File(a.getFilesDir(), "images/320").isDirectory());
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.layout_toolbar)).getChildCount());
		Intent service = shadowOf(a).getNextStartedService();
		assertEquals(NotifyService.class.getName(), service.getComponent().getClassName());
		assertEquals("http://game.example/?res=320", a.m_url);

		Wait.until(() -> shadow.getLastLoadDataWithBaseURL() != null);
		ShadowWebView.LoadDataWithBaseURL page = shadow.getLastLoadDataWithBaseURL();
		String images = "file://" + a.getFilesDir() + "/images/320/";
		assertEquals(images, page.baseUrl);
		assertTrue(page.data, page.data.contains("src='" + images + "textures/wall.png'"));
		assertEquals(View.GONE, a.findViewById(R.id.webbkg).getVisibility());
		assertTrue(new File(a.getFilesDir(), "images/320/textures/wall.png").isFile());

		File config = new File(a.getFilesDir(), "config.txt");
		Wait.until(config::exists);
		assertArrayEquals(Files.readAllBytes(new File("stubs/site/server.example/androidcost").toPath()),
				Files.readAllBytes(config.toPath()));
		assertTrue(GameServer.served.contains("game.example/index.html"));
	}
}
