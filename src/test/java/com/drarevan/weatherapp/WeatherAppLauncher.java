package com.drarevan.weatherapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.drarevan.weatherapp.activity.WeatherAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: launches WeatherAppActivity under Robolectric with the weather-feed
 * replacement, as a user starts it, and prints what the screen shows. With -Dadd=NAME it then
 * types NAME in the search field and taps the first match, as a user adds a city. Not a test: the
 * default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherAppLauncher {

	@Test
	public void launch() throws Exception {
		AppTestSupport.startLikeAUser();
		WeatherAppActivity activity = Robolectric.buildActivity(WeatherAppActivity.class).setup().get();
		AppTestSupport.waitFor("start", () -> true);
		print(activity);
		String add = System.getProperty("add");
		if (add != null && !add.isEmpty()) {
			AppTestSupport.addCity(activity, add);
			print(activity);
		}
	}

	private static void print(WeatherAppActivity activity) {
		ViewFlipper flipper = activity.findViewById(R.id.viewFlipper);
		String[] screens = { "search screen", "city pages", "web/about page" };
		System.out.println("Shown:     " + screens[Math.min(flipper.getDisplayedChild(), 2)]);
		System.out.println("Title:     " + AppTestSupport.text(WeatherAppActivity.cityNameTextView));
		System.out.println("Refreshed: " + AppTestSupport.text(WeatherAppActivity.refreshTime));
		if (flipper.getDisplayedChild() == 1) {
			System.out.println("Now:       " + text(activity, R.id.current_temp) + ", "
					+ text(activity, R.id.current_weather_text));
		}
	}

	/** The text of that view on the first city page that shows one. */
	private static String text(WeatherAppActivity activity, int id) {
		ViewGroup pages = activity.findViewById(R.id.curr_page_layout);
		for (int i = 0; i < pages.getChildCount(); i++) {
			View v = pages.getChildAt(i).findViewById(id);
			if (v != null && ((TextView) v).getText().length() > 0) {
				return ((TextView) v).getText().toString();
			}
		}
		return "--";
	}
}
