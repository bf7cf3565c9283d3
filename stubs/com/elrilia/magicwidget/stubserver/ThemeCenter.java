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
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the theme center (not part of the app), a part of StubServer; wire format at
 * StubServer's top. Data in themes/ beside it: tabs.csv (typeid, name, typename, seq; typeid 0 is
 * the root), themes.csv (resid, the tab names listing it, mapid, downloads, updated, score, price) and
 * one pack folder per resid in the bundled pack's format (MagicManifest.xml and its images).
 */
public class ThemeCenter {

	private static final String[] HOSTS = {"themecenter.example", "themecenter-test.example"};
	private static final String BASE = "/recommendedapp";
	/** Images served per pack, and the answer fields naming them when the manifest has the element. */
	private static final String[][] IMAGES = {{"preview.png", "widgetimg", "preview"},
			{"big_preview.png", "detailimg", "big_preview"}, {"weather/preview.png", "iconimg", "weather_icon"},
			{"refresh/preview.png", "refreshimg", "refresh_icon"}, {"temp/preview.png", "numimg", "temperature_font"},
			{"time/preview.png", "timeimg", "time_font"}};

	private static File sDir;
	private static List<String[]> sTabs = new ArrayList<>();
	private static List<String[]> sThemes = new ArrayList<>();

	/** Reads the data and adds the list route and each pack's image and zip routes on both hosts. */
	static void addRoutes() {
		sDir = new File(System.getProperty("stubserver.dir", "stubs/com/elrilia/magicwidget/stubserver"), "themes");
		sTabs = readCsv("tabs.csv");
		sThemes = readCsv("themes.csv");
		for (String host : HOSTS) {
			StubServer.addRoute(host + BASE + "/remdinfo.do", ThemeCenter::remdinfo);
			for (String[] theme : sThemes) {
				File pack = new File(sDir, theme[0]);
				StubServer.addRoute(host + BASE + "/theme/" + theme[0] + ".zip", (exchange, q) -> sendZip(exchange, pack));
				for (String[] image : IMAGES) {
					File file = new File(pack, image[0]);
					StubServer.addRoute(host + BASE + "/theme/" + theme[0] + "/" + image[0],
							(exchange, q) -> send(exchange, "image/png", Files.readAllBytes(file.toPath())));
				}
			}
		}
	}

