package com.elrilia.magicwidget.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the servers the app talks to (not part of the app): a small HTTP server on
 * 127.0.0.1 for runs and tests on this machine. The app keeps its host names; it reaches this
 * server through the JVM proxy properties http.proxyHost=127.0.0.1 / http.proxyPort=<port>, so
 * every request arrives with its host, and a route is chosen by host + path (addRoute).
 *
 * Start (from the project root): javac -d /tmp/ss stubs/com/elrilia/magicwidget/stubserver/*.java
 * && java -cp /tmp/ss com.elrilia.magicwidget.stubserver.StubServer [port] (prints the port; 0 or
 * none = any free port), or StubServer.start() in a test. Data files
 * are read from this folder (system property stubserver.dir to read them elsewhere).
 *
 * WEATHER SERVER http://service.example, paths of com.evrotia.goweather.http.ServiceConstants.
 * Requests: GET with query parameters; the client's headers (lang, sys, ps, chan, cliVersion) are
 * accepted and not needed. Answers: JSON in UTF-8, {"status":1, ...}; {"status":0,"msg":"..."}
 * when a parameter is missing; HTTP 404 for any other path. Units: temperatures °F, wind mph,
 * times of day "H:mm" in the city's time, tz = minutes east of UTC, ts / time = ms since 1970 UTC.
 * - GET /goweatherex/city/search?k=KEYWORD : the cities whose name, state or country starts with
 *   the keyword (ignoring case):
 *   {"status":1,"cities":[{"id":"1017","name":"London","state":"England",
 *   "country":"United Kingdom","tz":0,"lat":51.51,"lng":-0.13}, ...]}
 * - GET /goweatherex/city/gps?lat=DEG&lng=DEG : the nearest city, as {"status":1,"cities":[one]}.
 * - GET /goweatherex/weather/getWeather?cities=ID,ID,... : {"status":1,"cities":[...]}, one per
 *   known id (unknown ids are left out), each the city fields above (no lat/lng) plus
 *   "ts" time of the observation (the start of the current hour), "type" 1 n/a 2 sunny 3 cloudy
 *   4 overcast 5 snow 6 fog 7 rain 8 thunderstorm, "description", "temp", "high", "low",
 *   "feels", "humidity" %, "pop" % chance of rain, "wind" compass text, "wind_dir" 1 calm,
 *   3 S 4 SSW 5 SW 6 WSW 7 W 8 WNW 9 NW 10 NNW 11 N 12 NNE 13 NE 14 ENE 15 E 16 ESE 17 SE 18 SSE,
 *   "wind_mph", "sunrise", "sunset", "barometer" inHg, "dewpoint", "visibility" miles, "uv",
 *   "hourly":[{"time","type","temp","pop"}] 24 hours from the current hour,
 *   "forecast":[{"y","m" 1-12,"d","type","high","low"}] 7 days from the city's today,
 *   "alerts":[{"id","exp" "yyyy/MM/dd HH:mm Z" in the city's zone,"text"}] today's alerts.
 * Data: cities.csv (ids as in res/raw/go_city, names, tz, coordinates) and weather.csv (per city
 * a cycle of daily observations: type, high, low, humidity, pop, wind, alert). A date's weather is
 * the cycle's entry for it (days since 1970 in the city's zone, modulo the cycle); the hour's
 * temperature runs from the day's low at 3:00 to its high at 15:00; sunrise and sunset come from
 * the date and the coordinates.
 *
 * THEME CENTER http://themecenter.example (and themecenter-test.example), ThemeCenter.java.
 * - POST /recommendedapp/remdinfo.do?rd=N, body JSON {"phead":{...},"reqs":[{"typeid","itp","must",
 *   "mark","pageid","access"}, ...]} (typeid, must, mark read). Answer {"result":{"status":1,
 *   "severtime":S},"types":{"0":ROOT,"11":TAB,...}}: ROOT {"hasnew":1,"typeid":0,"mark","datatype":1,
 *   "typename","typedata":[{"typeid","name":"feature"|"all","seq"}]} or {"hasnew":0} when the root
 *   req's mark is current; TAB {"hasnew","typename","mark"} plus, when new, "datatype":2,"appdata":
 *   [{"type":5,"magicwidget":{"resid","mapid","name","designer","versionnum","downloadurl",
 *   "downloadcount","updatetime","score","price","size","usebackimg" 1|0,"widgetimg","detailimg",
 *   "iconimg","refreshimg","numimg","timeimg" (URLs, "" when the pack lacks that part)}}]. A mark
 *   is a hash of the tab's listing; must=1 answers every tab as new; no reqs: status 0.
 * - GET /recommendedapp/theme/RESID/{preview.png,big_preview.png,weather/preview.png,...}: the
 *   pack's image. GET /recommendedapp/theme/RESID.zip (RANGE: bytes=N- optional): the pack zipped,
 *   MagicManifest.xml at its root; with RANGE 206, Content-Range, ETag, the bytes from N.
 *
 * VERSION SERVER http://update.example (About's update check), VersionServer.java; data versions.csv
 * (per package the newest vcode and vname, the market channels, the tip).
 * - POST /magicwidget/version/check, body JSON {"pkg","type","vname","vcode","client","channel",
 *   "lang"}: {"action":2,"vernum":NEWEST,"url":URL,"tip":TIP} when NEWEST > vcode, else
 *   {"action":1,"vernum":NEWEST,"url":"","tip":""}; URL is the apk below, on a market channel
 *   "market://details?id=PKG||" + the apk; no pkg/vcode: 400.
 * - GET /magicwidget/apk/PKG-VNAME.apk (RANGE: bytes=N- optional): a placeholder apk (a zip with
 *   version.txt), 206 with Content-Range, ETag, the bytes from N.
 */
