/*
 * Tests the bundled city search, the online search and the forecast fetch under Robolectric with a
 * paused main looper. Once per class, a local feed server starts and the JVM's HTTP proxy
 * properties point at it, so the app's plain HTTP requests reach the feed. The feed's day is
 * pinned so that forecast dates are fixed. Search tests read provider cursors through the content
 * resolver and close them, and a close-guard scan then checks that no provider left a cursor open.
 * Network tests register listeners that append event strings and poll the main looper until the
 * awaited event is the latest one.
 */
package com.drarevan.weatherapp.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.drarevan.weatherapp.AppTestSupport;
import com.drarevan.weatherapp.network.WeatherActionProvider;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import feed.WeatherFeedServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowCloseGuard;

/** The bundled city directory's search rules, and the online search and forecast fetch against the local feed; no cursor left open. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CityDirectoryTest {

    @BeforeClass
    public static void startFeed() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(WeatherFeedServer.start()));
        // The pinned day fixes the dates that later tests read from the forecast row, such as
        // obsdate1 and firstday.
        WeatherFeedServer.setToday(LocalDate.of(2025, 12, 25));
    }

    @AfterClass
    public static void stopFeed() {
        WeatherFeedServer.stop();
        WeatherFeedServer.setToday(null);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Reads the named column from every remaining row, then closes the cursor itself, so callers
     * never hold it. getColumnIndexOrThrow fails the test if the provider lacks the column.
     */
    private static List<String> column(Cursor c, String column) {
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) {
            values.add(c.getString(c.getColumnIndexOrThrow(column)));
        }
        c.close();
        return values;
    }

    /**
     * The search text goes in the selection argument of query, with no selectionArgs; the tests
     * below show the local provider matching on it.
     */
    private static List<String> search(String text) {
        return column(RuntimeEnvironment.getApplication().getContentResolver().query(
                WeatherCityListLocalProvider.CONTENT_URI, null, text, null, null), "cityname");
    }

    @Test
    public void localSearchMatchesPrefixAdminAreaAndExactName() {
        // A name prefix matches cities in this order: "lon" gives London, then Long Beach.
        assertEquals(Arrays.asList("London,United Kingdom(England)", "Long Beach,United States(California)"), search("lon"));
        List<String> california = search("california");
        // A match on an admin area gives all 7 cities whose suffix is "(California)".
        assertEquals(7, california.size());
        assertTrue(california.stream().allMatch(n -> n.endsWith("(California)")));
        // An exact name brings its admin area's cities, the named city first.
        List<String> buffalo = search("buffalo");
        assertEquals("Buffalo,United States(New York)", buffalo.get(0));
        assertEquals(5, buffalo.size());
        List<String> newYork = search("New York");
        assertEquals("New York,United States(New York)", newYork.get(0));
        assertEquals(5, newYork.size());
    }

    @Test
    public void chineseLocalesSearchTheirOwnTableFirst() {
        try {
            // Each setDefault changes only the locale seen by the next search, so the same text is
            // checked against the Simplified and then the Traditional output.
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            assertEquals(Arrays.asList("上海,中国(上海)"), search("上海"));
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            assertEquals(Arrays.asList("上海,中國(上海)"), search("上海"));
            assertEquals(Arrays.asList("廣州,中國(廣東)", "深圳,中國(廣東)"), search("廣東"));
        } finally {
            // This sets US rather than restoring the earlier default, and the other tests assume a
            // US locale.
            Locale.setDefault(Locale.US);
        }
    }

    /** Where each cursor that the provider opened and left open was opened. */
    private static List<String> openCursors(Class<?> provider) {
        List<String> open = new ArrayList<>();
        for (Throwable t : ShadowCloseGuard.getErrors()) {
            for (StackTraceElement e : t.getStackTrace()) {
                // An error counts only if its message mentions AbstractCursor and one of its stack
                // frames is in the given provider class. The first such frame is recorded and
                // break stops the scan, so each leak adds one entry.
                if (t.getMessage().contains("AbstractCursor") && e.getClassName().equals(provider.getName())) {
                    open.add(e.toString());
                    break;
                }
            }
        }
        return open;
    }

    @Test
    public void searchesInEachLanguageAndTheFavouritesLeaveNoCursorOpen() {
        try {
            // Three locales times two searches, so every table the locales select is queried
            // before the leak check.
            for (Locale l : new Locale[] { Locale.US, Locale.SIMPLIFIED_CHINESE, Locale.GERMANY }) {
                Locale.setDefault(l);
                search("lon");
                search("california");
            }
        } finally {
            Locale.setDefault(Locale.US);
        }
        // Comparing against an empty list makes a failure print the frame where each leaked cursor
        // was opened.
        assertEquals(new ArrayList<String>(), openCursors(WeatherCityListLocalProvider.class));
        // The inserted favourite gives the recent-cities query a row to read before the leak check
        // for that provider.
        AppTestSupport.insertFavourite("cityId:328328", "London", "GB", 1);
        column(RuntimeEnvironment.getApplication().getContentResolver().query(
                WeatherCityListRecentProvider.CONTENT_URI, null, null, null, null), "cityname");
        assertEquals(new ArrayList<String>(), openCursors(WeatherCityListRecentProvider.class));
    }

    /** A provider whose callbacks are added to events as "search name", "update id", "error id"... */
    private static WeatherActionProvider provider(Context app, List<String> events) {
        WeatherActionProvider provider = new WeatherActionProvider(app, "CityDirectoryTest");
        provider.setOnlineSearchListener(new WeatherActionProvider.OnlineSearchListener() {
            public void doOnlineSearchUpdate(String s) { events.add("search " + s); }
            public void doOnlineSearchError(String s) { events.add("search error " + s); }
            public void doOnlineSearchTimeout(String s) { events.add("search timeout " + s); }
        });
        provider.setOnUpdateActionListener(new WeatherActionProvider.OnUpdateActionListener() {
            // doSearch records nothing, so it never changes which event await sees last.
            public void doSearch() { }
            public void doUpdate(String s) { events.add("update " + s); }
            public void doUpdateError(String s) { events.add("error " + s); }
            public void doUpdateTimeout(String s) { events.add("timeout " + s); }
        });
        return provider;
    }

    @Test
    public void onlineSearchAndForecastFetchGoThroughTheFeed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        WeatherActionProvider provider = provider(app, events);

        // The search ends when "search kuala" arrives. Its single result is then read back from
        // the online provider.
        provider.searchCityList(app, "kuala", 0, WeatherActionProvider.ACTION_TYPE_SEARCH, 1);
        await(events, "search kuala");
        Cursor found = app.getContentResolver().query(WeatherCityListOnlineProvider.CONTENT_URI, null, null, null, null);
        assertEquals(1, found.getCount());
        found.moveToFirst();
        assertEquals("Kuala Lumpur,Malaysia(Kuala Lumpur)", found.getString(found.getColumnIndexOrThrow("cityname")));
        // This id string is the key passed to refreshWeatherInfo and used in the forecast row's
        // cityid selection.
        assertEquals("cityId:228101", found.getString(found.getColumnIndexOrThrow("cityid")));
        found.close();

        provider.refreshWeatherInfo(app, "cityId:228101", WeatherActionProvider.ACTION_TYPE_UPDATE_CURRENT);
        await(events, "update cityId:228101");
        Cursor row = app.getContentResolver().query(WeatherForecastProvider.CONTENT_URI, null,
                "cityid=?", new String[] { "cityId:228101" }, null);
        assertTrue(row.moveToFirst());
        assertEquals("Kuala Lumpur", row.getString(row.getColumnIndexOrThrow("cityname")));
        assertEquals("MY", row.getString(row.getColumnIndexOrThrow("country")));
        // obsdate1 is the pinned feed day written as month/day/year, and firstday is that day's
        // weekday name.
        assertEquals("12/25/2025", row.getString(row.getColumnIndexOrThrow("obsdate1")));
        assertEquals("Thursday", row.getString(row.getColumnIndexOrThrow("firstday")));
        row.close();

        // An id the feed does not know must end in the update-error callback, with no update or
        // timeout event after it.
        provider.refreshWeatherInfo(app, "cityId:999999", WeatherActionProvider.ACTION_TYPE_UPDATE_CURRENT);
        await(events, "error cityId:999999");
    }

    @Test
    public void aChineseNameIsSearchedInTheCallersLanguageAndANightFeedFillsTodayFromTheNight() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        WeatherActionProvider provider = provider(app, events);
        // A feed that answers every request with one night document and keeps the queries.
        List<String> queries = new ArrayList<>();
        // The document has daylight False, a daytime low of 50 and a nighttime low of 41. The last
        // assertion expects 41, so a night feed takes today's low from the nighttime element.
        byte[] night = ("<weatherfeed><local><cityId>1</cityId></local><currentconditions daylight=\"False\"/>"
                + "<forecast><day number=\"1\"><daytime><lowtemperature>50</lowtemperature></daytime>"
                + "<nighttime><lowtemperature>41</lowtemperature></nighttime></day></forecast></weatherfeed>")
                .getBytes(StandardCharsets.UTF_8);
        HttpServer feed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        feed.createContext("/", ex -> {
            // getQuery returns the decoded query, which is why the recorded search keeps the
            // Chinese text as plain characters.
            queries.add(ex.getRequestURI().getQuery());
            // The content length is the exact byte count, and closing the exchange ends the
            // response after the single write.
            ex.sendResponseHeaders(200, night.length);
            ex.getResponseBody().write(night);
            ex.close();
        });
        feed.start();
        System.setProperty("http.proxyPort", String.valueOf(feed.getAddress().getPort()));
        try {
            // The last argument comes back as LangId in the recorded query, 13 here.
            provider.searchCityList(app, "上海", 0, WeatherActionProvider.ACTION_TYPE_SEARCH, 13);
            await(events, "search 上海");
            provider.refreshWeatherInfo(app, "cityId:1", WeatherActionProvider.ACTION_TYPE_UPDATE_CURRENT);
            await(events, "update cityId:1");
        } finally {
            feed.stop(0);
            // Points the proxy back at the port that WeatherFeedServer.start() returns, so the
            // tests after this one use the shared feed.
            System.setProperty("http.proxyPort", String.valueOf(WeatherFeedServer.start()));
        }
        assertEquals("location=上海&LangId=13", queries.get(0));
        // column closes this cursor. A single row is expected, holding the nighttime low.
        assertEquals(Arrays.asList("41"), column(app.getContentResolver().query(WeatherForecastProvider.CONTENT_URI,
                null, "cityid=?", new String[] { "cityId:1" }, null), "firstlowtemp"));
    }

    /** The first request's timer must not outlive it: 30 s on, no timeout is reported. */
    @Test
    public void twoRefreshesInARowReportNoLateTimeout() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        WeatherActionProvider provider = provider(app, events);
        // The two refreshes go out back to back, and only the second one's update is awaited.
        provider.refreshWeatherInfo(app, "cityId:228101", WeatherActionProvider.ACTION_TYPE_UPDATE_CURRENT);
        provider.refreshWeatherInfo(app, "cityId:347611", WeatherActionProvider.ACTION_TYPE_UPDATE_CURRENT);
        await(events, "update cityId:347611");
        // 31000 ms is one second past the 30 s in the doc comment. Idling the paused main looper
        // then runs any delayed callback left from the first request.
        Thread.sleep(31000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("update cityId:347611", events.get(events.size() - 1));
    }

    /**
     * Polls every 10 ms for up to 10 s. Each pass idles the main looper, because in paused mode
     * posted callbacks run only when idled. The final assertion needs the awaited event to be the
     * latest, so an event arriving after it fails the test. On timeout it fails with the last
     * event, or null if there were none.
     */
    private static void await(List<String> events, String event) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!events.contains(event) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(event, events.isEmpty() ? null : events.get(events.size() - 1));
    }
}
