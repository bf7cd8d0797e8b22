/*
 * Chooses which city the home-screen weather widget shows, reacting to the app's own broadcast
 * actions, and launches the configure activity when the first widget appears. onReceive picks a
 * city id for each action, from the dynamic-location preference, the first favorite row, or
 * WidgetUtil. It pushes that id with WidgetUtil.updateWidget only when it is non-null and not the
 * id held in the static cityId. onUpdate counts all placed widgets of this provider and starts
 * WeatherAppWidgetConfigure when there is exactly one.
 */
package com.drarevan.weatherapp.activity;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.drarevan.weatherapp.provider.WeatherCityListRecentProvider;
import com.drarevan.weatherapp.util.WeatherUtil;
import com.drarevan.weatherapp.util.WidgetUtil;

public class WeatherAppWidgetProvider extends AppWidgetProvider {


	public static final String DYNAMICUPDATED = "DynamicUpdated";
	public static final String DYNAMICDISABLED = "DynamicDisabled";
	public static final String FAVORITEDBREMOVE = "FavoriteDBRemove";
	public static final String FAVORITEDBSORT = "FavoriteDBSort";
	public static final String APPUPDATEWEATHERDB = "AppUpdateWeatherDB";
	public static final String WIDGETUPDATEERROR = "WidgetUpdateError";
	public static final String DYNAMICERROR= "DynamicError";
	
	public static final String WIDGETCLICKED= "WidgetClicked";
	public static final String AUTOUPDATEWEATHER= "AutoUpdateWeather";
	public static final String ISSHOWWIDGET= "IsShowWidget";
	
	
	/**
	 * Static, so the last city pushed is shared by every broadcast handled in the same process; it
	 * starts null, so the first non-null id always triggers an update.
	 */
	private static String cityId = null; 

	@Override
	public void onReceive(Context context, Intent intent) {

		String mAction = intent.getAction();

		WeatherUtil.VMwareLog("Dana", "run in app widget on receive, the action: "+mAction);

		String widCityid = null;
		if (DYNAMICUPDATED.equals(mAction)){
			widCityid = WeatherUtil.getDynamicCityIdFromPrefrence(context);

			if (null != widCityid && widCityid != cityId) {

				cityId = widCityid;
				WidgetUtil.updateWidget(context, cityId);
			}
		}else if (DYNAMICDISABLED.equals(mAction)||DYNAMICERROR.equals(mAction) ){

			ContentResolver contentResolver = context.getContentResolver();
			// The first row in num order is the first favorite city, used when dynamic location is
			// off or failed.
			Cursor mCursor = contentResolver.query(
					WeatherCityListRecentProvider.CONTENT_URI,	null, null,
					null,
					"num");

			int count = mCursor.getCount();
			// An empty favorites list returns before super.onReceive, leaving the widget on its
			// current city.
			if (count ==0){
				mCursor.close();
				return;
			}

			widCityid = WidgetUtil.getWeatherInfoString(mCursor, "cityid");
			mCursor.close();

			if (null != widCityid && widCityid != cityId) {

				cityId = widCityid;
				WidgetUtil.updateWidget(context, cityId);
			}

		}else if (FAVORITEDBREMOVE.equals(mAction) || FAVORITEDBSORT.equals(mAction)){

			// Favorite list changes only matter when dynamic location is off; otherwise these
			// actions leave the widget unchanged.
			if (!WeatherUtil.getDynamicFromPrefrence(context)){
				ContentResolver contentResolver = context.getContentResolver();
				Cursor mCursor = contentResolver.query(
						WeatherCityListRecentProvider.CONTENT_URI,	null, null,
						null,
						"num");

				int count = mCursor.getCount();
				if (count ==0){
					mCursor.close();
					return;
				}

				widCityid = WidgetUtil.getWeatherInfoString(mCursor, "cityid");
				mCursor.close();

				if (null != widCityid && widCityid != cityId) {

					cityId = widCityid;
					WidgetUtil.updateWidget(context, cityId);
				}
			}
		}else if ( APPUPDATEWEATHERDB.equals(mAction) ){

			int currPage = WeatherUtil.getCurrentPageFromPrefrence(context);
			// Only page 0 picks a city; on any other page widCityid stays null and the check below
			// skips the update.
			if ( currPage == 0 ){

				widCityid = WidgetUtil.getCityIdForWidget(context);
			}

			if (null != widCityid && widCityid != cityId) {

				cityId = widCityid;
				WidgetUtil.updateWidget(context, cityId);
			}
		} else if (WIDGETUPDATEERROR.equals(mAction)) {
			WeatherUtil.getCurrentPageFromPrefrence(context);

		}
		super.onReceive(context,intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		WeatherUtil.VMwareLog("Dana", "widget onUpdate");

		//get the app widget ids
		ComponentName thisWidget = new ComponentName(context, WeatherAppWidgetProvider.class);
		// Counts every placed widget of this provider rather than only the ids passed in, so
		// adding a second widget does not relaunch the configure activity.
		int appWidgetIDs[] = appWidgetManager.getAppWidgetIds(thisWidget);

		// Start the configure activity when the first widget is added

		int idnum = appWidgetIDs.length;
		WeatherUtil.VMwareLog("Dana", "app widget onUpdate. the appwidgetid : " + idnum);
		if (idnum == 1) {
			Intent intent = new Intent(context, WeatherAppWidgetConfigure.class);
			// The broadcast context is not an activity, so the new-task flag is needed to start an
			// activity from it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		super.onUpdate(context,appWidgetManager,appWidgetIds);
	}

}
