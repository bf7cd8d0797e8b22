/*
 * Reads one city's lifestyle values from a cursor whose first row holds one column per activity or
 * health index, each named by a fixed lowercase key such as biking or migraine. Each getter passes
 * its key to getWeatherInfoString, which moves to the first row and reads that column as a string.
 * The numeric getters then turn that string into an int with WeatherUtil.string2int. Because every
 * read starts with moveToFirst, the getters can be called in any order on one cursor. getCityName
 * is the only method that closes the cursor, so it must be the last call made on that cursor.
 */
package com.drarevan.weatherapp.util;

import android.content.Context;
import android.database.Cursor;

public class WeatherLifestyleCalculate {

	static String mCityId;
	static Context mContext;

	/**
	 * Returns the text without conversion, or null if the cursor has no rows, and logs it before
	 * returning.
	 */
	public static String getCityName(Context cont,String cityId,Cursor lifestyleCursor){
		String weatherInfo = getWeatherInfoString(lifestyleCursor,
				"cityname");
		lifestyleCursor.close();
		WeatherUtil.VMwareLog("bobo", "cityName is "+weatherInfo);
		return weatherInfo;
	}

	/**
	 * Returns the biking column of the first row as an int; each getter below follows the same
	 * pattern with its own column key.
	 */
	public static int getBiking(Context cont,String cityId,Cursor lifestyleCursor) {
		String weatherInfo = getWeatherInfoString(lifestyleCursor,
				"biking");
		return WeatherUtil.string2int(weatherInfo);
	}

	public static int getFishing(Context cont,String cityId,Cursor lifestyleCursor) {
		String weatherInfo = getWeatherInfoString(lifestyleCursor,
				"fishing");
		return WeatherUtil.string2int(weatherInfo);
	}

	public static int getGolf(Context cont,String cityId,Cursor lifestyleCursor) {
		String weatherInfo = getWeatherInfoString(lifestyleCursor,
				"golf");
		return WeatherUtil.string2int(weatherInfo);
	}

	public static int getJogging(Context cont,String cityId,Cursor lifestyleCursor) {
		String weatherInfo = getWeatherInfoString(lifestyleCursor,
				"jogging");
		return WeatherUtil.string2int(weatherInfo);
	}

	public static int getHiking(Context cont,String cityId,Cursor lifestyleCursor) {
		String weatherInfo = getWeatherInfoString(lifestyleCursor,
				"hiking");
		return WeatherUtil.string2int(weatherInfo);
	}

	public static int getBeachgoing(Context cont,String cityId,Cursor lifestyleCursor) {
		String weatherInfo = getWeatherInfoString(lifestyleCursor,
				"beachgoing");
		return WeatherUtil.string2int(weatherInfo);
	}

	public static int getDogwalking(Context cont,String cityId,Cursor lifestyleCursor) {
		String weatherInfo = getWeatherInfoString(lifestyleCursor,
				"dogwalking");
		return WeatherUtil.string2int(weatherInfo);
	}

	public static int getKiteflying(Context cont,String cityId,Cursor lifestyleCursor) {
		String weatherInfo = getWeatherInfoString(lifestyleCursor,
				"kiteflying");
		return WeatherUtil.string2int(weatherInfo);
	}

	public static int getMosquito(Context cont,String cityId,Cursor lifestyleCursor) {
		String weatherInfo = getWeatherInfoString(lifestyleCursor,
				"mosquito");
		return WeatherUtil.string2int(weatherInfo);
	}

	public static int getOutdoor(Context cont,String cityId,Cursor lifestyleCursor) {
		String weatherInfo = getWeatherInfoString(lifestyleCursor,
				"outdoor");
		return WeatherUtil.string2int(weatherInfo);
	}

	/**
	 * Daytime and nighttime arthritis values come from two separate columns.
	 */
	public static int getArthritisdaytime(Context cont,String cityId,Cursor lifestyleCursor) {
		String weatherInfo = getWeatherInfoString(lifestyleCursor,
				"arthritisdaytime");
		return WeatherUtil.string2int(weatherInfo);
	}

	public static int getArthritisnighttime(Context cont,String cityId,Cursor lifestyleCursor) {
		String weatherInfo = getWeatherInfoString(lifestyleCursor,
				"arthritisnighttime");
		return WeatherUtil.string2int(weatherInfo);
	}

	public static int getAsthma(Context cont,String cityId,Cursor lifestyleCursor) {
		String weatherInfo = getWeatherInfoString(lifestyleCursor,
				"asthma");
		return WeatherUtil.string2int(weatherInfo);
	}

	public static int getCold(Context cont,String cityId,Cursor lifestyleCursor) {
		String weatherInfo = getWeatherInfoString(lifestyleCursor,
				"cold");
		return WeatherUtil.string2int(weatherInfo);
	}

	public static int getFlu(Context cont,String cityId,Cursor lifestyleCursor) {
		String weatherInfo = getWeatherInfoString(lifestyleCursor,
				"flu");
		return WeatherUtil.string2int(weatherInfo);
	}

	public static int getMigraine(Context cont,String cityId,Cursor lifestyleCursor) {
		String weatherInfo = getWeatherInfoString(lifestyleCursor,
				"migraine");
		return WeatherUtil.string2int(weatherInfo);
	}

	// Reads the given column from the first row, or null if the cursor is empty.
	private static String getWeatherInfoString(Cursor c, String type) {
		String result = null;
		// moveToFirst returns false on an empty cursor, which leaves result null; the getters pass
		// that null on to string2int.
		if (c.moveToFirst()) {
			// getColumnIndex returns -1 for a missing column, so each key must match the cursor's
			// column name exactly.
			int index = c.getColumnIndex(type);
			result = c.getString(index);
		}
		return result;

	}
}
