/*
 * Checks a city's page end to end. setUp starts the app as a user would, with the weather-feed
 * replacement fixed to one day, and start launches WeatherAppActivity and adds cities through the
 * search screen. Tests then read texts, images and dialogs off the activity and the static
 * switchers it exposes. They make pages stale by writing refresh labels and times straight into
 * the forecast provider, and they drive taps, back presses and drags, idling the main looper so
 * animations and posted work finish. tearDown clears the fixed day so later tests see the feed's
 * own.
 */
package com.drarevan.weatherapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import com.drarevan.weatherapp.AppTestSupport;
import com.drarevan.weatherapp.R;
import com.drarevan.weatherapp.provider.WeatherCityListRecentProvider;
import com.drarevan.weatherapp.provider.WeatherForecastProvider;
import com.drarevan.weatherapp.util.WeatherUtil;

import java.time.Duration;
import java.time.LocalDate;

import feed.WeatherFeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** A city's page: what it shows, refreshing it, swiping between pages, the back key, crashes. */
@RunWith(RobolectricTestRunner.class)
public class CityPageTest {

	/**
	 * The id of New York's row in the forecast provider; stored and storedLabel select that row by
	 * it.
	 */
	private static final String NY = "cityId:347611";
	private Application app;
	private ActivityController<WeatherAppActivity> controller;
	private WeatherAppActivity activity;

	@Before
	public void setUp() throws Exception {
		app = AppTestSupport.startLikeAUser();
		// Fixing the feed's today keeps the dates and weekdays the first test expects the same on
		// every run.
		WeatherFeedServer.setToday(LocalDate.of(2024, 1, 15));
	}

	@After
	public void tearDown() {
		WeatherFeedServer.setToday(null);
	}

	/**
	 * Launches the app (closing the last launch), then adds each city as a user does: the search
	 * screen, the name, the first match; and waits for its forecast.
	 */
	private void start(String... cities) throws Exception {
		// The previous launch is destroyed before the next one, so only one live activity writes
		// to WeatherAppActivity's static views; a relaunch with no names reopens the cities
		// already stored.
		if (controller != null)
			controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(WeatherAppActivity.class).setup();
		activity = controller.get();
		for (String name : cities)
			AppTestSupport.addCity(activity, name);
	}

	/** Sets New York's stored refresh label, and its refresh time to age ms ago. */
	private void stored(String label, long age) {
		ContentValues v = new ContentValues();
		v.put("updatetime", label);
		// updatetimemillis is stored as a string; an age of 3600000 gives exactly one hour, the
		// age at which shouldRefresh returns true in the swipe test.
		v.put("updatetimemillis", String.valueOf(System.currentTimeMillis() - age));
		app.getContentResolver().update(WeatherForecastProvider.CONTENT_URI, v, "cityid=?", new String[] { NY });
	}

	private String storedLabel() {
		return WeatherUtil.getUpdatetimeByCityId(app, NY);
	}

	/** A refresh of New York has stored new data, closed its progress dialog and shown the time. */
	private boolean refreshed() {
		// A refresh ends in several steps, so all three must hold: the provider has a label other
		// than the OLD that stored wrote, the latest dialog (the progress dialog) is closed, and
		// the time switcher shows the stored label.
		return !"OLD".equals(storedLabel()) && !ShadowDialog.getLatestDialog().isShowing() && time().equals(storedLabel());
	}

	private ViewGroup pages() {
		return activity.findViewById(R.id.curr_page_layout);
	}

