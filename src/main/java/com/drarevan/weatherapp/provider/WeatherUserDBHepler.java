package com.drarevan.weatherapp.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * The user's own database: the recent city list and the stored forecasts. It starts empty.
 */
public class WeatherUserDBHepler extends SQLiteOpenHelper {
	private static final String DB_NAME = "WeatherUser.db";

	public WeatherUserDBHepler(Context context) {
		super(context, DB_NAME, null, 1);
	}

	/**
	 * Creates the tables if the database does not exist yet.
	 */
	public void createDataBase(Context context) throws IOException {
		getWritableDatabase();
	}

	public void openDataBase(Context context) {
		getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + WeatherCityListRecentProvider.TABLE_NAME
				+ " (_id INTEGER PRIMARY KEY, cityid TEXT, cityname TEXT, countrycode TEXT, num INTEGER)");
		// One column for each name in WeatherForecastProvider.Columns.
		db.execSQL("CREATE TABLE " + WeatherForecastProvider.TABLE_NAME + " (_id INTEGER PRIMARY KEY, "
				+ "refreshtime TEXT, country TEXT, cityname TEXT, cityid TEXT, adminarea TEXT, "
				+ "latitude TEXT, longitude TEXT, firstweatherurl TEXT, secondweatherurl TEXT, "
				+ "thirdweatherurl TEXT, forthweatherurl TEXT, fifthweatherurl TEXT, "
				+ "todayweatherurl TEXT, currentgmtoffset TEXT, updatetime TEXT, "
				+ "todayweathertext TEXT, todaytempc TEXT, todaytemp TEXT, "
				+ "todayweathericonpath TEXT, obsdate1 TEXT, obsdate2 TEXT, obsdate3 TEXT, "
				+ "obsdate4 TEXT, obsdate5 TEXT, speedunit TEXT, distunit TEXT, presunit TEXT, "
				+ "precunit TEXT, windspeed TEXT, humidity TEXT, uvindex TEXT, cloudcover TEXT, "
				+ "moonphase TEXT, rainamount TEXT, todaysunrise TEXT, todaysunset TEXT, "
				+ "firstday TEXT, firsthightempc TEXT, firsthightemp TEXT, firstlowtempc TEXT, "
				+ "firstlowtemp TEXT, firstweathertext TEXT, firstweathericonpath TEXT, "
				+ "secondday TEXT, secondhightempc TEXT, secondhightemp TEXT, secondlowtempc TEXT, "
				+ "secondlowtemp TEXT, secondweathertext TEXT, secondweathericonpath TEXT, "
				+ "thirdday TEXT, thirdhightempc TEXT, thirdhightemp TEXT, thirdlowtempc TEXT, "
				+ "thirdlowtemp TEXT, thirdweathertext TEXT, thirdweathericonpath TEXT, "
				+ "forthday TEXT, forthhightempc TEXT, forthhightemp TEXT, forthlowtempc TEXT, "
				+ "forthlowtemp TEXT, forthweathertext TEXT, forthweathericonpath TEXT, "
				+ "fifthday TEXT, fifthhightempc TEXT, fifthhightemp TEXT, fifthlowtempc TEXT, "
				+ "fifthlowtemp TEXT, fifthweathertext TEXT, fifthweathericonpath TEXT, "
				+ "indooractivity TEXT, outdoor TEXT, outdoorconcert TEXT, barbeque TEXT, "
				+ "lawnmowing TEXT, tennis TEXT, golf TEXT, beachgoing TEXT, sailing TEXT, "
				+ "fishing TEXT, skiing TEXT, hiking TEXT, biking TEXT, kiteflying TEXT, "
				+ "dogwalking TEXT, grassgrowing TEXT, skating TEXT, running TEXT, jogging TEXT, "
				+ "stargazing TEXT, travel TEXT, migraine TEXT, arthritisdaytime TEXT, "
				+ "arthritisnighttime TEXT, sinus TEXT, asthma TEXT, mosquito TEXT, cold TEXT, "
				+ "flu TEXT, frizz TEXT, obsdaylight TEXT, updatetimemillis TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
