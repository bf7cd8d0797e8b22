package com.drarevan.weatherapp.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.drarevan.weatherapp.network.WeatherActionProvider;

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

/** The bundled city directory's search rules, and the online search and forecast fetch against the local feed. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CityDirectoryTest {

    @BeforeClass
    public static void startFeed() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(WeatherFeedServer.start()));
        WeatherFeedServer.setToday(LocalDate.of(2025, 12, 25));
    }

    @AfterClass
    public static void stopFeed() {
        WeatherFeedServer.stop();
        WeatherFeedServer.setToday(null);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static List<String> column(Cursor c, String column) {
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) {
            values.add(c.getString(c.getColumnIndexOrThrow(column)));
        }
        c.close();
        return values;
    }

    private static List<String> search(String text) {
        return column(RuntimeEnvironment.getApplication().getContentResolver().query(
                WeatherCityListLocalProvider.CONTENT_URI, null, text, null, null), "cityname");
    }

    @Test
    public void localSearchMatchesPrefixAdminAreaAndExactName() {
        assertEquals(Arrays.asList("London,United Kingdom(England)", "Long Beach,United States(California)"), search("lon"));
        List<String> california = search("california");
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
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            assertEquals(Arrays.asList("上海,中国(上海)"), search("上海"));
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            assertEquals(Arrays.asList("上海,中國(上海)"), search("上海"));
            assertEquals(Arrays.asList("廣州,中國(廣東)", "深圳,中國(廣東)"), search("廣東"));
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void onlineSearchAndForecastFetchGoThroughTheFeed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        WeatherActionProvider provider = new WeatherActionProvider(app, "CityDirectoryTest");
        provider.setOnlineSearchListener(new WeatherActionProvider.OnlineSearchListener() {
            public void doOnlineSearchUpdate(String s) { events.add("search " + s); }
            public void doOnlineSearchError(String s) { events.add("search error " + s); }
            public void doOnlineSearchTimeout(String s) { events.add("search timeout " + s); }
        });
        provider.setOnUpdateActionListener(new WeatherActionProvider.OnUpdateActionListener() {
            public void doSearch() { }
            public void doUpdate(String s) { events.add("update " + s); }
            public void doUpdateError(String s) { events.add("error " + s); }
            public void doUpdateTimeout(String s) { events.add("timeout " + s); }
        });

        provider.searchCityList(app, "kuala", 0, WeatherActionProvider.ACTION_TYPE_SEARCH, 1);
        await(events, "search kuala");
        Cursor found = app.getContentResolver().query(WeatherCityListOnlineProvider.CONTENT_URI, null, null, null, null);
        assertEquals(1, found.getCount());
        found.moveToFirst();
        assertEquals("Kuala Lumpur,Malaysia(Kuala Lumpur)", found.getString(found.getColumnIndexOrThrow("cityname")));
        assertEquals("cityId:228101", found.getString(found.getColumnIndexOrThrow("cityid")));
        found.close();

        provider.refreshWeatherInfo(app, "cityId:228101", WeatherActionProvider.ACTION_TYPE_UPDATE_CURRENT);
        await(events, "update cityId:228101");
        Cursor row = app.getContentResolver().query(WeatherForecastProvider.CONTENT_URI, null,
                "cityid=?", new String[] { "cityId:228101" }, null);
        assertTrue(row.moveToFirst());
        assertEquals("Kuala Lumpur", row.getString(row.getColumnIndexOrThrow("cityname")));
        assertEquals("MY", row.getString(row.getColumnIndexOrThrow("country")));
        assertEquals("12/25/2025", row.getString(row.getColumnIndexOrThrow("obsdate1")));
        assertEquals("Thursday", row.getString(row.getColumnIndexOrThrow("firstday")));
        row.close();

        provider.refreshWeatherInfo(app, "cityId:999999", WeatherActionProvider.ACTION_TYPE_UPDATE_CURRENT);
        await(events, "error cityId:999999");
    }

    private static void await(List<String> events, String event) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!events.contains(event) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(event, events.isEmpty() ? null : events.get(events.size() - 1));
    }
}