	private static String texts(View v, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids)
			b.append(b.length() > 0 ? " " : "").append(((TextView) v.findViewById(id)).getText());
		return b.toString();
	}

	/**
	 * What the background switcher was last given: under Robolectric's ShadowViewAnimator
	 * setImageDrawable always fills child 1, while getCurrentView alternates.
	 */
	private static View shown(ViewAnimator switcher) {
		return switcher.getChildAt(1);
	}

	private static String title() {
		return AppTestSupport.text(WeatherAppActivity.cityNameTextView);
	}

	private static String time() {
		return AppTestSupport.text(WeatherAppActivity.refreshTime);
	}

	/** Whether the image view (or, given null, the background) shows that drawable. */
	private boolean shows(View v, int resId) {
		if (v == null)
			v = shown((ViewAnimator) activity.findViewById(R.id.curr_background_layout));
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Decoding without density scaling and in RGB_565 gives a reference bitmap in the form the
		// test expects the image view to hold, so sameAs compares pixel for pixel.
		o.inScaled = false;
		o.inPreferredConfig = Bitmap.Config.RGB_565;
		return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap()
				.sameAs(BitmapFactory.decodeResource(app.getResources(), resId, o));
	}

	/** Taps (or, given null, presses back) and lets the slide animations end. */
	private void tap(View v) {
		if (v != null)
			v.performClick();
		else
			activity.onBackPressed();
		// One second of looper time lets the slide animations started by the tap or back press end
		// before the next assertion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Taps and returns the action and address of the activity that starts. */
	private String linkOf(View v) {
		// Clearing first makes getNextStartedActivity return the intent this tap started, not one
		// left over from earlier.
		shadowOf(app).clearNextStartedActivities();
		tap(v);
		Intent intent = shadowOf(app).getNextStartedActivity();
		return intent.getAction() + " " + intent.getDataString();
	}

	private static String dialogTitle() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** A slow drag over 80% of the pages' width; direction 1 goes right (to the page before). */
	private void drag(int direction) {
		int w = pages().getWidth();
		// For w = 480 and direction 1: from = 240 - 192 = 48 and to = 48 + 384 = 432; direction -1
		// mirrors this, going from 432 to 48.
		float from = w / 2 - direction * w * 0.4f, to = from + direction * w * 0.8f;
		// The 20 px first move starts the drag, the second move jumps to the end, and the finger
		// lifts at that same point.
		float[] xs = { from, from + direction * 20, to, to };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 4; i++) {
			// Event times are 500 ms apart, so with w = 480 the main move covers 364 px (68 to
			// 432) in 500 ms.
			MotionEvent ev = MotionEvent.obtain(t, t + i * 500, actions[i], xs[i], 200, 0);
			pages().dispatchTouchEvent(ev);
			ev.recycle();
		}
	}

	@Test
	public void pageShowsTodayTheFourDaysAndTheForecastPanelAndOpensLinks() throws Exception {
		start("New York");
		View p = pages().getChildAt(0);
		assertEquals("3°C -1°/6° Cloudy 58% Low 18 km/h 0.00 mm Mon, 01/15", texts(p, R.id.current_temp, R.id.current_hl_temp,
				R.id.current_weather_text, R.id.humidity_int, R.id.uv_int, R.id.wind_int, R.id.wind_unit, R.id.rain_int,
				R.id.rain_unit, R.id.current_date));
		assertEquals("Tue, 01/16 -1°/3° Wed, 01/17 -2°/1° Thu, 01/18 1°/4° Fri, 01/19 -1°/4°", texts(p, R.id.forecast_date1,
				R.id.forecast_temp1, R.id.forecast_date2, R.id.forecast_temp2, R.id.forecast_date3, R.id.forecast_temp3,
				R.id.forecast_date4, R.id.forecast_temp4));
		assertEquals("a Simplified Chinese day name", "Saturday", WeatherUtil.getWeekDay("星期六"));
		// The test pairs the page's icon 07 with the first rain background, so both the icon and
		// the background have to follow the current weather.
		assertTrue(shows(p.findViewById(R.id.curr_img), R.drawable.forecast_385_07));
		assertTrue("rain background for icon 07", shows(null, R.drawable.rain_background_01));
		assertEquals("New York", title());

		tap(p.findViewById(R.id.more_label));
		assertEquals(View.VISIBLE, p.findViewById(R.id.forecast_layout).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.four_days_layout).getVisibility());
		tap(p.findViewById(R.id.forecast_label));
		assertEquals(View.GONE, p.findViewById(R.id.forecast_layout).getVisibility());

		assertEquals(Intent.ACTION_VIEW + " http://weather-feed.example/m/forecast.asp?location=" + NY + "&day=2",
				linkOf(p.findViewById(R.id.forecast_img1)));
		assertEquals(Intent.ACTION_VIEW + " https://www.accuweather.com/en/world-weather", linkOf(p.findViewById(R.id.accu_img)));
	}

	@Test
	public void refreshFetchesOnWifiAsksOnMobileAndWarnsWithoutNetwork() throws Exception {
		start("New York");
		// Labelling the stored data OLD lets refreshed tell new data from old; on Wi-Fi the tap
		// must fetch with no question asked.
		stored("OLD", 0);
		tap(activity.findViewById(R.id.refresh_img));
		assertNull("no question on Wi-Fi", ShadowAlertDialog.getLatestAlertDialog());
		AppTestSupport.waitFor("the refreshed time", this::refreshed);

		AppTestSupport.setNetwork(ConnectivityManager.TYPE_MOBILE);
		stored("OLD", 0);
		// The refresh time switcher takes taps as well; shown picks its child 1, the view that
		// setText filled.
		tap(shown(WeatherAppActivity.refreshTime));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Mobile data", dialogTitle());
		tap(activity.findViewById(R.id.refresh_img));
		assertSame("no second question while one waits", ask, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("nothing fetched before OK", "OLD", storedLabel());
		tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		AppTestSupport.waitFor("the refresh over mobile data", this::refreshed);

		AppTestSupport.setNetwork(-1);
		View warning = pages().getChildAt(0).findViewById(R.id.warning_img);
		assertEquals(View.GONE, warning.getVisibility());
		tap(activity.findViewById(R.id.refresh_img));
		assertEquals(View.VISIBLE, warning.getVisibility());
		assertEquals("Update failed", dialogTitle());
	}

	@Test
	public void cityTheFeedDoesNotKnowGetsTheWarning() throws Exception {
		ContentValues row = new ContentValues();
		row.put("cityid", "cityId:999999");
		row.put("cityname", "Atlantis");
		// The row goes straight into the recent-cities provider with an id the feed replacement
		// does not serve, so start() with no names shows that page and its refresh fails.
		app.getContentResolver().insert(WeatherCityListRecentProvider.CONTENT_URI, row);
		start();
		tap(activity.findViewById(R.id.refresh_img));
		AppTestSupport.waitFor("the failed refresh", () -> pages().getChildAt(0).findViewById(R.id.warning_img).getVisibility() == View.VISIBLE);
		assertEquals("Update failed", dialogTitle());
	}

	@Test
	public void swipingMovesTitleTimeAndBackgroundRemembersThePageAndRefreshesHourOldPages() throws Exception {
		start("New York", "Los Angeles");
		// Los Angeles was added last and is the page shown; New York's label is set beforehand, so
		// the swipe back checks that the time switcher follows the page.
		stored("9:00 AM", 0);
		assertEquals("Los Angeles", title());
		assertTrue(shows(null, R.drawable.sunny_background));
		drag(1);
		AppTestSupport.waitFor("the New York page", () -> "New York".equals(title()));
		assertEquals("9:00 AM", time());
		assertTrue(shows(null, R.drawable.rain_background_01));
		// The page index saved in preferences is what the relaunch below opens.
		assertEquals(0, WeatherUtil.getCurrentPageFromPrefrence(app));

		// Making New York's data an hour old means the relaunch has to refresh it at start, and
		// the second write makes the later swipe back refresh it too.
		stored("OLD", 3600000);
		start();
		AppTestSupport.waitFor("the remembered page, an hour old, refreshed at start", () -> "New York".equals(title()) && refreshed());
		assertTrue(shows(null, R.drawable.rain_background_01));
		drag(-1);
		AppTestSupport.waitFor("the Los Angeles page", () -> "Los Angeles".equals(title()));
		assertEquals(1, WeatherUtil.getCurrentPageFromPrefrence(app));
		stored("OLD", 3600000);
		drag(1);
		AppTestSupport.waitFor("New York refreshed when swiped to", this::refreshed);
		// The boundary is one hour: 3599999 ms is still fresh, 3600000 ms is stale.
		assertFalse(WeatherAppActivity.shouldRefresh("0", 3599999L));
		assertTrue(WeatherAppActivity.shouldRefresh("0", 3600000L));
	}

	@Test
	public void backFromAPanelOrTheWebPageReturnsToToday() throws Exception {
		start("New York");
		// Back first closes an open panel or the web page and returns to today's button, index 1,
		// rather than leaving the app.
		tap(activity.findViewById(R.id.life_index_iv));
		assertEquals(2, WeatherAppActivity.currIndexButton);
		tap(null);
		assertEquals(1, WeatherAppActivity.currIndexButton);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.other_page_layout).getVisibility());
		tap(activity.findViewById(R.id.more_iv));
		tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.goMore));
		ViewFlipper flipper = activity.findViewById(R.id.viewFlipper);
		assertEquals(2, flipper.getDisplayedChild());
		tap(null);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(1, WeatherAppActivity.currIndexButton);
	}

	@Test
	public void backOnTodayLeavesButFromTheFifthLaunchAsksForARating() throws Exception {
		// Each pass is a new launch: the first adds New York and later ones reopen it. Back on
		// today's page finishes the activity for launches 1 to 4, while launch 5 shows the rating
		// dialog instead.
		for (int launch = 1; launch <= 5; launch++) {
			start(launch == 1 ? new String[] { "New York" } : new String[0]);
			tap(null);
			assertEquals(launch == 5, ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals(launch < 5, activity.isFinishing());
		}
		int[] buttons = { DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE };
		// run_count expected after each button: neutral and positive store -1, after which nothing
		// is asked, and negative stores 0. Before the second and third cases the count is put back
		// to 5 and back pressed to bring the dialog again; each button also finishes the activity.
		int[] counts = { -1, 0, -1 };
		for (int i = 0; i < 3; i++) {
			if (i > 0) {
				WeatherPreferences.saveConfigurePrefInt(app, 5, "run_count");
				tap(null);
			}
			assertEquals("Rate this app", dialogTitle());
			View button = ShadowAlertDialog.getLatestAlertDialog().getButton(buttons[i]);
			if (i < 2)
				tap(button);
			else
				assertEquals(Intent.ACTION_VIEW + " https://play.google.com/store/apps/details?id=com.drarevan.weatherapp", linkOf(button));
			assertEquals(counts[i], WeatherPreferences.loadConfigurePrefInt(app, "run_count"));
			assertTrue(activity.isFinishing());
		}
		// Resetting the shadow forgets earlier dialogs, so a null latest dialog means this back
		// press asked nothing.
		ShadowAlertDialog.reset();
		tap(null);
		assertNull("no more asking", ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void uncaughtExceptionOfAWorkerIsLoggedAndHandedOn() throws Exception {
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] handedOn = new Throwable[1];
		int[] handOns = new int[1];
		// Installed before the app starts, so the app's handler hands on to this one, which
		// records the throwable and how often it arrives.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { handedOn[0] = e; handOns[0]++; });
		try {
			start();
			// A second launch must not add a second layer: the worker's exception is expected to
			// be logged once and handed on once.
			start();
			assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ChewbaccaUncaughtExceptionHandler);
			RuntimeException boom = new RuntimeException("boom");
			Thread worker = new Thread(() -> { throw boom; }, "worker");
			worker.start();
			// join returns only after the worker has died, which is after its uncaught exception
			// went through the default handler.
			worker.join();
			assertSame(boom, handedOn[0]);
			assertEquals("handed on once", 1, handOns[0]);
			assertEquals("logged once", 1, ShadowLog.getLogsForTag("WeatherApp").stream().filter(l -> l.throwable == boom && l.msg.contains("worker")).count());
		} finally {
			// Puts back the JVM-wide handler so later tests don't run through the app's.
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}
}
