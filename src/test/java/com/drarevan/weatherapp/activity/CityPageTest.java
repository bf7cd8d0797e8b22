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
import android.content.Context;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** A city's page: what it shows, refreshing it, swiping between pages, the back key, crashes. */
@RunWith(RobolectricTestRunner.class)
public class CityPageTest {

	private static final String NY = "cityId:347611";
	private static final String LA = "cityId:347601";
	private Application app;
	private ActivityController<WeatherAppActivity> controller;
	private WeatherAppActivity activity;

	@Before
	public void setUp() throws Exception {
		app = AppTestSupport.startLikeAUser();
		network(ConnectivityManager.TYPE_WIFI);
		WeatherFeedServer.setToday(LocalDate.of(2024, 1, 15));
	}

	@After
	public void tearDown() {
		WeatherFeedServer.setToday(null);
	}

	private void start() {
		if (controller != null)
			controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(WeatherAppActivity.class).setup();
		activity = controller.get();
	}

	/** Types the name, taps the first match and waits for the new last page's forecast. */
	private void add(String name) throws Exception {
		((EditText) activity.findViewById(R.id.city_name)).setText(name);
		ListView list = activity.findViewById(R.id.list);
		AppTestSupport.waitFor("matches for " + name, () -> list.getAdapter() != null
				&& list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) != null
				&& activity.findViewById(R.id.search_cancel_button).getVisibility() == View.VISIBLE);
		list.performItemClick(null, 0, 0);
		AppTestSupport.waitFor("the weather of " + name, () -> text(page(pages().getChildCount() - 1), R.id.current_temp).length() > 0);
	}

	private void recent(String cityId, String name) {
		ContentValues v = new ContentValues();
		v.put("cityid", cityId);
		v.put("cityname", name);
		v.put("countrycode", "US");
		v.put("num", 1);
		app.getContentResolver().insert(WeatherCityListRecentProvider.CONTENT_URI, v);
	}

	/** Writes the stored forecast's refresh label and time (millis ago). */
	private void stored(String cityId, String label, long age) {
		ContentValues v = new ContentValues();
		v.put("updatetime", label);
		v.put("updatetimemillis", String.valueOf(System.currentTimeMillis() - age));
		app.getContentResolver().update(WeatherForecastProvider.CONTENT_URI, v, "cityid=?", new String[] { cityId });
	}

	private ViewGroup pages() {
		return activity.findViewById(R.id.curr_page_layout);
	}

	private View page(int i) {
		return pages().getChildAt(i);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * What a title, time or background switcher was last given. Robolectric's ShadowViewAnimator
	 * keeps its own shown index, so setText/setImageDrawable always fill child 1 (getNextView reads
	 * the real index, which never moves) while getCurrentView alternates.
	 */
	private static View shown(ViewAnimator switcher) {
		return switcher.getChildAt(1);
	}

	private static String title() {
		return ((TextView) shown(WeatherAppActivity.cityNameTextView)).getText().toString();
	}

	private static String time() {
		return ((TextView) shown(WeatherAppActivity.refreshTime)).getText().toString();
	}

	private boolean showsImage(View v, int resId) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inScaled = false;
		o.inPreferredConfig = Bitmap.Config.RGB_565;
		return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap()
				.sameAs(BitmapFactory.decodeResource(app.getResources(), resId, o));
	}

	private boolean background(int resId) {
		return showsImage(shown((ViewAnimator) activity.findViewById(R.id.curr_background_layout)), resId);
	}

	/** Taps and lets the slide animations end. */
	private void tap(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * AppTestSupport.setNetwork plus the type name a device reports, which the refresh checks read
	 * and ShadowNetworkInfo leaves null.
	 */
	private void network(int type) {
		AppTestSupport.setNetwork(type);
		if (type >= 0)
			ReflectionHelpers.setField(((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo(), "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
	}

	private Intent nextStarted(View v) {
		shadowOf(app).clearNextStartedActivities();
		tap(v);
		return shadowOf(app).getNextStartedActivity();
	}

	private static String dialogTitle() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** A slow sideways drag over the city pages, as wide as 80% of the screen. */
	private void drag(int direction) {
		int w = pages().getWidth();
		float from = w / 2 - direction * w * 0.4f;
		long t = SystemClock.uptimeMillis();
		float[] xs = { from, from + direction * 20, from + direction * w * 0.8f, from + direction * w * 0.8f };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			MotionEvent ev = MotionEvent.obtain(t, t + i * 500, actions[i], xs[i], 200, 0);
			pages().dispatchTouchEvent(ev);
			ev.recycle();
		}
		System.out.println("DRAG w=" + w + " scroll=" + pages().getScrollX() + " n=" + pages().getChildCount());
	}

	@Test
	public void pageShowsTodayTheFourDaysAndTheForecastPanelAndOpensLinks() throws Exception {
		start();
		add("New York");
		View p = page(0);
		assertEquals("3°C -1°/6° Cloudy 58% Low 18 km/h 0.00 mm Mon, 01/15", text(p, R.id.current_temp) + " "
				+ text(p, R.id.current_hl_temp) + " " + text(p, R.id.current_weather_text) + " " + text(p, R.id.humidity_int) + " "
				+ text(p, R.id.uv_int) + " " + text(p, R.id.wind_int) + " " + text(p, R.id.wind_unit) + " "
				+ text(p, R.id.rain_int) + " " + text(p, R.id.rain_unit) + " " + text(p, R.id.current_date));
		StringBuilder days = new StringBuilder();
		for (int[] d : new int[][] { { R.id.forecast_date1, R.id.forecast_temp1 }, { R.id.forecast_date2, R.id.forecast_temp2 },
				{ R.id.forecast_date3, R.id.forecast_temp3 }, { R.id.forecast_date4, R.id.forecast_temp4 } })
			days.append(text(p, d[0])).append(' ').append(text(p, d[1])).append("; ");
		assertEquals("Tue, 01/16 -1°/3°; Wed, 01/17 -2°/1°; Thu, 01/18 1°/4°; Fri, 01/19 -1°/4°; ", days.toString());
		assertTrue(showsImage(p.findViewById(R.id.curr_img), R.drawable.forecast_385_07));
		assertTrue("rain background for icon 07", background(R.drawable.rain_background_01));
		assertEquals("New York", title());

		tap(p.findViewById(R.id.more_label));
		assertEquals(View.VISIBLE, p.findViewById(R.id.forecast_layout).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.four_days_layout).getVisibility());
		tap(p.findViewById(R.id.forecast_label));
		assertEquals(View.GONE, p.findViewById(R.id.forecast_layout).getVisibility());
		tap(p.findViewById(R.id.more_img_down));
		assertEquals(View.VISIBLE, p.findViewById(R.id.forecast_layout).getVisibility());

		Intent link = nextStarted(p.findViewById(R.id.forecast_img1));
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://weather-feed.example/m/forecast.asp?location=" + NY + "&day=2", link.getDataString());
		assertEquals("https://www.accuweather.com/en/world-weather", nextStarted(p.findViewById(R.id.accu_img)).getDataString());
	}

	@Test
	public void refreshFetchesOnWifiAsksOnMobileAndWarnsWithoutNetwork() throws Exception {
		start();
		add("New York");
		View warning = page(0).findViewById(R.id.warning_img);
		stored(NY, "OLD", 0);
		tap(activity.findViewById(R.id.refresh_img));
		assertNull("no question on Wi-Fi", ShadowAlertDialog.getLatestAlertDialog());
		AppTestSupport.waitFor("the refreshed time", () -> !"OLD".equals(WeatherUtil.getUpdatetimeByCityId(app, NY))
				&& time().equals(WeatherUtil.getUpdatetimeByCityId(app, NY)));

		network(ConnectivityManager.TYPE_MOBILE);
		stored(NY, "OLD", 0);
		tap(shown(WeatherAppActivity.refreshTime));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Mobile data", dialogTitle());
		tap(activity.findViewById(R.id.refresh_img));
		assertSame("no second question while one waits", ask, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("nothing fetched before OK", "OLD", WeatherUtil.getUpdatetimeByCityId(app, NY));
		tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		AppTestSupport.waitFor("the refresh over mobile data", () -> !"OLD".equals(WeatherUtil.getUpdatetimeByCityId(app, NY)));

		network(-1);
		assertEquals(View.GONE, warning.getVisibility());
		tap(activity.findViewById(R.id.refresh_img));
		assertEquals(View.VISIBLE, warning.getVisibility());
		assertEquals("Update failed", dialogTitle());
	}

	@Test
	public void cityTheFeedDoesNotKnowGetsTheWarning() throws Exception {
		recent("cityId:999999", "Atlantis");
		start();
		tap(activity.findViewById(R.id.refresh_img));
		AppTestSupport.waitFor("the failed refresh", () -> page(0).findViewById(R.id.warning_img).getVisibility() == View.VISIBLE);
		assertEquals("Update failed", dialogTitle());
	}

	@Test
	public void dataAnHourOldRefreshesWhenSwipedToAndAtStart() throws Exception {
		assertFalse(WeatherAppActivity.shouldRefresh("0", 3599999L));
		assertTrue(WeatherAppActivity.shouldRefresh("0", 3600000L));
		start();
		add("New York");
		add("Los Angeles");
		stored(NY, "OLD", 3600000);
		drag(1);
		AppTestSupport.waitFor("New York refreshed when shown", () -> "New York".equals(title())
				&& !"OLD".equals(WeatherUtil.getUpdatetimeByCityId(app, NY)) && time().equals(WeatherUtil.getUpdatetimeByCityId(app, NY)));

		stored(NY, "OLD", 3600000);
		start();
		AppTestSupport.waitFor("New York refreshed at start", () -> !"OLD".equals(WeatherUtil.getUpdatetimeByCityId(app, NY)));
	}

	@Test
	public void swipingMovesTitleTimeAndBackgroundAndTheShownPageIsRemembered() throws Exception {
		start();
		add("New York");
		add("Los Angeles");
		stored(NY, "9:00 AM", 0);
		assertEquals("Los Angeles", title());
		assertTrue(background(R.drawable.sunny_background));
		drag(1);
		AppTestSupport.waitFor("the New York page", () -> "New York".equals(title()));
		assertEquals("9:00 AM", time());
		assertTrue(background(R.drawable.rain_background_01));
		assertEquals(0, WeatherUtil.getCurrentPageFromPrefrence(app));

		start();
		AppTestSupport.waitFor("the remembered page", () -> "New York".equals(title()));
		assertEquals("9:00 AM", time());
		assertTrue(background(R.drawable.rain_background_01));
		drag(-1);
		AppTestSupport.waitFor("the Los Angeles page", () -> "Los Angeles".equals(title()));
		assertEquals(1, WeatherUtil.getCurrentPageFromPrefrence(app));
	}

	@Test
	public void backFromAPanelOrTheWebPageReturnsToToday() throws Exception {
		start();
		add("New York");
		tap(activity.findViewById(R.id.life_index_iv));
		assertEquals(2, WeatherAppActivity.currIndexButton);
		activity.onBackPressed();
		assertEquals(1, WeatherAppActivity.currIndexButton);
		tap(activity.findViewById(R.id.more_iv));
		tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.goMore));
		ViewFlipper flipper = activity.findViewById(R.id.viewFlipper);
		assertEquals(2, flipper.getDisplayedChild());
		activity.onBackPressed();
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(1, WeatherAppActivity.currIndexButton);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backOnTodayLeavesButFromTheFifthLaunchAsksForARating() throws Exception {
		recent(NY, "New York");
		for (int launch = 1; launch <= 4; launch++) {
			start();
			activity.onBackPressed();
			assertTrue(activity.isFinishing());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
		start();
		int[] buttons = { DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE };
		int[] counts = { -1, 0, -1 };
		for (int i = 0; i < 3; i++) {
			WeatherPreferences.saveConfigurePrefInt(app, 5 + i, "run_count");
			activity.onBackPressed();
			assertEquals("Rate this app", dialogTitle());
			shadowOf(app).clearNextStartedActivities();
			tap(ShadowAlertDialog.getLatestAlertDialog().getButton(buttons[i]));
			assertEquals(counts[i], WeatherPreferences.loadConfigurePrefInt(app, "run_count"));
		}
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=com.drarevan.weatherapp", store.getDataString());
		ShadowAlertDialog.reset();
		activity.onBackPressed();
		assertNull("no more asking", ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void uncaughtExceptionOfAWorkerIsLoggedAndHandedOn() throws Exception {
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] handedOn = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		try {
			start();
			assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ChewbaccaUncaughtExceptionHandler);
			RuntimeException boom = new RuntimeException("boom");
			Thread worker = new Thread(() -> {
				throw boom;
			}, "worker");
			worker.start();
			worker.join();
			assertSame(boom, handedOn[0]);
			assertTrue(ShadowLog.getLogsForTag("WeatherApp").stream()
					.anyMatch(l -> l.throwable == boom && l.msg.contains("worker")));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}
}
