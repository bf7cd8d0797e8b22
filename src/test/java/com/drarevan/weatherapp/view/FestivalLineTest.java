/*
 * Drives the real activity. Each case pins the feed's day, adds a city as a user would, and reads
 * the lunar line and two festival lines of the page added for it. A line that is not visible reads
 * as "-". The cases expect a US page to show only the third line, Malaysian and Hong Kong pages to
 * show the lunar date and the festival on the second line, and a Korean page to show its festival
 * on the third line.
 */
package com.drarevan.weatherapp.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarevan.weatherapp.AppTestSupport;
import com.drarevan.weatherapp.R;
import com.drarevan.weatherapp.activity.WeatherAppActivity;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import feed.WeatherFeedServer;

/** The festival and lunar-date lines of a city page, on the feed's day. */
@RunWith(RobolectricTestRunner.class)
public class FestivalLineTest {

	/**
	 * Built once in the test and reused by lines, so each added city adds to the same pager.
	 */
	private WeatherAppActivity activity;

	@After
	public void resetFeedDay() {
		// Clears the pinned day after each test so later tests do not inherit it.
		WeatherFeedServer.setToday(null);
	}

	/** Adds the city as a user does on that feed day; its page's lunar and festival lines ("-": not shown). */
	private String lines(String name, LocalDate day) throws Exception {
		WeatherFeedServer.setToday(day);
		ViewGroup pages = activity.findViewById(R.id.curr_page_layout);
		// The count is taken before adding, so getChildAt(n) must be the page that addCity adds
		// after the existing n.
		int n = pages.getChildCount();
		AppTestSupport.addCity(activity, name);
		List<String> shown = new ArrayList<>();
		for (int id : new int[] { R.id.current_lunar_cal, R.id.current_festival1, R.id.current_festival2 }) {
			TextView line = pages.getChildAt(n).findViewById(id);
			shown.add(line.getVisibility() == View.VISIBLE ? line.getText().toString() : "-");
		}
		// List.toString gives the "[a, b, c]" form that the assertions compare.
		return shown.toString();
	}

	@Test
	public void usPageShowsChristmasAloneAndMalaysianPageShowsLunarDateWithNewYear() throws Exception {
		AppTestSupport.startLikeAUser();
		activity = Robolectric.buildActivity(WeatherAppActivity.class).setup().get();
		assertEquals("[-, -, Christmas Day]", lines("New York", LocalDate.of(2025, 12, 25)));
		assertEquals("[农历 正月初一, Chinese New Year, -]", lines("Kuala Lumpur", LocalDate.of(2026, 2, 17)));
		assertEquals("[农历 正月初一, Chinese New Year, -]", lines("Hong Kong", LocalDate.of(2027, 2, 6)));
		// Same day as the Hong Kong case, but the Korean page shows no lunar date and puts its
		// festival on the third line.
		assertEquals("no lunar line in Korea", "[-, -, Seollal]", lines("Seoul", LocalDate.of(2027, 2, 6)));
	}
}
