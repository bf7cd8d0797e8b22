package com.drarevan.weatherapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextSwitcher;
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
			((EditText) activity.findViewById(R.id.city_name)).setText(add);
			ListView list = activity.findViewById(R.id.list);
			AppTestSupport.waitFor("matches for " + add, () -> list.getAdapter() != null
					&& list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) != null
					&& ((View) activity.findViewById(R.id.search_cancel_button)).getVisibility() == View.VISIBLE);
			list.performItemClick(null, 0, 0);
			AppTestSupport.waitFor("the city's weather", () -> !"--".equals(text(activity, R.id.current_temp)));
			print(activity);
		}
	}

	private static void print(WeatherAppActivity activity) {
		ViewFlipper flipper = activity.findViewById(R.id.viewFlipper);
		String[] screens = { "search screen", "city pages", "web/about page" };
		System.out.println("Shown:     " + screens[Math.min(flipper.getDisplayedChild(), 2)]);
		System.out.println("Title:     " + current(WeatherAppActivity.cityNameTextView));
		System.out.println("Refreshed: " + current(WeatherAppActivity.refreshTime));
		if (flipper.getDisplayedChild() == 1) {
			System.out.println("Now:       " + text(activity, R.id.current_temp) + ", "
					+ text(activity, R.id.current_weather_text));
		}
	}

	private static String current(TextSwitcher switcher) {
		// Under Robolectric the switcher writes its text into the view getNextView() gives.
		return String.valueOf(((TextView) switcher.getNextView()).getText());
	}

	/** The text of that view on the shown city page. */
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
