/*
 * Drives the main weather activity under Robolectric to check the lifestyle and nearby side
 * panels, the popup behind the more button, and the ad and analytics log lines written along the
 * way. Each test starts from the shared start-up helper and builds a fresh activity, and most then
 * add a city by search. They click views and idle the main looper so that posted work runs before
 * they assert. Both panels use one container, whose visibility is what open or closed means here,
 * and the flipper's displayed child tells which screen is up. The nearby test edits the feed
 * server's static city list and puts the entry back in a finally block, so later tests see the
 * full feed.
 */
package com.drarevan.weatherapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.drarevan.weatherapp.AppTestSupport;
import com.drarevan.weatherapp.R;
import com.drarevan.weatherapp.view.WeatherLifestyleView;
import com.drarevan.weatherapp.view.WeatherNearbyView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import feed.WeatherFeedServer;

/** The lifestyle and nearby panels, the More popup and the app's ad calls, as a user meets them. */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {

	/**
	 * The application from the start-up helper; the tests use it for shadow lookups (latest popup,
	 * started activities) and to turn resource ids back into entry names.
	 */
	private Application app;
	private WeatherAppActivity activity;

	@Before
	public void start() throws Exception {
		// The helper prepares the application first, then setup() runs the activity through
		// create, start and resume so its views exist for the tests.
		app = AppTestSupport.startLikeAUser();
		activity = Robolectric.buildActivity(WeatherAppActivity.class).setup().get();
	}

	/**
	 * Clicks, then advances the main looper by one second of fake time, so work posted with a
	 * delay up to that length has run before the caller asserts.
	 */
	private void tap(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * The shared container of the lifestyle and nearby panels; either panel is open exactly when
	 * this view is VISIBLE.
	 */
	private View panel() {
		return activity.findViewById(R.id.other_page_layout);
	}

	/**
	 * Opens the more popup, then clicks the entry inside the popup's own content view, since the
	 * entries are not in the activity's view tree; returns the page the flipper shows afterwards.
	 */
	private View more(int id) {
		tap(R.id.more_iv);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// Asserting the popup shows first makes a failure point at the popup rather than at a
		// missing entry.
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(id).performClick();
		// idle() runs only tasks already due, unlike the one-second idle in tap.
		shadowOf(Looper.getMainLooper()).idle();
		return ((ViewFlipper) activity.findViewById(R.id.viewFlipper)).getCurrentView();
	}

	@Test
	public void lifestylePanelShowsLevelsOfTheCityAndClosesByTabOrBackground() throws Exception {
		// Taipei's feed data gives the rows expected below.
		AppTestSupport.addCity(activity, "Taipei");
		tap(R.id.life_index_iv);
		assertEquals(View.VISIBLE, panel().getVisibility());
		// The expected title keeps the trailing space the panel writes after the city name.
		assertEquals("Taipei ", ((TextView) activity.findViewById(R.id.lifestyle_cityname)).getText().toString());
		// Group headers (Sports, Outdoor, Health) have no level view, so lifestyleRows lists them
		// as bare names; other rows read name, level and the entry name of the level's background.
		assertEquals("[Sports, Biking Fair icon_b, Fishing Fair icon_b, Golf Fair icon_b, Jogging Fair icon_b, "
				+ "Hiking Fair icon_b, Outdoor, Beach Poor icon_c, Dog walking Excellent icon_a, Kite flying Poor icon_c, "
				+ "Mosquitoes High icon_c, Outdoor activity Fair icon_b, Health, Arthritis Moderate icon_b, "
				+ "Asthma High icon_c, Common cold Low icon_a, Flu Low icon_a, Migraine High icon_c]", lifestyleRows().toString());
		// A one-element array lets the anonymous observer bump a counter, since a captured local
		// must be effectively final.
		int[] changes = new int[1];
		((ListView) activity.findViewById(R.id.group_list)).getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		// Another idle after registering: any data-set change raised by the drawn rows during this
		// time would increment the counter.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("the drawn rows ask for no redraw", 0, changes[0]);
		tap(R.id.life_index_iv);
		assertEquals(View.INVISIBLE, panel().getVisibility());
		tap(R.id.life_index_iv);
		assertEquals("the tab opens it again", View.VISIBLE, panel().getVisibility());
		// Tapping the background behind the panel also hides it.
		tap(R.id.lifestyleBg_layout);
		assertEquals(View.INVISIBLE, panel().getVisibility());
		// Adding a second city and reopening checks that the panel follows the newly shown city;
		// Oakland's row must read Moderate with the icon_b background.
		AppTestSupport.addCity(activity, "Oakland");
		tap(R.id.life_index_iv);
		assertTrue("mosquito index 4", lifestyleRows().contains("Mosquitoes Moderate icon_b"));
	}

	/** The lifestyle panel's rows: name, level and the level's background. */
	private List<String> lifestyleRows() {
		// Rows are built through the adapter rather than read from the ListView's children, so
		// every position is checked whether or not it is on screen.
		ListView list = activity.findViewById(R.id.group_list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row for each position.
			View row = list.getAdapter().getView(i, null, list);
			TextView level = row.findViewById(R.id.group_list_item_value);
			// A null level view marks a header row; the shadow of the icon's background drawable
			// gives the resource id it was created from.
			rows.add(((TextView) row.findViewById(R.id.group_list_item_text)).getText() + (level == null ? "" : " "
					+ level.getText() + " " + app.getResources().getResourceEntryName(
					shadowOf(row.findViewById(R.id.lifestyle_icon).getBackground()).getCreatedFromResId())));
		}
		return rows;
	}

	@Test
	public void panelsOfTwoCitiesKeepTheirOwnCity() {
		// A second pair of panels for another city is built afterwards; the first pair must still
		// report its own id, so the id cannot be shared between instances.
		WeatherLifestyleView lifestyle = new WeatherLifestyleView(app, "cityId:347611");
		WeatherNearbyView nearby = new WeatherNearbyView(app, "cityId:347611");
		new WeatherLifestyleView(app, "cityId:315201");
		new WeatherNearbyView(app, "cityId:315201");
		assertEquals("cityId:347611", lifestyle.getCityId());
		assertEquals("cityId:347611", nearby.getCityId());
	}

	@Test
	public void nearbyPanelListsSameAreaThenCountryThenCloseCitiesRefreshedFromTheFeed() throws Exception {
		AppTestSupport.addCity(activity, "Guangzhou");
		// The feed does not answer for Shanghai: the cities after it are still fetched.
		List<Map<String, String>> feed = ReflectionHelpers.getStaticField(WeatherFeedServer.class, "cities");
		// Finds the Shanghai entry in the feed server's static list; removing it makes the feed
		// give no answer for that city.
		Map<String, String> shanghai = feed.stream().filter(c -> c.get("city").equals("Shanghai")).findFirst().get();
		feed.remove(shanghai);
		ListView list;
		// The try/finally puts the entry back even when an assertion fails, since the static list
		// outlives this test.
		try {
			// The lifestyle panel opens first, then the nearby tab swaps its own content into the
			// same container.
			tap(R.id.life_index_iv);
			tap(R.id.nearby_iv);
			assertEquals(View.VISIBLE, panel().getVisibility());
			assertNotNull("nearby content swapped in", activity.findViewById(R.id.nearby_list));
			list = activity.findViewById(R.id.nearby_list);
			// Waits for six rows and a non-empty temperature on the last one, which shows the
			// fetch went on past the unanswered city to the end of the list.
			AppTestSupport.waitFor("the nearby cities refreshed", () -> list.getAdapter().getCount() == 6
					&& !"".equals(((Map<?, ?>) list.getAdapter().getItem(5)).get("temp")));
		} finally {
			feed.add(shanghai);
		}
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
			String icon = app.getResources().getResourceEntryName((Integer) row.get("icon"));
			rows.add(row.get("cityname") + " " + icon + " " + row.get("details") + " " + row.get("temp"));
		}
		// Shanghai keeps the loading icon with empty details and temperature, while each other row
		// carries its feed icon, text and low/high range.
		assertEquals("[Shenzhen forecast_385_02 Mostly Sunny 13°C/18°C, Hangzhou forecast_385_07 Cloudy 3°C/8°C, "
				+ "Shanghai refresh_loading_01  , Beijing forecast_385_01 Sunny -8°C/3°C, "
				+ "Macau forecast_385_02 Partly Sunny 14°C/21°C, Hong Kong forecast_385_02 Partly Sunny 14°C/22°C]",
				rows.toString());
		// Clearing first makes getNextStartedActivity return the intent from this click and not
		// one queued earlier.
		shadowOf(app).clearNextStartedActivities();
		// Clicks the second row (Hangzhou); the started VIEW intent carries that row's city id and
		// day 0 in the feed's forecast address.
		list.performItemClick(null, 1, 1);
		Intent link = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://weather-feed.example/m/forecast.asp?location=cityId:101005&day=0",
				link.getAction() + " " + link.getDataString());
		tap(R.id.nearby_iv);
		assertEquals(View.INVISIBLE, panel().getVisibility());
		tap(R.id.nearby_iv);
		assertEquals("the tab opens it again", View.VISIBLE, panel().getVisibility());
	}

	@Test
	public void morePopupOpensForecastPageAndAboutPageBothBackToToday() throws Exception {
		AppTestSupport.addCity(activity, "Taipei");
		// The forecast entry loads the web view with the current city's forecast page, which
		// carries Taipei's city id.
		View page = more(R.id.goMore);
		assertEquals("http://weather-feed.example/m/forecast.asp?location=cityId:315201&day=0",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		page.findViewById(R.id.moreBack).performClick();
		// The back button returns the flipper to child 1, the city pages.
		assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.viewFlipper)).getDisplayedChild());
		page = more(R.id.goAbout);
		ListView rows = page.findViewById(R.id.about_setting_list);
		// The first about row shows the app's version text.
		assertEquals("1.0", ((Map<?, ?>) rows.getAdapter().getItem(0)).get("item_text2"));
		shadowOf(app).clearNextStartedActivities();
		List<String> started = new ArrayList<>();
		// About rows 1 to 4 each start an activity; the results are gathered in row order and
		// checked as one list: store page, email, web site, data source.
		for (int i = 1; i < 5; i++) {
			rows.performItemClick(null, i, i);
			Intent intent = shadowOf(app).getNextStartedActivity();
			started.add(intent.getAction() + " " + intent.getDataString());
		}
		assertEquals("[android.intent.action.VIEW https://play.google.com/store/apps/details?id=com.drarevan.weatherapp, "
				+ "android.intent.action.SENDTO mailto:helpdesk@vendor.example, "
				+ "android.intent.action.VIEW https://www.vendor.example/, "
				+ "android.intent.action.VIEW https://www.accuweather.com/]", started.toString());
		page.findViewById(R.id.aboutBack).performClick();
		assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.viewFlipper)).getDisplayedChild());
	}

	@Test
	public void adsAreAskedForAtStartOnTheWebPageAndOnTheAboutPage() throws Exception {
		// The start-up ad and analytics calls are seen only through their log lines, read back
		// with ShadowLog.
		assertTrue(ShadowLog.getLogsForTag("PRESAGE").stream().anyMatch(l -> l.msg.equals("no ad available")));
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").stream()
				.anyMatch(l -> l.msg.startsWith("startNewSession")));
		AppTestSupport.addCity(activity, "Taipei");
		View page = more(R.id.goMore);
		// Opening the forecast page logs a full-screen ad show.
		assertTrue(ShadowLog.getLogsForTag("RevMobFullscreen").stream().anyMatch(l -> l.msg.equals("show")));
		page.findViewById(R.id.moreBack).performClick();
		assertTrue("interstitial shown on the way back",
				ShadowLog.getLogsForTag("InterstitialAd").stream().anyMatch(l -> l.msg.equals("show")));
		page = more(R.id.goAbout);
		// isShown is true only when the view and every ancestor are visible, so the banner's whole
		// page must be showing.
		assertTrue("banner placeholder shown", page.findViewById(R.id.adView).isShown());
	}
}
