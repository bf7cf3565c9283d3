package com.elrilia.magicwidget;

import com.elrilia.magicwidget.stubserver.StubServer;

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
}
