/*
 * Unit checks of helpers that the page and bank code rely on. It covers snapping the screen width
 * to an image folder, where images are looked up, saved and addressed, word wrapping by
 * Text.makeVector, StringParser's two reading methods, and Debug's level filter. Each check builds
 * a plain Robolectric activity or none at all.
 */
package com.dalbelio.icyclash;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Paint;
import android.util.Log;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppRunner.class)
public class RulesTest {
	static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void screenWidthSnapsToTheImageFolders() {
		// Pairs of configured width in dp and expected folder width. At mdpi one dp is one pixel:
		// 400 becomes 480 and 600 becomes 540, while 320, 640 and 720 stay as they are.
		int[][] widths = { { 320, 320 }, { 400, 480 }, { 600, 540 }, { 640, 640 }, { 720, 720 } };
		for (int[] w : widths) {
			// New qualifiers only reach activities built afterwards, so each pass builds a fresh
			// one.
			RuntimeEnvironment.setQualifiers("w" + w[0] + "dp-h900dp-mdpi");
			assertEquals(w[1], Utils.getScreenWidth(activity()));
		}
	}

	@Test
	public void imagesAreLookedUpSavedAndPointedAtUnderTheWidthFolder() throws Exception {
		Activity a = activity();
		// createWorkDir makes the images folder for the width, and a font folder as well.
		assertTrue(Utils.createWorkDir(a));
		String images = a.getFilesDir() + "/images/320";
		assertEquals(images, Utils.getImagesPath(a));
		assertTrue(new File(a.getFilesDir(), "font").isDirectory());

		Map<String, ImageInfo> hash = new HashMap<String, ImageInfo>();
		String path = "/gfx/iphone/textures/x.png";
		// A missing file is reported absent and nothing is cached for it, so a later check looks
		// on disk again.
		assertFalse(Utils.ifImagePresents(a, path, hash));
		assertTrue(hash.isEmpty());
		assertEquals("file://" + images + "/textures/x.png", Utils.makeImagePath(a, path, hash));

		// saveFile overwrites: the shorter second content replaces the longer first one entirely,
		// with no leftover bytes.
		assertTrue(Utils.saveFile(a, "a longer first content".getBytes(), "textures/x.png"));
		assertTrue(Utils.saveFile(a, "second".getBytes(), "textures/x.png"));
		assertEquals("second", new String(Files.readAllBytes(new File(images, "textures/x.png").toPath())));
		assertTrue(Utils.ifImagePresents(a, path, hash));
		ImageInfo found = hash.get("textures/x.png");
		assertFalse(found.m_inAssets);
		assertEquals(images + "/textures/x.png", found.m_filename);
		assertEquals(found.m_filename, Utils.makeImagePath(a, path, hash));
	}

	@Test
	public void textWrapsAtSpacesAndNewlines() {
		// Robolectric's default Paint measures a character as one unit
		Vector<String> lines = new Vector<String>();
		// Width 8 fits eight one-unit characters. "aaa bbb " fills the first line with its
		// trailing space kept, "ccc" ends at the newline, and "dd" is the rest.
		Text.makeVector(new Paint(), "aaa bbb ccc\ndd", lines, 8);
		assertEquals(Arrays.asList("aaa bbb ", "ccc", "dd"), lines);
		lines.clear();
		Text.makeVector(new Paint(), "short", lines, 8);
		assertEquals(Arrays.asList("short"), lines);
		// a word wider than the line, after a newline and at the start, breaks where it overflows
		lines.clear();
		Text.makeVector(new Paint(), "ab\nabcdefghijkl", lines, 8);
		assertEquals(Arrays.asList("ab", "abcdefgh", "ijkl"), lines);
		lines.clear();
		// "abcdefghijk" overflows at its ninth character. The rest, "ijk", starts the next line,
		// and " lm" fits after it.
		Text.makeVector(new Paint(), "abcdefghijk lm", lines, 8);
		assertEquals(Arrays.asList("abcdefgh", "ijk lm"), lines);
	}

	@Test
	public void stringParserSplitsOnItsToken() {
		// next returns the text up to the next comma and moves past it. end returns everything not
		// yet read without moving. Empty fields give "", reading past the end gives "", and text
		// without the token comes back whole.
		StringParser sp = new StringParser("id,100,,text, with comma", ",");
		assertEquals("id", sp.next());
		assertEquals("100,,text, with comma", sp.end());
		assertEquals("100", sp.next());
		assertEquals("", sp.next());
		assertEquals("text", sp.next());
		assertEquals(" with comma", sp.next());
		assertEquals("", sp.next());
		assertEquals("", sp.end());
		assertEquals("whole", new StringParser("whole", ",").next());
	}

	@Test
	public void debugLogsOnlyWhenEnabledAndAtOrAboveItsLevel() {
		try {
			// debugEnable is still off, so this message must not be logged.
			Debug.i("off");
			Debug.debugEnable = true;
			Debug.setLevel(Debug.Level.WARNING);
			// At level WARNING, info is dropped while warning and error pass.
			Debug.i("info");
			Debug.w("warning");
			Debug.e("error");
			StringBuilder logged = new StringBuilder();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Debug.ENGINE_TAG))
				logged.append(item.type == Log.WARN ? "W:" : item.type == Log.ERROR ? "E:" : "?:").append(item.msg).append(' ');
			assertEquals("W:warning E:error ", logged.toString());
		} finally {
			// Debug's settings are static, so the finally block puts them back for the other
			// tests.
			Debug.debugEnable = false;
			Debug.setLevel(Debug.Level.DEBUG);
		}
	}
}
