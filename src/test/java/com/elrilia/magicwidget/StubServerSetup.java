package com.elrilia.magicwidget;

import com.elrilia.magicwidget.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;

/** Starts the stand-in server once and points the app's host names at it (JVM proxy properties). */
public final class StubServerSetup {
	private StubServerSetup() {
	}

	public static int start() throws Exception {
		int port = StubServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	/**
	 * Points the app's host names at a proxy in front of the stand-in server that answers as a
	 * server without ranges does: RANGE dropped, the whole body in a plain 200.
	 */
	public static void startWithoutRanges() throws Exception {
		Proxy stub = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", start()));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body;
			try (InputStream in = exchange.getRequestURI().toURL().openConnection(stub).getInputStream()) {
				body = in.readAllBytes();
			}
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}
}
