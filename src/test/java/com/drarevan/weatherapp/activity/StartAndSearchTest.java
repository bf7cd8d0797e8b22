/*
 * Exercises start-up and the search screen of the main activity: the first-run guide and run
 * counter, directory search with highlighted matches, online search against the feed server,
 * adding cities and the limit on favourites. Each test starts from the shared start-up helper and
 * clears the drag list's static sort flag, which would otherwise carry over from an earlier test.
 * Results are read from the flipper's displayed child, the list's adapter and the recent-cities
 * provider ordered by its num column. The test that stops the feed server reruns the start-up
 * helper in a finally block, so tests after it do not inherit the stopped server.
 */
package com.drarevan.weatherapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.drarevan.weatherapp.AppTestSupport;
import com.drarevan.weatherapp.R;
import com.drarevan.weatherapp.provider.WeatherCityListRecentProvider;
import com.drarevan.weatherapp.util.WeatherUtil;
import com.drarevan.weatherapp.widget.DragListView;
import com.drarevan.weatherapp.widget.SwitchBtn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import feed.WeatherFeedServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Starting the app, searching the city directory and the feed, and adding cities, as a user does. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSearchTest {

	/**
	 * The application context from the start-up helper; used for preferences, strings and the
	 * content resolver.
	 */
	private Context app;

	@Before
	public void setUp() throws Exception {
		app = AppTestSupport.startLikeAUser();
		// isSort is a static flag, so it is reset here for every test.
		DragListView.isSort = false;
	}

	@Test
	public void firstStartSearchesAndGuidesLaterStartsOnTheSavedCity() throws Exception {
		// A first start with no saved city shows the search screen (child 0), sets the run counter
		// to 1 and shows the guide image until it is tapped.
		ActivityController<WeatherAppActivity> first = Robolectric.buildActivity(WeatherAppActivity.class).setup();
		WeatherAppActivity a = first.get();
		assertEquals(0, shown(a));
		assertEquals(1, WeatherPreferences.loadConfigurePrefInt(app, "run_count"));
		View guide = a.findViewById(R.id.guideImage);
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());
		AppTestSupport.addCity(a, "kuala");
		// Takes the first activity through pause, stop and destroy before a second start is built.
		first.pause().stop().destroy();

		WeatherAppActivity b = Robolectric.buildActivity(WeatherAppActivity.class).setup().get();
		// The title is read from the activity's static text view; the test polls because it fills
		// in only after queued work runs.
		AppTestSupport.waitFor("the saved city's title", () -> "Kuala Lumpur".equals(AppTestSupport.text(WeatherAppActivity.cityNameTextView)));
		// The second start opens straight on the city pages, the counter reaches 2 and the guide
		// stays hidden.
		assertEquals(1, shown(b));
		assertEquals(2, WeatherPreferences.loadConfigurePrefInt(app, "run_count"));
		assertEquals(View.GONE, b.findViewById(R.id.guideImage).getVisibility());

		// -1 (the rating prompt answered) stops the count.
		WeatherPreferences.saveConfigurePrefInt(app, -1, "run_count");
		// A fresh start with the counter at -1 must leave it at -1 and not count this start.
		Robolectric.buildActivity(WeatherAppActivity.class).setup();
		assertEquals(-1, WeatherPreferences.loadConfigurePrefInt(app, "run_count"));
	}

	@Test
	public void typingSearchesTheDirectoryWithHighlightsAndCancelShowsFavourites() throws Exception {
		// The favourite is stored before the activity is built, so the favourites list it loads
		// already holds Kuala Lumpur.
		AppTestSupport.insertFavourite("cityId:228101", "Kuala Lumpur", "MY", 0);
		WeatherAppActivity a = Robolectric.buildActivity(WeatherAppActivity.class).setup().get();
		a.findViewById(R.id.add_top).performClick();
		// "lon" matches two directory rows, London and Long Beach, in that order.
		AppTestSupport.type(a, "lon");
		ListView list = a.findViewById(R.id.list);
		assertEquals(Arrays.asList("London,United Kingdom(England)", "Long Beach,United States(California)"), rows(list));
		// Row 1 is Long Beach; its name is a Spanned so the typed match can be colored.
		Spanned shown = (Spanned) ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.cityname)).getText();
		ForegroundColorSpan[] spans = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(0, shown.getSpanStart(spans[0]));
		// A single color span from 0 to 3 covers "Lon", exactly the three typed letters.
		assertEquals(3, shown.getSpanEnd(spans[0]));

		// Cancel empties the field and reloads the favourites; the reload is awaited because it is
		// not done by the time the click returns.
		a.findViewById(R.id.search_cancel_button).performClick();
		AppTestSupport.waitFor("the favourites", () -> rows(list).equals(Arrays.asList("Kuala Lumpur")));
		assertEquals("", ((EditText) a.findViewById(R.id.city_name)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.favorite_layout).getVisibility());
	}

	@Test
	public void onlineSearchListsTheFeedsCitiesAndAddsTheTappedOne() throws Exception {
		WeatherAppActivity a = Robolectric.buildActivity(WeatherAppActivity.class).setup().get();
		View online = a.findViewById(R.id.search_button);
		ListView list = a.findViewById(R.id.list);
		// With an empty field the online button sends nothing: the adapter stays set and no
		// loading dialog appears.
		online.performClick();
		assertNotNull("an empty field sends nothing", list.getAdapter());
		assertNull(ShadowDialog.getLatestDialog());

		AppTestSupport.type(a, "new york");
		// Typing fills the list from the local directory (five rows) before any online search.
		assertEquals(5, list.getAdapter().getCount());
		// An online search first clears the adapter and shows a loading dialog; once the feed
		// answers there is one row and the dialog is closed.
		online.performClick();
		assertNull(list.getAdapter());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		AppTestSupport.waitFor("the feed's cities", () -> list.getAdapter() != null);
		assertEquals(Arrays.asList("New York,United States(New York)"), rows(list));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Tapping the feed's row adds the city; the row must still be bound while the list slides
		// out.
		list.performItemClick(null, 0, 0);
		assertEquals("the rows stay while the list slides out", Arrays.asList("New York,United States(New York)"), rows(list));
		ViewGroup pages = a.findViewById(R.id.curr_page_layout);
		// Waits until the first city page exists and its current temperature text is filled.
		AppTestSupport.waitFor("the weather", () -> pages.getChildCount() > 0
				&& ((TextView) pages.getChildAt(0).findViewById(R.id.current_temp)).getText().length() > 0);
		// The recent-cities provider now holds only New York's id.
		assertEquals(Arrays.asList("cityId:347611"), recentIds());
		assertEquals("New York", AppTestSupport.text(WeatherAppActivity.cityNameTextView));
	}

	@Test
	public void failedOnlineSearchWarnsOnlyWithoutNetwork() throws Exception {
		WeatherAppActivity a = Robolectric.buildActivity(WeatherAppActivity.class).setup().get();
		AppTestSupport.type(a, "kuala");
		View online = a.findViewById(R.id.search_button);
		// Stops the feed server so every online search below fails.
		WeatherFeedServer.stop();
		try {
			// With the network still on, a failed search only closes the loading dialog and raises
			// no alert.
			online.performClick();
			Dialog loading = ShadowDialog.getLatestDialog();
			AppTestSupport.waitFor("the failed search", () -> !loading.isShowing());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());

			AppTestSupport.setNetwork(-1);
			// After setNetwork(-1) the same failure must show the network alert, the only case
			// with a warning.
			online.performClick();
			AppTestSupport.waitFor("dialog 1", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals(app.getString(R.string.dialog_network),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			// Reruns the start-up helper whether or not the assertions pass; otherwise the server
			// stopped above would stay stopped.
			AppTestSupport.startLikeAUser();
		}
	}

	@Test
	public void addingACityStoresItAndShowsItsPageAndAgainGoesBackToIt() throws Exception {
		WeatherAppActivity a = Robolectric.buildActivity(WeatherAppActivity.class).setup().get();
		ViewGroup pages = a.findViewById(R.id.curr_page_layout);
		// The first added city gets one stored id, one page and the pages screen.
		AppTestSupport.addCity(a, "kuala");
		assertEquals(Arrays.asList("cityId:228101"), recentIds());
		assertEquals(1, pages.getChildCount());
		assertEquals(1, shown(a));
		assertEquals("Kuala Lumpur", AppTestSupport.text(WeatherAppActivity.cityNameTextView));
		AppTestSupport.addCity(a, "new york");
		assertEquals("New York", AppTestSupport.text(WeatherAppActivity.cityNameTextView));

		// Picking a city that is already stored shows its page again instead of adding a page or a
		// duplicate id.
		AppTestSupport.tapFirstMatch(a, "kuala");
		AppTestSupport.waitFor("Kuala Lumpur's page", () -> "Kuala Lumpur".equals(AppTestSupport.text(WeatherAppActivity.cityNameTextView)));
		assertEquals(Arrays.asList("cityId:228101", "cityId:347611"), recentIds());
		assertEquals(2, pages.getChildCount());
		// The saved current page is 0, Kuala Lumpur's page, the first by num.
		assertEquals(0, WeatherUtil.getCurrentPageFromPrefrence(app));
		assertEquals(1, shown(a));
	}

	@Test
	public void aFullFavouriteListRefusesTheCityWithDialog4() throws Exception {
		WeatherAppActivity a = Robolectric.buildActivity(WeatherAppActivity.class).setup().get();
		// Ten favourites with num 0 to 9 fill the list before the search tries to add one more.
		for (int i = 0; i < 10; i++) {
			AppTestSupport.insertFavourite("cityId:90000" + i, "City " + i, "MY", i);
		}
		// The add is refused with the full-list dialog and the stored count stays 10.
		AppTestSupport.tapFirstMatch(a, "kuala");
		AlertDialog full = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.dialog_full), shadowOf(full).getMessage().toString());
		assertEquals(10, recentIds().size());

		// With the location page on, nine favourites already fill the list.
		full.dismiss();
		// Deleting one favourite leaves nine.
		app.getContentResolver().delete(WeatherCityListRecentProvider.CONTENT_URI, "cityid=?", new String[] { "cityId:900009" });
		// With the static location switch on, the location page takes a slot, so nine favourites
		// already fill the list and the add is refused again.
		SwitchBtn.isSwitchOn = true;
		((ListView) a.findViewById(R.id.list)).performItemClick(null, 0, 0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(app.getString(R.string.dialog_full),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(9, recentIds().size());
	}

	/** Which screen the flipper shows: 0 search, 1 city pages. */
	private static int shown(WeatherAppActivity a) {
		return ((ViewFlipper) a.findViewById(R.id.viewFlipper)).getDisplayedChild();
	}

	/** The rows' texts as the list binds them. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		// The null check ends the loop at once while an online search has cleared the adapter,
		// giving an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.cityname)).getText().toString());
		}
		return rows;
	}

	/**
	 * Ids in the recent-cities provider, ordered by num, the order they are shown in.
	 */
	private List<String> recentIds() {
		List<String> ids = new ArrayList<>();
		// Try-with-resources closes the cursor even if a column lookup throws.
		try (Cursor c = app.getContentResolver().query(WeatherCityListRecentProvider.CONTENT_URI, null, null, null, "num")) {
			while (c.moveToNext()) {
				ids.add(c.getString(c.getColumnIndexOrThrow("cityid")));
			}
		}
		return ids;
	}
}
