/*
 * Stores the app's settings as strings in one private SharedPreferences file, plus a single int
 * counter. Each string key is written and read under its constant name exactly. A key outside the
 * fixed set is neither saved nor found, so load returns null for it. The int pair only knows
 * RATE_DRAREVAN and falls back to 0. deleteTitlePref clears most string keys at once.
 */
package com.drarevan.weatherapp.activity;

import android.content.Context;
import android.content.SharedPreferences;

public class WeatherPreferences {
	private final static String PREFS_NAME = "com.drarevan.weatherapp.WeatherPerferences";
	public final static String RATE_DRAREVAN = "run_count";
	public final static String CONFIGURE_GPS_CITYID_KEY = "configure_gps_cityid_prefix_";
	public final static String CONFIGURE_GPS_CITYNAME_KEY = "configure_gps_cityname_prefix_";
	public final static String CONFIGURE_GPS_UPDATETIME_KEY = "configure_gps_updatetime_prefix_";
	public final static String CONFIGURE_GPS_UPDATETIMEMILLIS_KEY = "configure_gps_updatetimemillis_prefix_";
	public final static String CONFIGURE_CURRENT_PAGE_KEY = "configure_current_page_prefix_";
	public final static String CONFIGURE_TEMP_CF_KEY = "configure_temp_cf_prefix_";
	public final static String CONFIGURE_WEEK_ON_OFF_KEY = "configure_week_on_off_prefix_";
	public final static String CONFIGURE_GPS_KEY = "configure_gps_prefix_";
	public final static String CONFIGURE_FIRST_RUN = "configure_first_run";
	
	
	/**
	 * For example, saving "1" with CONFIGURE_CURRENT_PAGE_KEY stores it under
	 * "configure_current_page_prefix_", and loading with that key returns "1". Saving with any
	 * other key returns before commit, so nothing is written.
	 */
	public static void saveConfigurePref(Context context, String text, String key){
		SharedPreferences prefs = 
			context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
		
			if (CONFIGURE_CURRENT_PAGE_KEY.equals(key)){
				editor.putString(CONFIGURE_CURRENT_PAGE_KEY, text);
			} else if (CONFIGURE_GPS_CITYID_KEY.equals(key)) {
				editor.putString(CONFIGURE_GPS_CITYID_KEY, text);
			} else if (CONFIGURE_GPS_CITYNAME_KEY.equals(key)) {
				editor.putString(CONFIGURE_GPS_CITYNAME_KEY, text);
			} else if (CONFIGURE_GPS_UPDATETIME_KEY.equals(key)) {
				editor.putString(CONFIGURE_GPS_UPDATETIME_KEY, text);
			} else if (CONFIGURE_GPS_UPDATETIMEMILLIS_KEY.equals(key)) {
				editor.putString(CONFIGURE_GPS_UPDATETIMEMILLIS_KEY, text);
			}  else if (CONFIGURE_TEMP_CF_KEY.equals(key)) {
				editor.putString(CONFIGURE_TEMP_CF_KEY, text);
			} else if (CONFIGURE_WEEK_ON_OFF_KEY.equals(key)) {
				editor.putString(CONFIGURE_WEEK_ON_OFF_KEY, text);
			} else if (CONFIGURE_GPS_KEY.equals(key)) {
				editor.putString(CONFIGURE_GPS_KEY, text);
			} else if (CONFIGURE_FIRST_RUN.equals(key)) {
					editor.putString(CONFIGURE_FIRST_RUN, text);
			} else {
				return;
			}
			
			// commit writes synchronously and its boolean result is ignored, so a failed write
			// goes unnoticed by callers.
			editor.commit();
	}
	
	/**
	 * Only RATE_DRAREVAN is stored; any other key writes nothing.
	 */
	public static void saveConfigurePrefInt(Context context, int num, String key){
		SharedPreferences prefs = 
			context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
		
			if (RATE_DRAREVAN.equals(key)){
				editor.putInt(RATE_DRAREVAN, num);
				editor.commit();

			}
	}
	
	/**
	 * Returns null both for an unknown key and for a known key never saved, so callers cannot tell
	 * the two apart.
	 */
	public static String loadConfigurePref(Context context, String key){
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String text = null;
		if (CONFIGURE_CURRENT_PAGE_KEY.equals(key)){
			text = prefs.getString(CONFIGURE_CURRENT_PAGE_KEY, null);
		} else if (CONFIGURE_GPS_CITYID_KEY.equals(key)) {
			text = prefs.getString(CONFIGURE_GPS_CITYID_KEY, null);
		} else if (CONFIGURE_GPS_CITYNAME_KEY.equals(key)) {
			text = prefs.getString(CONFIGURE_GPS_CITYNAME_KEY, null);
		} else if (CONFIGURE_GPS_UPDATETIME_KEY.equals(key)) {
			text = prefs.getString(CONFIGURE_GPS_UPDATETIME_KEY, null);
		} else if (CONFIGURE_GPS_UPDATETIMEMILLIS_KEY.equals(key)) {
			text = prefs.getString(CONFIGURE_GPS_UPDATETIMEMILLIS_KEY, null);
		}  else if (CONFIGURE_TEMP_CF_KEY.equals(key)) {
			text = prefs.getString(CONFIGURE_TEMP_CF_KEY, null);
		} else if (CONFIGURE_WEEK_ON_OFF_KEY.equals(key)) {
			text = prefs.getString(CONFIGURE_WEEK_ON_OFF_KEY, null);
		} else if (CONFIGURE_GPS_KEY.equals(key)) {
			text = prefs.getString(CONFIGURE_GPS_KEY, null);
		} else if (CONFIGURE_FIRST_RUN.equals(key)) {
			text = prefs.getString(CONFIGURE_FIRST_RUN, null);
		} 
		
		if (null == text){
			return null;
		}
	
		return text;
	}
	
	public static int loadConfigurePrefInt(Context context, String key){
		
		int num = 0;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		// Any other key, or a count never saved, yields 0.
		if (RATE_DRAREVAN.equals(key)){
			num = prefs.getInt(RATE_DRAREVAN, 0);
		}
	
		if (num == 0){
			return 0;
		}else{
			return num;
		}
	}
	
	/**
	 * appWidgetId is not used: the same global keys are cleared whatever id is given.
	 */
	public static void deleteTitlePref(Context context, int appWidgetId){
		
		SharedPreferences.Editor prefs = 
			context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();

		// CONFIGURE_GPS_KEY, CONFIGURE_FIRST_RUN and the RATE_DRAREVAN count are not removed, so
		// they survive this call.
		prefs.remove(CONFIGURE_CURRENT_PAGE_KEY );
		prefs.remove(CONFIGURE_GPS_CITYID_KEY );
		prefs.remove(CONFIGURE_GPS_CITYNAME_KEY );
		prefs.remove(CONFIGURE_GPS_UPDATETIME_KEY );
		prefs.remove(CONFIGURE_GPS_UPDATETIMEMILLIS_KEY );
		prefs.remove(CONFIGURE_TEMP_CF_KEY );
		prefs.remove(CONFIGURE_WEEK_ON_OFF_KEY);
		prefs.commit();
	}
}
