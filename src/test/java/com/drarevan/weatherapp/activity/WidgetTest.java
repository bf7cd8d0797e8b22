/*
 * Checks the home-screen widget and its configure activity through Robolectric's app widget
 * manager shadow: which city the widget shows, when configuration succeeds or cancels, how the
 * configure activity's timer message refreshes both the widget and the main activity's first page,
 * and how the app's broadcasts redraw the widget. Favourites are stored as the search view stores
 * them, and their forecasts come through the app's own fetch from the feed. Creating the first
 * widget through the shadow starts the configure activity; the configure helper builds that
 * activity with the widget id and cancels its timer, so each test sends the timer's message
 * itself.
 */
package com.drarevan.weatherapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import com.drarevan.weatherapp.AppTestSupport;
import com.drarevan.weatherapp.R;
import com.drarevan.weatherapp.network.WeatherActionProvider;
import com.drarevan.weatherapp.provider.WeatherCityListRecentProvider;
import com.drarevan.weatherapp.provider.WeatherForecastProvider;
import com.drarevan.weatherapp.util.SysInfoProvider;
import com.drarevan.weatherapp.util.WeatherUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Widget tests share three feed city ids and keep the last configure activity built.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private static final String NEW_YORK = "cityId:347611";
	private static final String CHICAGO = "cityId:347625";
	private static final String LOS_ANGELES = "cityId:347601";

	private Application app;
	private ShadowAppWidgetManager widgets;
	/**
	 * The configure activity from the latest configure(...) call; its handler is used to send the
	 * timer's message.
	 */
	private WeatherAppWidgetConfigure configure;

	@Before
	public void setUp() throws Exception {
		app = AppTestSupport.startLikeAUser();
		// The shadow creates widgets and hands back the views drawn for each widget id.
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	/** Stores the city's forecast through the app's own fetch. */
	private void fetch(String cityId) throws Exception {
		// Fetches through the app's own provider code, so stored rows have the same form the app
		// writes.
		new WeatherActionProvider(app, "WidgetTest").refreshWeatherInfo(app, cityId,
				WeatherActionProvider.ACTION_TYPE_UPDATE_CURRENT);
		// Polls the forecast provider until it holds at least one row for the city; the cursor is
		// closed on every poll.
		AppTestSupport.waitFor("forecast of " + cityId, () -> {
			Cursor c = app.getContentResolver().query(WeatherForecastProvider.CONTENT_URI, null,
					"cityid=?", new String[] { cityId }, null);
			int n = c.getCount();
			c.close();
			return n > 0;
		});
	}

	/** A favourite as the search view stores it (num in adding order) with its forecast. */
	private void favourite(String cityId, String name, int num) throws Exception {
		AppTestSupport.insertFavourite(cityId, name, "US", num);
		fetch(cityId);
	}

	private String widgetText(int id, int viewId) {
		// Reads a text from the view the shadow holds for the given widget id.
		return ((TextView) widgets.getViewFor(id).findViewById(viewId)).getText().toString();
	}

	/**
	 * Opens the configure activity the way the host does, with the widget's id, and stops its
	 * timer: the test sends the timer's message itself.
	 */
	private void configure(Intent intent, int id) {
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// Only create() is run, which is enough for the configure activity to set its result and
		// draw the widget.
		configure = Robolectric.buildActivity(WeatherAppWidgetConfigure.class, intent).create().get();
		configure.timer.cancel();
	}

	@Test
	public void firstWidgetShowsFirstFavouriteAndTimerRefreshesWidgetAndPageZero() throws Exception {
		favourite(NEW_YORK, "New York", 0);
		// Stored weather older than the feed's, to see the timer's fetch land.
		ContentValues stale = new ContentValues();
		stale.put("todaytempc", "99");
		stale.put("todayweathertext", "Stale");
		app.getContentResolver().update(Uri.withAppendedPath(WeatherForecastProvider.CONTENT_URI, "1"),
				stale, "cityid=?", new String[] { NEW_YORK });

		// Creating the first widget makes the host start the configure activity, which the test
		// takes and opens itself.
		int id = widgets.createWidget(WeatherAppWidgetProvider.class, R.layout.weather_widget);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(WeatherAppWidgetConfigure.class.getName(), started.getComponent().getClassName());
		configure(started, id);
		// With one favourite, configuration succeeds and the widget shows that favourite's stored
		// values.
		assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
		assertEquals("New York", widgetText(id, R.id.widget_city));
		assertEquals("99°C", widgetText(id, R.id.widget_temp));
		assertEquals("Stale", widgetText(id, R.id.widget_weather_text));

		// Saving page 0 makes the new main activity open on New York's page, which also shows the
		// stale text.
		WeatherUtil.setCurrentPageToPrefrence(app, 0);
		WeatherAppActivity activity = Robolectric.buildActivity(WeatherAppActivity.class).setup().get();
		AppTestSupport.waitFor("start", () -> true);
		TextView pageText = activity.findViewById(R.id.current_weather_text);
		assertEquals("Stale", pageText.getText().toString());

		// Sends the timer's message; the refresh must reach both the widget and page 0 with the
		// feed's values.
		configure.handler.sendEmptyMessage(1);
		AppTestSupport.waitFor("the refreshed widget and page 0",
				() -> "Cloudy".equals(widgetText(id, R.id.widget_weather_text))
						&& "Cloudy".equals(pageText.getText().toString()));
		assertEquals("3°C", widgetText(id, R.id.widget_temp));

		// Location switch on: page 0 is the location page.
		WeatherUtil.setDynamicCityIdFromPrefrence(app, NEW_YORK);
		WeatherUtil.setDynamicFromPrefrence(app, true);
		app.getContentResolver().update(Uri.withAppendedPath(WeatherForecastProvider.CONTENT_URI, "1"),
				stale, "cityid=?", new String[] { NEW_YORK });
		TextView locationPage = Robolectric.buildActivity(WeatherAppActivity.class).setup().get()
				.findViewById(R.id.current_weather_text);
		configure.handler.sendEmptyMessage(1);
		AppTestSupport.waitFor("the refreshed location page", () -> "Cloudy".equals(locationPage.getText().toString()));
	}

	@Test
	public void configureCancelsWithoutFavouriteAndForASecondWidget() throws Exception {
		// With no favourites, configuration cancels and a no-city toast is shown.
		int first = widgets.createWidget(WeatherAppWidgetProvider.class, R.layout.weather_widget);
		configure(shadowOf(app).getNextStartedActivity(), first);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(configure).getResultCode());
		assertEquals(app.getString(R.string.no_city), ShadowToast.getTextOfLatestToast());

		favourite(NEW_YORK, "New York", 0);
		int second = widgets.createWidget(WeatherAppWidgetProvider.class, R.layout.weather_widget);
		// The shadow starts no configure activity for the second widget, so the test opens it
		// directly.
		assertNull(shadowOf(app).getNextStartedActivity());
		configure(new Intent(app, WeatherAppWidgetConfigure.class), second);
		// A second widget is also cancelled, with the widget-added toast, and shows the app name
		// instead of a city.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(configure).getResultCode());
		assertEquals(app.getString(R.string.widget_added), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.app_name), widgetText(second, R.id.widget_city));
	}

	@Test
	public void broadcastsAskedForTwoCitiesCarryTheirOwnCity() throws Exception {
		// Requests two broadcasts that differ only in their cityid extra; PendingIntents that
		// differ only in extras match each other, so the first keeps New York only if the two are
		// told apart by some other field.
		PendingIntent first = SysInfoProvider.getBroadcastIntent(app, WeatherAppWidgetProvider.WIDGETCLICKED, "cityid", NEW_YORK);
		SysInfoProvider.getBroadcastIntent(app, WeatherAppWidgetProvider.WIDGETCLICKED, "cityid", CHICAGO);
		first.send();
		assertEquals(NEW_YORK, shadowOf(app).getBroadcastIntents().get(0).getStringExtra("cityid"));
	}

	/** Blanks the widget's city, sends the app's broadcast, and tells what the widget shows then. */
	private String after(int id, String action) throws Exception {
		((TextView) widgets.getViewFor(id).findViewById(R.id.widget_city)).setText("");
		// The city is blanked first so a value left from an earlier draw cannot pass; an empty
		// result means this broadcast did not redraw the widget.
		WeatherUtil.cityChangeToWidget(app, action);
		AppTestSupport.waitFor(action, () -> true);
		return widgetText(id, R.id.widget_city);
	}

	@Test
	public void appBroadcastsRedrawTheWidgetWithTheRightCity() throws Exception {
		favourite(NEW_YORK, "New York", 0);
		favourite(CHICAGO, "Chicago", 1);
		// Los Angeles is fetched but not stored as a favourite; it serves only as the location
		// city.
		fetch(LOS_ANGELES);
		WeatherUtil.setDynamicCityIdFromPrefrence(app, LOS_ANGELES);
		WeatherUtil.setDynamicFromPrefrence(app, true);
		WeatherUtil.setCurrentPageToPrefrence(app, 0);
		int id = widgets.createWidget(WeatherAppWidgetProvider.class, R.layout.weather_widget);

		// Location switch on: the location city, or the first favourite when location fails.
		assertEquals("Los Angeles", after(id, "DynamicUpdated"));
		assertEquals("New York", after(id, "DynamicError"));
		// Sort and remove broadcasts leave the widget blank, and a weather update redraws it only
		// while page 0 is the current page.
		assertEquals("", after(id, "FavoriteDBSort"));
		assertEquals("", after(id, "FavoriteDBRemove"));
		assertEquals("Los Angeles", after(id, "AppUpdateWeatherDB"));
		WeatherUtil.setCurrentPageToPrefrence(app, 1);
		assertEquals("", after(id, "AppUpdateWeatherDB"));

		// Location switch off: the first favourite.
		WeatherUtil.setDynamicFromPrefrence(app, false);
		assertEquals("New York", after(id, "DynamicDisabled"));
		((TextView) widgets.getViewFor(id).findViewById(R.id.widget_city)).setText("");
		// Swapping the nums makes Chicago the first favourite; the widget redraws to Chicago with
		// no broadcast sent by the test, and the returned cursor is closed.
		WeatherUtil.sortrecentcitylistDb(app, NEW_YORK, 0, CHICAGO, 1).close();
		AppTestSupport.waitFor("sort", () -> true);
		assertEquals("Chicago", widgetText(id, R.id.widget_city));
		// Once Chicago is deleted, the remove broadcast shows New York, the only favourite left.
		app.getContentResolver().delete(WeatherCityListRecentProvider.CONTENT_URI, "cityid=?",
				new String[] { CHICAGO });
		assertEquals("the first favourite left", "New York", after(id, "FavoriteDBRemove"));
	}
}
