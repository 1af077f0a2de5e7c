/*
 * Runs the launcher activity as a single test against GameServer serving stubs/site, and prints
 * what it produced. The output covers the address shown, the folder the images went to, every file
 * saved under images, the rewritten HTML, and a PNG screenshot of the window.
 */
package com.dalbelio.icyclash;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start command (README): the device's part only. Robolectric starts the launcher activity as
 * the device would, against the game-server stand-in, and shows what came of it.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void start() throws Exception {
		Wait.startServer();
		VikingsActivity a = Robolectric.buildActivity(VikingsActivity.class).setup().get();
		ShadowWebView web = shadowOf(a.m_webView);
		// Waits, up to Wait.until's limit, for endLoading's final load, which comes only after any
		// image downloads.
		Wait.until(() -> web.getLastLoadDataWithBaseURL() != null);
		ShadowWebView.LoadDataWithBaseURL page = web.getLastLoadDataWithBaseURL();
		System.out.println("address: " + page.historyUrl);
		System.out.println("images saved under: " + page.baseUrl);
		// Walks the whole images tree, not only the width folder.
		Files.walk(new File(a.getFilesDir(), "images").toPath()).filter(Files::isRegularFile).forEach(System.out::println);
		System.out.println("page given to the web view:\n" + page.data);

		// Draws the decor view into a bitmap the size of the window. The class's native graphics
		// mode is what makes real pixels come out.
		View root = a.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// folder does not exist.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screenshot.png");
	}
}
