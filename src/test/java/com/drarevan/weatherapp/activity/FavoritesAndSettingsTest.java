/*
 * Covers the favourites list on the search screen and the screen's switches. Each test starts from
 * cleared static state, grants the user's permissions, takes the shadow LocationManager and
 * launches WeatherAppActivity, then adds cities through AppTestSupport. twoFavourites sets up
 * London and Chicago and lays the window out at 480 by 800, so rows have real positions for
 * touches. onPages reads one view's text from every city page, and recentNames reads the
 * provider's order. resetStatics runs before and after each test, so the switch flag, the sort
 * flag and the position singleton don't carry over.
 */
package com.drarevan.weatherapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarevan.weatherapp.AppTestSupport;
import com.drarevan.weatherapp.R;
import com.drarevan.weatherapp.network.WeatherNetWorkPosition;
import com.drarevan.weatherapp.provider.WeatherCityListRecentProvider;
import com.drarevan.weatherapp.provider.WeatherForecastProvider;
import com.drarevan.weatherapp.util.WeatherUtil;
import com.drarevan.weatherapp.widget.DragListView;
import com.drarevan.weatherapp.widget.SwitchBtn;

import java.time.Duration;
import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 8 and 9: reordering and deleting favourites; the settings of the search screen. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesAndSettingsTest {

	private Application app;
	private WeatherAppActivity activity;
	private ShadowLocationManager location;

	@Before
	public void start() throws Exception {
		// Run before as well as after, since an earlier test in any class may have left the
		// singleton or the flags set.
		resetStatics();
		app = AppTestSupport.startLikeAUser();
		location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		activity = Robolectric.buildActivity(WeatherAppActivity.class).setup().get();
	}

	/** The position singleton's 10 s timer would otherwise fire into the next test. */
	@After
	public void resetStatics() {
		WeatherNetWorkPosition position = ReflectionHelpers.getStaticField(WeatherNetWorkPosition.class, "instance");
		if (position != null)
			((Timer) ReflectionHelpers.getField(position, "timer")).cancel();
		ReflectionHelpers.setStaticField(WeatherNetWorkPosition.class, "instance", null);
		// These static flags outlive the activity, so they are set back to off here.
		SwitchBtn.isSwitchOn = false;
		DragListView.isSort = false;
	}

	@Test
	public void draggingAFavouriteByItsHandleSwapsTheOrderAndDoneRebuildsThePages() throws Exception {
		DragListView list = twoFavourites();
		View row = list.getChildAt(0);
		View handle = row.findViewById(R.id.drag_handle);
		// The touch point is the handle's centre in the list's coordinates: the row's offset plus
		// the handle's offset within the row.
		float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
		// Dropping at the middle of the second row moves London below Chicago.
		float targetY = list.getChildAt(1).getTop() + list.getChildAt(1).getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, x, row.getTop() + handle.getTop() + handle.getHeight() / 2f);
		touch(list, MotionEvent.ACTION_MOVE, x, targetY);
		touch(list, MotionEvent.ACTION_UP, x, targetY);
		assertEquals("Chicago,London", names((Cursor) list.getAdapter().getItem(0)));
		assertEquals("Chicago,London", recentNames());
		// The new order reaches the adapter, the provider and the widget at once, but the pages
		// are rebuilt only when done is tapped; their humidity, 70%|82%, shows Chicago first.
		assertTrue(widgetWasTold("FavoriteDBSort"));
		tap(R.id.search_done_button);
		assertEquals("70%|82%", onPages(R.id.humidity_int));
		assertEquals(1, WeatherAppActivity.currIndexButton);
	}

	@Test
	public void aLongPressDeletesAFavouriteOnlyAfterOk() throws Exception {
		DragListView list = twoFavourites();
		// Cancel keeps both the provider row and the two pages.
		longPress(list, 0).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("London,Chicago", recentNames());
		assertEquals(2, pages().getChildCount());
		longPress(list, 0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor("the row to go", () -> list.getAdapter().getCount() == 1);
		assertEquals("Chicago", recentNames());
		// Deleting also removes London's forecast row, the row with this id.
		assertEquals(0, app.getContentResolver().query(WeatherForecastProvider.CONTENT_URI, null,
				"cityid=?", new String[] { "cityId:328301" }, null).getCount());
		assertEquals("70%", onPages(R.id.humidity_int));
		assertTrue(widgetWasTold("FavoriteDBRemove"));
		// London's page was 0 and Chicago's 1; Chicago was the page shown, so its new index 0 is
		// what gets remembered.
		assertEquals("Chicago, the page shown, remembered on its new page", 0, WeatherUtil.getCurrentPageFromPrefrence(app));
	}

	@Test
	public void deletingTheCityOfTheLastPageRemembersThePageBefore() throws Exception {
		DragListView list = twoFavourites();
		// Row 1 is Chicago, the last page and the one shown; with it gone, index 0, the page
		// before, is remembered.
		longPress(list, 1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor("the row to go", () -> list.getAdapter().getCount() == 1);
		assertEquals(0, WeatherUtil.getCurrentPageFromPrefrence(app));
	}

	@Test
	public void temperatureUnitAndWeekNumberRedrawEveryPage() throws Exception {
		twoFavourites();
		tap(R.id.tempf_btn);
		tap(R.id.weekon_btn);
		// Both pages switch together: each temperature ends in °F, the wind unit becomes mph and
		// each date gets a (Week n) prefix; switching back removes both.
		assertTrue(onPages(R.id.current_temp).matches("[^|]*°F\\|[^|]*°F"));
		assertEquals("mph|mph", onPages(R.id.wind_unit));
		assertTrue(onPages(R.id.current_date).matches("\\(Week \\d+\\) [^|]*\\|\\(Week \\d+\\) [^|]*"));
		tap(R.id.tempc_btn);
		tap(R.id.weekoff_btn);
		assertTrue(onPages(R.id.current_temp).matches("[^|]*°C\\|[^|]*°C"));
		assertFalse(onPages(R.id.current_date).contains("Week"));
	}

	@Test
	public void theLocationSwitchAddsTheNearestCityFirstAndOffRemovesIt() throws Exception {
		AppTestSupport.addCity(activity, "Chicago");
		tap(R.id.add_top);
		// Only the network provider is on, so the fix simulated below comes in through it.
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		tap(R.id.tb_switch);
		// The test expects these coordinates to resolve to London and the location page to go in
		// first, ahead of Chicago, giving 82%|70%.
		location.simulateLocation(fix(51.5, -0.1));
		AppTestSupport.waitFor("the location page", () -> "London".equals(AppTestSupport.text(WeatherAppActivity.cityNameTextView)));
		assertEquals("82%|70%", onPages(R.id.humidity_int));
		tap(R.id.add_top);
		tap(R.id.tb_switch);
		assertEquals("70%", onPages(R.id.humidity_int));
		assertTrue(widgetWasTold("DynamicDisabled"));
	}

	@Test
	public void withoutAFixTheLastKnownPositionIsUsedAfterTheTimeout() throws Exception {
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// No fix is simulated, so the position has to fall back to the last known location when
		// the 10 s timeout fires; waitFor sleeps in real time for up to 20 s, enough for that
		// timer.
		location.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(41.9, -87.6));
		tap(R.id.tb_switch);
		AppTestSupport.waitFor("the last known position's city", () -> "Chicago".equals(AppTestSupport.text(WeatherAppActivity.cityNameTextView)));
		assertEquals("70%", onPages(R.id.humidity_int));
		assertTrue("the timeout stops the location updates", location.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void withNoPositionThePageWarnsAndTheTimeoutDialogShows() throws Exception {
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// A provider is on but there is neither a fix nor a last known location, so the timeout
		// leaves the page with its warning and the timeout dialog.
		tap(R.id.tb_switch);
		View warning = pages().getChildAt(0).findViewById(R.id.warning_img);
		AppTestSupport.waitFor("the warning", () -> warning.getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.dialog_timeout_title), dialogTitle());
	}

	@Test
	public void refreshingTheLocationPageWithLocationOffShowsTheLocationDialog() throws Exception {
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With both providers off, refreshing the location page asks for location and marks the
		// page with the warning.
		tap(R.id.tb_switch);
		tap(R.id.refresh_img);
		assertEquals(app.getString(R.string.dialog_location_title), dialogTitle());
		assertEquals(View.VISIBLE, pages().getChildAt(0).findViewById(R.id.warning_img).getVisibility());
	}

	/** London and Chicago added, back on the search screen, the favourites list laid out. */
	private DragListView twoFavourites() throws Exception {
		AppTestSupport.addCity(activity, "London");
		AppTestSupport.addCity(activity, "Chicago");
		tap(R.id.add_top);
		DragListView list = activity.findViewById(R.id.list);
		AppTestSupport.waitFor("the favourites", () -> list.getAdapter().getCount() == 2
				&& activity.findViewById(R.id.search_done_button).getVisibility() == View.VISIBLE);
		// Measuring and laying out the decor view at 480 by 800 gives the rows real tops, heights
		// and offsets, which the touch coordinates are computed from.
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		return list;
	}

	/** Holds a finger on the row's name (not its handle) past the long-press time. */
	private AlertDialog longPress(DragListView list, int row) {
		float y = list.getChildAt(row).getTop() + list.getChildAt(row).getHeight() / 2f;
		// x = 5 lands on the row's name rather than its handle, so holding starts a long press,
		// not a drag; one second of looper time passes the long-press timeout.
		touch(list, MotionEvent.ACTION_DOWN, 5, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(list, MotionEvent.ACTION_UP, 5, y);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and up share one timestamp; a long press relies on looper time passing between the
		// two calls, not on the event times.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private void tap(int id) throws Exception {
		activity.findViewById(id).performClick();
		// A condition that holds at once makes waitFor a single idle of the main looper.
		AppTestSupport.waitFor("tap", () -> true);
	}

	private static Location fix(double lat, double lon) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}

	private ViewGroup pages() {
		return activity.findViewById(R.id.curr_page_layout);
	}

	/** That view's text on every page, in page order; the humidity tells the cities apart. */
	private String onPages(int id) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < pages().getChildCount(); i++)
			s.append(i > 0 ? "|" : "").append(text(pages().getChildAt(i), id));
		return s.toString();
	}

	private String recentNames() {
		return names(app.getContentResolver().query(WeatherCityListRecentProvider.CONTENT_URI, null, null, null, "num"));
	}

	private static String names(Cursor c) {
		StringBuilder s = new StringBuilder();
		// moveToPosition returns false past the last row, which ends the loop; an empty cursor
		// gives an empty string.
		for (int i = 0; c.moveToPosition(i); i++)
			s.append(i > 0 ? "," : "").append(c.getString(c.getColumnIndex("cityname")));
		return s.toString();
	}

	private boolean widgetWasTold(String action) {
		// Counts only broadcasts addressed explicitly to WeatherAppWidgetProvider, not a matching
		// action alone.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (action.equals(i.getAction()) && i.getComponent() != null
					&& WeatherAppWidgetProvider.class.getName().equals(i.getComponent().getClassName()))
				return true;
		return false;
	}

	private static String dialogTitle() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	private static String text(View page, int id) {
		return String.valueOf(((TextView) page.findViewById(id)).getText());
	}
}