	private static List<String[]> readCsv(String name) {
		try {
			List<String> lines = Files.readAllLines(new File(sDir, name).toPath(), StandardCharsets.UTF_8);
			List<String[]> rows = new ArrayList<>();
			for (String line : lines.subList(1, lines.size())) {
				rows.add(line.split(",", -1));
			}
			return rows;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"([^\"]*)\"|[-\\d]+)").matcher(json);
		return !m.find() ? null : m.group(2) != null ? m.group(2) : m.group(1);
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** POST remdinfo.do: the tabs whose mark differs from the request's (all of them for must=1). */
	private static void remdinfo(HttpExchange exchange, Map<String, String> query) throws IOException {
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		int reqs = body.indexOf("\"reqs\"");
		if (reqs < 0) {
			StubServer.send(exchange, 200, "application/json", "{\"result\":{\"status\":0,\"msg\":\"reqs missing\",\"errorcode\":1}}");
			return;
		}
		Map<String, String> clientMarks = new HashMap<>();
		boolean must = false;
		for (Matcher m = Pattern.compile("\\{[^{}]*\\}").matcher(body.substring(reqs)); m.find();) {
			clientMarks.put(field(m.group(), "typeid"), field(m.group(), "mark"));
			must |= "1".equals(field(m.group(), "must"));
		}
		String host = exchange.getRequestURI().getHost() != null ? exchange.getRequestURI().getHost() : HOSTS[0];
		StringBuilder types = new StringBuilder();
		StringBuilder typedata = new StringBuilder();
		StringBuilder rootMark = new StringBuilder();
		for (String[] tab : sTabs.subList(1, sTabs.size())) {
			List<String> apps = new ArrayList<>();
			for (String[] theme : sThemes) {
				if (Arrays.asList(theme[1].split(" ")).contains(tab[1])) {
					apps.add(app(host, theme));
				}
			}
			String mark = Integer.toHexString(apps.hashCode());
			rootMark.append(tab[0]).append(tab[3]).append(mark);
			typedata.append(typedata.length() > 0 ? "," : "").append(
					String.format(Locale.US, "{\"typeid\":%s,\"name\":%s,\"seq\":%s}", tab[0], quote(tab[1]), tab[3]));
			boolean hasNew = must || !mark.equals(clientMarks.get(tab[0]));
			types.append(String.format(Locale.US, ",%s:{\"hasnew\":%d,\"typename\":%s,\"mark\":%s", quote(tab[0]),
					hasNew ? 1 : 0, quote(tab[2]), quote(mark)));
			types.append(hasNew ? ",\"datatype\":2,\"appdata\":[" + String.join(",", apps) + "]}" : "}");
		}
		String mark = Integer.toHexString(rootMark.toString().hashCode());
		String root = must || !mark.equals(clientMarks.get("0"))
				? String.format(Locale.US, "{\"hasnew\":1,\"typeid\":0,\"mark\":%s,\"datatype\":1,\"typename\":%s,\"typedata\":[%s]}",
						quote(mark), quote(sTabs.get(0)[2]), typedata)
				: "{\"hasnew\":0}";
		StubServer.send(exchange, 200, "application/json", "{\"result\":{\"status\":1,\"severtime\":"
				+ System.currentTimeMillis() / 1000 + "},\"types\":{\"0\":" + root + types + "}}");
	}

	/** One appdata entry: the pack's manifest, its row in themes.csv and the URLs of what it has. */
	private static String app(String host, String[] theme) {
		File pack = new File(sDir, theme[0]);
		String manifest;
		try {
			manifest = new String(Files.readAllBytes(new File(pack, "MagicManifest.xml").toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		String url = "http://" + host + BASE + "/theme/" + theme[0];
		StringBuilder sb = new StringBuilder(String.format(Locale.US,
				"{\"type\":5,\"magicwidget\":{\"resid\":%s,\"mapid\":%s,\"name\":%s,\"designer\":%s,\"versionnum\":%s,"
						+ "\"downloadurl\":%s,\"downloadcount\":%s,\"updatetime\":%s,\"score\":%s,\"price\":%s,\"size\":\"%.1f KB\","
						+ "\"usebackimg\":%d",
				quote(theme[0]), theme[2], quote(attribute(manifest, "title")), quote(attribute(manifest, "designer")),
				quote(attribute(manifest, "version")), quote(url + ".zip"), theme[3], quote(theme[4]), theme[5], quote(theme[6]),
				zip(pack).length / 1024.0, manifest.contains("<background_image") ? 1 : 0));
		for (String[] image : IMAGES) {
			sb.append(",\"").append(image[1]).append("\":").append(
					quote(manifest.contains("<" + image[2] + " ") ? url + "/" + image[0] : ""));
		}
		return sb.append("}}").toString();
	}

	private static String attribute(String manifest, String name) {
		Matcher m = Pattern.compile("<magicwidget[^>]*\\s" + name + "=\"([^\"]*)\"").matcher(manifest);
		return m.find() ? m.group(1) : "";
	}

	/** The pack folder zipped, MagicManifest.xml at the root; same bytes on every call. */
	private static byte[] zip(File pack) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(pack.toPath())) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
				ZipEntry entry = new ZipEntry(pack.toPath().relativize(file).toString().replace(File.separatorChar, '/'));
				entry.setTime(0);
				zip.putNextEntry(entry);
				zip.write(Files.readAllBytes(file));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return bytes.toByteArray();
	}

	/** GET with RANGE: bytes=N- is answered 206 with Content-Range and the bytes from N (416 past the end). */
	private static void sendZip(HttpExchange exchange, File pack) throws IOException {
		byte[] bytes = zip(pack);
		String range = exchange.getRequestHeaders().getFirst("RANGE");
		if (range == null) {
			send(exchange, "application/zip", bytes);
			return;
		}
		int from = range.matches("bytes=\\d+-") ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
		if (from >= bytes.length) {
			StubServer.send(exchange, 416, "text/plain", "range not satisfiable");
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/zip");
		exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
		exchange.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(Arrays.hashCode(bytes)) + "\"");
		exchange.sendResponseHeaders(206, bytes.length - from);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes, from, bytes.length - from);
		}
	}

	private static void send(HttpExchange exchange, String contentType, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