public class StubServer {

	/** Answers one request; query holds the decoded query parameters. */
	public interface Route {
		void serve(HttpExchange exchange, Map<String, String> query) throws IOException;
	}

	private static final Map<String, Route> ROUTES = new HashMap<>();
	private static final String WEATHER_HOST = "service.example";
	private static final String[] TYPES = {"", "N/A", "Sunny", "Cloudy", "Overcast", "Snow", "Fog", "Rain", "Thunderstorm"};
	private static final String[] WINDS = {"", "Calm", "Variable", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW", "N",
			"NNE", "NE", "ENE", "E", "ESE", "SE", "SSE"};

	private static List<String[]> sCities;
	private static Map<String, List<String[]>> sWeather;
	private static HttpServer sServer;

	static {
		addRoute(WEATHER_HOST + "/goweatherex/city/search", StubServer::searchCity);
		addRoute(WEATHER_HOST + "/goweatherex/city/gps", StubServer::nearestCity);
		addRoute(WEATHER_HOST + "/goweatherex/weather/getWeather", StubServer::getWeather);
		VersionServer.addRoutes();
		ThemeCenter.addRoutes();
	}

	public static void addRoute(String hostAndPath, Route route) {
		ROUTES.put(hostAndPath, route);
	}

	/** Starts once on any free port; answers the port. */
	public static int start() throws IOException {
		return start(0);
	}

