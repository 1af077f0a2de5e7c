/*
 * Tests the network helpers. It covers the two cookie text forms that MyCookieManager parses, and
 * how Downloader handles request methods and failures against a local HttpServer. It also covers
 * Downloader2's verification request to GameServer, and shows that setting a Downloader's state
 * during a read stops the read after the chunk it is waiting on.
 */
package com.dalbelio.icyclash.net;

import static org.junit.Assert.*;

import com.dalbelio.icyclash.AppRunner;
import com.dalbelio.icyclash.Wait;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class NetRulesTest {
	@Test
	public void cookiesAreParsedFromBothForms() {
		MyCookieManager cm = new MyCookieManager();
		// Both the name and the value are trimmed of the spaces around the equals sign.
		assertEquals("sid", cm.getName(" sid = abc "));
		assertEquals("abc", cm.getVal(" sid = abc "));
		BasicClientCookie c = cm.parseCookie("name: sid;val: abc;version: 1;path: /;domain: game.example");
		assertEquals(Arrays.asList("sid", "abc", "/", "game.example"), Arrays.asList(c.getName(), c.getValue(), c.getPath(), c.getDomain()));
		assertEquals(1, c.getVersion());
		// An item with no colon comes before val here, and the cookie still parses but its value
		// comes back empty.
		assertEquals("", cm.parseCookie("version: 0;name: sid;junk;val: abc").getValue());
		// Without a version item parseCookie gives null, so version is required.
		assertNull(cm.parseCookie("name: sid;val: abc"));

		// A fresh store for each parse makes getCookie show only what that parse added.
		cm.m_cookieStore = new BasicCookieStore();
		cm.parseCookie2("sid=abc; theme=dark");
		List<Cookie> cookies = cm.getCookie();
		// Of the two pairs in the header form, only sid is kept, with the game.example domain and
		// the secure flag set.
		assertEquals(1, cookies.size());
		Cookie sid = cookies.get(0);
		assertEquals(Arrays.asList("sid", "abc", "game.example"), Arrays.asList(sid.getName(), sid.getValue(), sid.getDomain()));
		assertTrue(sid.isSecure());
		cm.m_cookieStore = new BasicCookieStore();
		cm.parseCookie2("no pair");
		assertTrue(cm.getCookie().isEmpty());
	}

	@Test
	public void downloadsByMethodAndFailures() throws Exception {
		final List<String> methods = new ArrayList<String>();
		// Port 0 lets the system pick a free port, which is read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			methods.add(exchange.getRequestMethod());
			exchange.sendResponseHeaders(200, 4);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write("body".getBytes());
			}
		});
		server.start();
		try {
			String url = "http://localhost:" + server.getAddress().getPort() + "/";
			Downloader d = new Downloader();
			d.init(null);
			assertEquals("body", new String(d.downloadFile(null, "get", url)));
			// The method name is not case-sensitive, and PUT goes out as POST, as the recorded
			// list shows.
			assertEquals("body", new String(d.downloadFile(null, "PUT", url)));
			// HEAD gives null, and since only two methods were recorded it never reaches the
			// server.
			assertNull(d.downloadFile(null, "HEAD", url));
			assertEquals(Arrays.asList("GET", "POST"), methods);
			// A host that cannot be reached gives null instead of an exception.
			assertNull(d.downloadFile(null, "GET", "http://nohost.example/"));
		} finally {
			server.stop(0);
		}

		Wait.startServer();
		List<NameValuePair> query = Arrays.<NameValuePair>asList(new BasicNameValuePair("data", "d"), new BasicNameValuePair("sig", "s"));
		// GameServer has no paid data "d", so a GET verification returns "false"; a POST gives
		// null.
		assertEquals("false", new String(new Downloader2().downloadFile(null, "GET", query)));
		assertNull(new Downloader2().downloadFile(null, "POST", query));
	}

	@Test
	public void aStateChangedDuringAReadStopsItAfterTheCurrentChunk() throws Exception {
		final CountDownLatch headersSent = new CountDownLatch(1);
		final CountDownLatch go = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A length of 0 makes the response chunked, so the body can arrive in separate pieces.
			exchange.sendResponseHeaders(200, 0);
			headersSent.countDown();
			try (OutputStream out = exchange.getResponseBody()) {
				// The body is held back until the test has changed the state, so the change falls
				// inside the read.
				go.await(5, TimeUnit.SECONDS);
				out.write("first".getBytes());
				out.flush();
				// The pause makes "second" arrive as a later chunk than "first".
				Thread.sleep(300);
				out.write("second".getBytes());
			} catch (InterruptedException e) {
			}
		});
		server.start();
		try {
			final Downloader d = new Downloader();
			final String url = "http://localhost:" + server.getAddress().getPort() + "/";
			CompletableFuture<byte[]> read = CompletableFuture.supplyAsync(() -> d.downloadFile(null, "GET", url));
			assertTrue(headersSent.await(5, TimeUnit.SECONDS));
			// The state is set while the read is blocked waiting for its first chunk, so the read
			// returns after that chunk with "first" only.
			d.setState(Downloader.STATE_DONE);
			go.countDown();
			assertEquals("first", new String(read.get(5, TimeUnit.SECONDS)));
		} finally {
			server.stop(0);
		}
	}
}
