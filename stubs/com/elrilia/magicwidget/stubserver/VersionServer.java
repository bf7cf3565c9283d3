package com.elrilia.magicwidget.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the About screen's version server (not part of the app), a part of StubServer.
 * Data: versions.csv beside it, one row per package: pkg, newest vcode, its vname, the channels
 * that are sent the market link (space separated), the tip shown with the update.
 * - POST http://update.example/magicwidget/version/check, body JSON
 *   {"pkg","type","vname","vcode","client","channel","lang"} (only pkg, vcode, channel are read):
 *   {"action":2,"vernum":NEWEST,"url":URL,"tip":TIP} when NEWEST > vcode, else
 *   {"action":1,"vernum":NEWEST,"url":"","tip":""}; an unknown pkg gets action 1 and vernum 0, a
 *   body without pkg or vcode HTTP 400. URL is the apk below, or on a market channel
 *   "market://details?id=PKG||" + the apk.
 * - GET http://update.example/magicwidget/apk/PKG-VNAME.apk (header RANGE: bytes=N- optional):
 *   a placeholder apk (a zip whose version.txt names pkg, vname and vcode), answered 206 with
 *   Content-Range "bytes N-LAST/SIZE", an ETag and the remaining bytes; 416 for N >= SIZE.
 */
public class VersionServer {

	private static final String HOST = "update.example";
	private static final Map<String, String[]> VERSIONS = new HashMap<>();

	/** Reads versions.csv and adds the check route and one apk route per package. */
	static void addRoutes() {
		File dir = new File(System.getProperty("stubserver.dir", "stubs/com/elrilia/magicwidget/stubserver"));
		try {
			List<String> lines = Files.readAllLines(new File(dir, "versions.csv").toPath(), StandardCharsets.UTF_8);
			for (String line : lines.subList(1, lines.size())) {
				final String[] row = line.split(",", 5);
				VERSIONS.put(row[0], row);
				StubServer.addRoute(HOST + apkPath(row), (exchange, query) -> sendApk(exchange, row));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		StubServer.addRoute(HOST + "/magicwidget/version/check", VersionServer::check);
	}

	private static String apkPath(String[] row) {
		return "/magicwidget/apk/" + row[0] + "-" + row[2] + ".apk";
	}

	private static String field(String body, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(body);
		return m.find() ? m.group(1).trim() : null;
	}

	private static void check(HttpExchange exchange, Map<String, String> query) throws IOException {
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		String pkg = field(body, "pkg");
		String vcode = field(body, "vcode");
		if (pkg == null || vcode == null || !vcode.matches("\\d+")) {
			StubServer.send(exchange, 400, "text/plain", "pkg and vcode needed");
			return;
		}
		String[] row = VERSIONS.get(pkg);
		int newest = row == null ? 0 : Integer.parseInt(row[1]);
		if (newest <= Integer.parseInt(vcode)) {
			StubServer.send(exchange, 200, "application/json", "{\"action\":1,\"vernum\":" + newest + ",\"url\":\"\",\"tip\":\"\"}");
			return;
		}
		String url = "http://" + HOST + apkPath(row);
		if (Arrays.asList(row[3].split(" ")).contains(field(body, "channel"))) {
			url = "market://details?id=" + pkg + "||" + url;
		}
		StubServer.send(exchange, 200, "application/json", "{\"action\":2,\"vernum\":" + newest + ",\"url\":\"" + url
				+ "\",\"tip\":\"" + row[4].replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
	}

	private static void sendApk(HttpExchange exchange, String[] row) throws IOException {
		ByteArrayOutputStream apk = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(apk)) {
			ZipEntry entry = new ZipEntry("version.txt");
			entry.setTime(0);
			zip.putNextEntry(entry);
			zip.write((row[0] + " " + row[2] + " " + row[1] + "\n").getBytes(StandardCharsets.UTF_8));
		}
		byte[] bytes = apk.toByteArray();
		String range = exchange.getRequestHeaders().getFirst("RANGE");
		int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
		if (from >= bytes.length) {
			StubServer.send(exchange, 416, "text/plain", "range not satisfiable");
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
		exchange.getResponseHeaders().set("ETag", "\"" + row[0] + "-" + row[1] + "\"");
		exchange.sendResponseHeaders(206, bytes.length - from);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes, from, bytes.length - from);
		}
	}
}