	public static synchronized int start(int port) throws IOException {
		if (sServer == null) {
			File dir = new File(System.getProperty("stubserver.dir", "stubs/com/elrilia/magicwidget/stubserver"));
			sCities = readCsv(new File(dir, "cities.csv"));
			sWeather = new HashMap<>();
			for (String[] day : readCsv(new File(dir, "weather.csv"))) {
				sWeather.computeIfAbsent(day[0], id -> new ArrayList<>()).add(day);
			}
			sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			sServer.createContext("/", StubServer::dispatch);
			sServer.start();
		}
		return sServer.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		System.out.println("StubServer on 127.0.0.1:" + start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
	}

	private static List<String[]> readCsv(File file) throws IOException {
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		List<String[]> rows = new ArrayList<>();
		for (String line : lines.subList(1, lines.size())) {
			rows.add(line.split(",", -1));
		}
		return rows;
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		// Through a proxy the URI is absolute (http://host/path); asked directly, Host names it.
		String host = exchange.getRequestURI().getHost();
		if (host == null) {
			host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
		}
		Route route = ROUTES.get(host + exchange.getRequestURI().getPath());
		Map<String, String> query = new HashMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		try {
			if (route == null) {
				send(exchange, 404, "text/plain", "no such path");
			} else {
				route.serve(exchange, query);
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	public static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	// ---------------------------------------------------------------- weather server

	private static void searchCity(HttpExchange exchange, Map<String, String> query) throws IOException {
		String keyword = query.get("k");
		if (keyword == null || keyword.trim().isEmpty()) {
			send(exchange, 200, "application/json", "{\"status\":0,\"msg\":\"k missing\"}");
			return;
		}
		keyword = keyword.trim().toLowerCase(Locale.ROOT);
		List<String> cities = new ArrayList<>();
		for (String[] city : sCities) {
			if (city[0].toLowerCase(Locale.ROOT).startsWith(keyword) || city[2].toLowerCase(Locale.ROOT).startsWith(keyword)
					|| city[3].toLowerCase(Locale.ROOT).startsWith(keyword)) {
				cities.add(cityFields(city) + String.format(Locale.US, ",\"lat\":%s,\"lng\":%s}", city[5], city[6]));
			}
		}
		send(exchange, 200, "application/json", "{\"status\":1,\"cities\":[" + String.join(",", cities) + "]}");
	}

	private static void nearestCity(HttpExchange exchange, Map<String, String> query) throws IOException {
		double lat, lng;
		try {
			lat = Double.parseDouble(query.get("lat"));
			lng = Double.parseDouble(query.get("lng"));
		} catch (RuntimeException e) {
			send(exchange, 200, "application/json", "{\"status\":0,\"msg\":\"lat/lng missing\"}");
			return;
		}
		String[] nearest = null;
		double best = Double.MAX_VALUE;
		for (String[] city : sCities) {
			double dLat = Math.toRadians(Double.parseDouble(city[5]) - lat);
			double dLng = Math.toRadians(Double.parseDouble(city[6]) - lng);
			// haversine, without the constant factors
			double d = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
					* Math.cos(Math.toRadians(Double.parseDouble(city[5]))) * Math.pow(Math.sin(dLng / 2), 2);
			if (d < best) {
				best = d;
				nearest = city;
			}
		}
		send(exchange, 200, "application/json", "{\"status\":1,\"cities\":[" + cityFields(nearest)
				+ String.format(Locale.US, ",\"lat\":%s,\"lng\":%s}", nearest[5], nearest[6]) + "]}");
	}

	/** {"id","name","state","country","tz" without the closing brace. */
	private static String cityFields(String[] city) {
		return String.format(Locale.US, "{\"id\":%s,\"name\":%s,\"state\":%s,\"country\":%s,\"tz\":%s",
				quote(city[1]), quote(city[0]), quote(city[2]), quote(city[3]), city[4]);
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void getWeather(HttpExchange exchange, Map<String, String> query) throws IOException {
		String ids = query.get("cities");
		if (ids == null) {
			send(exchange, 200, "application/json", "{\"status\":0,\"msg\":\"cities missing\"}");
			return;
		}
		Map<String, String[]> byId = new LinkedHashMap<>();
		for (String[] city : sCities) {
			byId.put(city[1], city);
		}
		List<String> answers = new ArrayList<>();
		long now = System.currentTimeMillis();
		for (String id : ids.split(",")) {
			if (byId.containsKey(id.trim()) && sWeather.containsKey(id.trim())) {
				answers.add(weather(byId.get(id.trim()), sWeather.get(id.trim()), now));
			}
		}
		send(exchange, 200, "application/json", "{\"status\":1,\"cities\":[" + String.join(",", answers) + "]}");
	}

	/** The weather of one city at the given time, from its cycle of days. */
	private static String weather(String[] city, List<String[]> cycle, long now) {
		int tz = Integer.parseInt(city[4]);
		double lat = Double.parseDouble(city[5]);
		double lng = Double.parseDouble(city[6]);
		long localMinutes = Math.floorDiv(now, 60000L) + tz;
		long epochDay = Math.floorDiv(localMinutes, 1440L);
		double hour = Math.floorMod(localMinutes, 1440L) / 60.0;
		String[] today = cycle.get((int) Math.floorMod(epochDay, (long) cycle.size()));
		LocalDate date = LocalDate.ofEpochDay(epochDay);
		int[] sun = sunriseSunset(date, lat, lng, tz);
		boolean daytime = hour * 60 >= sun[0] && hour * 60 < sun[1];
		int type = Integer.parseInt(today[2]);
		double temp = temperature(today, hour);
		int humidity = Integer.parseInt(today[5]);
		int pop = Integer.parseInt(today[6]);
		double wind = Double.parseDouble(today[7]);
		int windDir = Integer.parseInt(today[8]);
		double feels = temp;
		if (temp < 50 && wind > 3) {
			double v = Math.pow(wind, 0.16);
			feels = 35.74 + 0.6215 * temp - 35.75 * v + 0.4275 * temp * v;
		} else if (temp > 80) {
			feels = 0.5 * (temp + 61 + (temp - 68) * 1.2 + humidity * 0.094);
		}
		StringBuilder sb = new StringBuilder(cityFields(city));
		sb.append(String.format(Locale.US, ",\"ts\":%d,\"type\":%d,\"description\":%s,\"temp\":%.1f,\"high\":%s,\"low\":%s,"
				+ "\"feels\":%.1f,\"humidity\":%d,\"pop\":%d,\"wind\":%s,\"wind_dir\":%d,\"wind_mph\":%s,\"sunrise\":\"%s\","
				+ "\"sunset\":\"%s\",\"barometer\":%.2f,\"dewpoint\":%.1f,\"visibility\":%.1f,\"uv\":%d",
				now - now % 3600000L, type, quote(type == 2 && !daytime ? "Clear" : TYPES[type]), temp, today[3], today[4],
				feels, humidity, pop, quote(WINDS[windDir]), windDir, today[7], hhmm(sun[0]), hhmm(sun[1]),
				29.92 + (40 - pop) / 400.0, temp - (100 - humidity) * 0.36, 10 - pop / 12.5,
				daytime ? (type <= 3 ? 7 : 3) : 0));
		sb.append(",\"hourly\":[");
		long hourStart = now - now % 3600000L;
		for (int i = 0; i < 24; i++) {
			long minutes = (hourStart / 60000L) + i * 60L + tz;
			String[] day = cycle.get((int) Math.floorMod(Math.floorDiv(minutes, 1440L), (long) cycle.size()));
			sb.append(i > 0 ? "," : "").append(String.format(Locale.US, "{\"time\":%d,\"type\":%s,\"temp\":%.1f,\"pop\":%s}",
					hourStart + i * 3600000L, day[2], temperature(day, Math.floorMod(minutes, 1440L) / 60.0), day[6]));
		}
		sb.append("],\"forecast\":[");
		for (int i = 0; i < 7; i++) {
			String[] day = cycle.get((int) Math.floorMod(epochDay + i, (long) cycle.size()));
			LocalDate d = date.plusDays(i);
			sb.append(i > 0 ? "," : "").append(String.format(Locale.US, "{\"y\":%d,\"m\":%d,\"d\":%d,\"type\":%s,\"high\":%s,\"low\":%s}",
					d.getYear(), d.getMonthValue(), d.getDayOfMonth(), day[2], day[3], day[4]));
		}
		sb.append("],\"alerts\":[");
		if (!today[9].isEmpty()) {
			String exp = date.atTime(23, 59).atOffset(ZoneOffset.ofTotalSeconds(tz * 60))
					.format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm Z", Locale.US));
			sb.append(String.format(Locale.US, "{\"id\":%d,\"exp\":\"%s\",\"text\":%s}",
					Integer.parseInt(city[1]) * 100 + Integer.parseInt(today[1]), exp, quote(today[9])));
		}
		return sb.append("]}").toString();
	}

	/** °F at the local hour: the day's low at 3:00, its high at 15:00. */
	private static double temperature(String[] day, double hour) {
		double high = Double.parseDouble(day[3]);
		double low = Double.parseDouble(day[4]);
		return (high + low) / 2 - (high - low) / 2 * Math.cos(2 * Math.PI * (hour - 3) / 24);
	}

	/** Local minutes of sunrise and sunset (solar declination and hour angle; no equation of time). */
	private static int[] sunriseSunset(LocalDate date, double lat, double lng, int tz) {
		double declination = -23.44 * Math.cos(2 * Math.PI / 365 * (date.getDayOfYear() + 10));
		double cos = -Math.tan(Math.toRadians(lat)) * Math.tan(Math.toRadians(declination));
		double halfDay = 4 * Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos))));
		double noon = 720 - 4 * lng + tz;
		return new int[] {(int) Math.round(noon - halfDay), (int) Math.round(noon + halfDay)};
	}

	private static String hhmm(int minutes) {
		int m = Math.floorMod(minutes, 1440);
		return String.format(Locale.US, "%d:%02d", m / 60, m % 60);
	}
}
