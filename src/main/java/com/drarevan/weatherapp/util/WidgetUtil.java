package com.drarevan.weatherapp.util;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;

import com.drarevan.weatherapp.R;
import com.drarevan.weatherapp.activity.WeatherAppWidgetProvider;
import com.drarevan.weatherapp.network.WeatherActionProvider;
import com.drarevan.weatherapp.provider.WeatherCityListRecentProvider;
import com.drarevan.weatherapp.provider.WeatherForecastProvider;
import com.drarevan.weatherapp.view.WeatherCurrentView;

/**
 * Picks the widget's city, draws its stored forecast into the widget and refreshes it from the
 * feed.
 */
public class WidgetUtil {

	/**
	 * The location page's city while the location switch is on, else the first favorite in num
	 * order; null when there is none.
	 */
	public static String getCityIdForWidget(Context context) {
		if (WeatherUtil.getDynamicFromPrefrence(context)) {
			return WeatherUtil.getDynamicCityIdFromPrefrence(context);
		}
		Cursor c = context.getContentResolver().query(
				WeatherCityListRecentProvider.CONTENT_URI, null, null, null, "num");
		String cityId = getWeatherInfoString(c, "cityid");
		c.close();
		return cityId;
	}

	/**
	 * Reads the column of the first row; null when the cursor is empty.
	 */
	public static String getWeatherInfoString(Cursor c, String column) {
		if (c.moveToFirst()) {
			return c.getString(c.getColumnIndex(column));
		}
		return null;
	}

	/**
	 * Draws the city's stored forecast into every widget of this app. A city without a stored
	 * forecast leaves the widgets as they are.
	 */
	public static void updateWidget(Context context, String cityId) {
		ContentResolver r = context.getContentResolver();
		Cursor c = r.query(WeatherForecastProvider.CONTENT_URI, null, "cityid=?",
				new String[] { cityId }, null);
		if (c.getCount() == 0) {
			c.close();
			return;
		}
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
		views.setTextViewText(R.id.widget_city, getWeatherInfoString(c, "cityname"));
		if ("C".equals(WeatherUtil.getTempCFFromPrefrence(context))) {
			views.setTextViewText(R.id.widget_temp, getWeatherInfoString(c, "todaytempc") + "°C");
		} else {
			views.setTextViewText(R.id.widget_temp, getWeatherInfoString(c, "todaytemp") + "°F");
		}
		views.setTextViewText(R.id.widget_weather_text, getWeatherInfoString(c, "todayweathertext"));
		views.setTextViewText(R.id.widget_update_time, getWeatherInfoString(c, "updatetime"));
		views.setImageViewResource(R.id.widget_icon, context.getResources().getIdentifier(
				"forecast_385_" + WeatherCurrentView.getForecastIconNum(
						getWeatherInfoString(c, "todayweathericonpath")),
				"drawable", context.getPackageName()));
		c.close();
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(manager.getAppWidgetIds(
				new ComponentName(context, WeatherAppWidgetProvider.class)), views);
	}

	/**
	 * Fetches the city again; once it is stored, redraws the widget and tells the app through the
	 * AutoUpdateWeather broadcast.
	 */
	public static void widgetAutoUpdate(final Context context, String cityId) {
		if (cityId == null) {
			return;
		}
		WeatherActionProvider provider = new WeatherActionProvider(context, "WidgetUtil");
		provider.setOnWidgetActionListener(new WeatherActionProvider.OnUpdateWidgetListener() {
			@Override
			public void doUpdate(String updatedCityId) {
				updateWidget(context, updatedCityId);
				context.sendBroadcast(new Intent(WeatherAppWidgetProvider.AUTOUPDATEWEATHER));
			}
		});
		provider.refreshWeatherInfo(context, cityId, WeatherActionProvider.ACTION_TYPE_WIDGET_UPDATE);
	}
}
