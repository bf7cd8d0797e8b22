package com.drarevan.weatherapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.drarevan.weatherapp.activity.WeatherAppActivity;
import com.drarevan.weatherapp.provider.WeatherCityListRecentProvider;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import feed.WeatherFeedServer;

/**
 * What tests and the launcher share: the weather-feed replacement behind the JVM's HTTP proxy
 * setting, the permissions a user grants, the network type and a wait for the loopers.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Starts the feed replacement (once), points the HTTP proxy at it, grants the permissions. */
	public static Application startLikeAUser() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(WeatherFeedServer.start()));
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		setNetwork(ConnectivityManager.TYPE_WIFI);
		return app;
	}

	/** TYPE_WIFI or TYPE_MOBILE as the active network; -1 for none. */
	public static void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null;
		if (type >= 0) {
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
					NetworkInfo.State.CONNECTED);
			// The app compares the type name, which the shadow leaves null.
			ReflectionHelpers.setField(info, "mTypeName",
					type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** Types into the search field and waits for the directory's matches. */
	public static void type(WeatherAppActivity a, String text) throws InterruptedException {
		((EditText) a.findViewById(R.id.city_name)).setText(text);
		ListView list = a.findViewById(R.id.list);
		waitFor("matches for " + text, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0
				&& a.findViewById(R.id.search_cancel_button).getVisibility() == View.VISIBLE);
	}

	/** From any screen: opens the search screen, types and taps the first match. */
	public static void tapFirstMatch(WeatherAppActivity a, String text) throws InterruptedException {
		if (((ViewFlipper) a.findViewById(R.id.viewFlipper)).getDisplayedChild() != 0) {
			a.findViewById(R.id.add_top).performClick();
		}
		type(a, text);
		((ListView) a.findViewById(R.id.list)).performItemClick(null, 0, 0);
	}

	/** Adds a city as a user does and waits for the weather on its new page. */
	public static void addCity(WeatherAppActivity a, String name) throws InterruptedException {
		ViewGroup pages = a.findViewById(R.id.curr_page_layout);
		int before = pages.getChildCount();
		tapFirstMatch(a, name);
		waitFor(name + "'s weather", () -> pages.getChildCount() == before + 1
				&& ((TextView) pages.getChildAt(before).findViewById(R.id.current_temp)).getText().length() > 0);
	}

	/** The title or refresh time: under Robolectric setText always fills the switcher's next view. */
	public static String text(TextSwitcher switcher) {
		return String.valueOf(((TextView) switcher.getNextView()).getText());
	}

	/** A favourite row as the search view stores it. */
	public static void insertFavourite(String cityId, String name, String countryCode, int num) {
		ContentValues values = new ContentValues();
		values.put("cityid", cityId);
		values.put("cityname", name);
		values.put("countrycode", countryCode);
		values.put("num", num);
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(WeatherCityListRecentProvider.CONTENT_URI, values);
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}
}
