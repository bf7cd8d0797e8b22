/*
 * Replacement for the partner weather feed, for runs and tests on this machine.
 * Own code, written from what the app sends (network/WeatherActionProvider: updateLink, searchLink,
 * dynamicLink) and what it reads (network/WeatherForecastProviderHandler). It builds its answers
 * from the cities in /weather-feed-cities.csv (a test resource, stubs/weather-feed/data).
 * The app's URLs name host weather-feed.example; point http.proxyHost/http.proxyPort at this
 * server and it gets them in absolute form.
 */
package feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves a local HTTP feed that answers two XML endpoints from city rows loaded from a CSV
 * resource. start loads the rows into the shared static header and cities lists, then binds a
 * server whose single handler routes by path: weather-data.asp picks a city by id or by nearest
 * coordinates and builds a full forecast document with weather, and city-find.asp lists the cities
 * whose name starts with the given text. setToday changes the forecast dates for every later
 * request, and stop clears the server so the next start rereads the CSV.
 */
public class WeatherFeedServer {
	private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
	private static final DateTimeFormatter OBSDATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
	/**
	 * Night text for day icons 1 to 5, read at index icon - 1 when a forecast day's night half is
	 * built.
	 */
	private static final String[] NIGHT_TEXT = {"Clear", "Mostly Clear", "Partly Cloudy", "Intermittent Clouds", "Hazy Moonlight"};

	private static HttpServer server;
	private static LocalDate today;
	private static List<String> header;
	private static List<Map<String, String>> cities;

