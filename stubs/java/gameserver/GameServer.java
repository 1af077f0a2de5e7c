// Stand-in for the game's servers (game.example, www.game.example and server.example), which are
// not rebuilt here. It serves the sample files of stubs/site/<host>/ over http on 127.0.0.1:80, and
// the purchase verification address over https on 127.0.0.1:443 with the key store that the build
// makes (system property stub.keystore). Verification answers "false" unless a test's own call to
// markPaid named that purchase's data. The JVM's hosts file (stubs/hosts) points the names here.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer {
	static HttpServer http;
	static final Set<String> paid = ConcurrentHashMap.newKeySet();
	/** "host/path" of each file served, and the Cookie header of the last verification. */
	public static final List<String> served = Collections.synchronizedList(new ArrayList<String>());
	public static volatile String lastCookie;

	public static synchronized void start(final File site) throws Exception {
		if (http != null)
			return;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", exchange -> serveFile(site, exchange));
		http.start();

		char[] password = "stubpass".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/androidverification", GameServer::verify);
		https.start();
	}

	public static void markPaid(String data) {
		paid.add(data);
	}

	static void serveFile(File site, HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		if (path.endsWith("/"))
			path += "index.html";
		File file = new File(site, host + path);
		boolean inside = file.getCanonicalPath().startsWith(site.getCanonicalPath() + File.separator);
		if (!inside || !file.isFile()) {
			answer(exchange, 404, "not found".getBytes());
			return;
		}
		served.add(host + path);
		answer(exchange, 200, Files.readAllBytes(file.toPath()));
	}

	/**
	 * Only the data parameter decides the answer; a sig sent beside it is ignored, and the Cookie
	 * header is kept for tests to inspect.
	 */
	static void verify(HttpExchange exchange) throws IOException {
		lastCookie = exchange.getRequestHeaders().getFirst("Cookie");
		String data = null;
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("data="))
				data = URLDecoder.decode(pair.substring(5), "UTF-8");
		}
		answer(exchange, 200, (data != null && paid.contains(data) ? "true" : "false").getBytes());
	}

	static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