	/** Starts the server on a free port of 127.0.0.1 (once) and returns that port. */
	public static synchronized int start() throws IOException {
		// Repeated start calls return the running server's port without rereading the CSV.
		if (server == null) {
			load();
			// Port 0 lets the system choose a free port, and backlog 0 takes the system default.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", WeatherFeedServer::handle);
			server.start();
		}
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			// A delay of 0 closes the server without waiting for exchanges that are still in
			// progress.
			server.stop(0);
			server = null;
		}
	}

	/** Pins the first forecast day (obsdate of day 1); null goes back to each city's own today. */
	public static void setToday(LocalDate date) {
		// weather reads this on each request and uses it only for the forecast dates; the clock,
		// daylight flag and offset still come from the city's time zone.
		today = date;
	}

	/** Runs the server until the process ends, printing its port. */
	public static void main(String[] args) throws IOException {
		System.out.println("weather-feed on 127.0.0.1:" + start());
	}

	private static void load() throws IOException {
		// Reset so that on a reload the first data line again becomes the header.
		header = null;
		cities = new ArrayList<>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				WeatherFeedServer.class.getResourceAsStream("/weather-feed-cities.csv"), StandardCharsets.UTF_8))) {
			// Blank lines and lines starting with # are skipped before header detection, so
			// comments may come before the header.
			for (String line; (line = in.readLine()) != null; ) {
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				// A limit of -1 keeps trailing empty cells, so "a,b," gives three cells. Cells
				// cannot hold commas, and a row with fewer cells than the header makes load throw.
				List<String> cells = Arrays.asList(line.split(",", -1));
				if (header == null) {
					header = cells;
					continue;
				}
				Map<String, String> city = new LinkedHashMap<>();
				for (int i = 0; i < header.size(); i++) {
					city.put(header.get(i), cells.get(i));
				}
				cities.add(city);
			}
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			// Keys come back lowercased, so the checks below use lowercase names.
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String path = ex.getRequestURI().getPath();
			String xml;
			if (path.equals("/widget/partner/weather-data.asp")) {
				Map<String, String> city;
				if (q.containsKey("location")) {
					city = byId(q.get("location"));
				} else if (q.containsKey("latitude") && q.containsKey("longitude")) {
					// A latitude or longitude that is not a number throws NumberFormatException,
					// which the catch turns into a 400.
					city = nearest(Double.parseDouble(q.get("latitude")), Double.parseDouble(q.get("longitude")));
				} else {
					send(ex, 400, "location or latitude/longitude needed");
					return;
				}
				// byId gives null for an unknown id; nearest gives null only when there are no
				// cities.
				if (city == null) {
					send(ex, 404, "unknown location");
					return;
				}
				xml = weather(city);
			} else if (path.equals("/widget/partner/city-find.asp") && q.containsKey("location")) {
				xml = cityFind(q.get("location"));
			} else {
				send(ex, 404, "not found");
				return;
			}
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			send(ex, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml);
		} catch (RuntimeException e) {
			send(ex, 400, String.valueOf(e));
		}
	}

	/** Parameter names are matched without case (the app sends both LangId and Langid). */
	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				// Pairs with no '=' or an empty name are dropped, and a repeated name keeps the
				// last value.
				if (eq > 0) {
					q.put(pair.substring(0, eq).toLowerCase(Locale.ROOT),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static Map<String, String> byId(String id) {
		for (Map<String, String> city : cities) {
			// Exact, case-sensitive match on the whole cityId value.
			if (city.get("cityId").equals(id)) {
				return city;
			}
		}
		return null;
	}

	/** The city closest to the point (longitude differences shrunk by the cosine of latitude). */
	private static Map<String, String> nearest(double lat, double lon) {
		Map<String, String> best = null;
		double bestD = Double.MAX_VALUE;
		for (Map<String, String> city : cities) {
			double dLat = Double.parseDouble(city.get("lat")) - lat;
			// Scaling by the cosine makes a degree of longitude count for less away from the
			// equator: at latitude 60 the cosine is 0.5, so 2 degrees of longitude weigh like 1 of
			// latitude.
			double dLon = (Double.parseDouble(city.get("lon")) - lon) * Math.cos(Math.toRadians(lat));
			double d = dLat * dLat + dLon * dLon;
			// Squared distances are compared, so no square root is needed, and with strict < the
			// earlier row wins a tie.
			if (d < bestD) {
				bestD = d;
				best = city;
			}
		}
		return best;
	}

	private static String cityFind(String name) {
		// Matching is a case-insensitive prefix test, so an empty location lists every city.
		String prefix = name.toLowerCase(Locale.ROOT);
		StringBuilder x = new StringBuilder("<weatherfeed><citylist>");
		for (Map<String, String> c : cities) {
			if (c.get("city").toLowerCase(Locale.ROOT).startsWith(prefix)) {
				x.append("<location city=\"").append(esc(c.get("city")))
						.append("\" country=\"").append(esc(c.get("country")))
						.append("\" countryCode=\"").append(esc(c.get("countryCode")))
						.append("\" adminArea=\"").append(esc(c.get("adminArea")))
						.append("\" location=\"").append(esc(c.get("cityId"))).append("\"/>");
			}
		}
		return x.append("</citylist></weatherfeed>").toString();
	}

	private static String weather(Map<String, String> c) {
		String id = c.get("cityId");
		// Keeps the text after the first ':', so "ab:123" gives "123"; an id without ':' is kept
		// whole because indexOf returns -1.
		String number = id.substring(id.indexOf(':') + 1);
		ZonedDateTime now = ZonedDateTime.now(ZoneId.of(c.get("timeZone")));
		LocalDate first = today != null ? today : now.toLocalDate();
		LocalTime clock = now.toLocalTime();
		// sunrise and sunset use the "h:mm a" form, such as "6:05 AM". A clock exactly equal to
		// either counts as night.
		boolean daylight = clock.isAfter(LocalTime.parse(c.get("sunrise"), CLOCK))
				&& clock.isBefore(LocalTime.parse(c.get("sunset"), CLOCK));
		// A whole-hour offset prints as an integer and any other as a decimal: -300 minutes gives
		// "-5", and 330 minutes gives 330 % 60 = 30, so "5.5".
		int offsetMinutes = now.getOffset().getTotalSeconds() / 60;
		String link = "http://weather-feed.example/m/forecast.asp?location=" + id;

		StringBuilder x = new StringBuilder("<weatherfeed>");
		x.append("<units><temp>F</temp><dist>MI</dist><speed>MPH</speed><pres>IN</pres><prec>IN</prec></units>");
		x.append("<local>").append(el("city", c.get("city"))).append(el("adminArea", c.get("adminArea")))
				.append("<country code=\"").append(esc(c.get("countryCode"))).append("\">")
				.append(esc(c.get("country"))).append("</country>")
				.append(el("cityId", number)).append(el("lat", c.get("lat"))).append(el("lon", c.get("lon")))
				.append(el("time", String.format("%02d:%02d", clock.getHour(), clock.getMinute())))
				.append(el("currentGmtOffset", offsetMinutes % 60 == 0 ? String.valueOf(offsetMinutes / 60)
						: String.valueOf(offsetMinutes / 60.0)))
				.append("</local>");
		x.append("<currentconditions daylight=\"").append(daylight ? "True" : "False").append("\">")
				.append(el("mobileLink", link + "&day=0"))
				.append(el("observationtime", now.format(CLOCK)))
				.append(el("temperature", c.get("temperature"))).append(el("humidity", c.get("humidity")))
				.append(el("weathertext", c.get("weatherText"))).append(el("weathericon", c.get("weatherIcon")))
				.append(el("windspeed", c.get("windSpeed"))).append(el("uvindex", c.get("uvIndex")))
				.append(el("cloudcover", c.get("cloudCover"))).append(el("obsDaylight", daylight ? "True" : "False"))
				.append("</currentconditions>");
		x.append("<forecast>");
		// Reads the five columns day1 to day5. A field with fewer than five ';' parts, or a
		// non-numeric icon, throws and becomes a 400.
		for (int d = 1; d <= 5; d++) {
			// high;low;icon;rain;text
			String[] f = c.get("day" + d).split(";");
			LocalDate date = first.plusDays(d - 1);
			int icon = Integer.parseInt(f[2]);
			// Day icons 1 to 5 map to night icons 33 to 37 with text from NIGHT_TEXT, so icon 3
			// gives 35 and "Partly Cloudy". Other icons keep the day icon and text, and an icon of
			// 0 or less throws on the array index.
			String nightIcon = icon <= 5 ? String.valueOf(icon + 32) : f[2];
			String nightText = icon <= 5 ? NIGHT_TEXT[icon - 1] : f[4];
			x.append("<day number=\"").append(d).append("\">")
					.append(el("obsdate", date.format(OBSDATE)))
					.append(el("daycode", date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US)))
					.append(el("sunrise", c.get("sunrise"))).append(el("sunset", c.get("sunset")))
					.append(el("mobileLink", link + "&day=" + d))
					.append(half("daytime", f[4], f[2], f[0], f[1], f[3]))
					.append(half("nighttime", nightText, nightIcon, f[0], f[1], f[3]))
					.append("</day>");
		}
		x.append("</forecast>");
		// The moon phase is dated with the first forecast day.
		x.append("<moon><phase date=\"").append(first.format(OBSDATE)).append("\" text=\"")
				.append(esc(c.get("moonPhase"))).append("\"/></moon>");
		x.append("<indices>");
		// Each column after day5 becomes an indice in header order. Without a day5 column, indexOf
		// gives -1, so the loop covers every column.
		for (int i = header.indexOf("day5") + 1; i < header.size(); i++) {
			x.append("<indice name=\"").append(esc(header.get(i))).append("\" value=\"")
					.append(esc(c.get(header.get(i)))).append("\"/>");
		}
		return x.append("</indices></weatherfeed>").toString();
	}

	private static String half(String tag, String text, String icon, String high, String low, String rain) {
		return "<" + tag + ">" + el("txtshort", text) + el("weathericon", icon) + el("hightemperature", high)
				+ el("lowtemperature", low) + el("rainamount", rain) + "</" + tag + ">";
	}

	private static String el(String tag, String text) {
		return "<" + tag + ">" + esc(text) + "</" + tag + ">";
	}

	private static String esc(String s) {
		// '&' is replaced first so the entities added by the later replacements are not escaped
		// again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// The exact byte length is sent as the content length, and closing the body stream ends
		// the exchange.
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
