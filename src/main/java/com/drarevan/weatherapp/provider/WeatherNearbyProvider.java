package com.drarevan.weatherapp.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.IOException;

/**
 * Read-only provider over the bundled directory's Weather table (city id, name, country code,
 * admin area, lat and lon), used to find the cities near a given one.
 */
public class WeatherNearbyProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.drarevan.weatherapp.nearbyprovider");
	private WeatherDBHepler mOpenHelper;

	public boolean onCreate() {
		mOpenHelper = new WeatherDBHepler(getContext());
		try {
			mOpenHelper.createDataBase(getContext());
		} catch (IOException e) {
			e.printStackTrace();
		}
		mOpenHelper.openDataBase(getContext());
		return true;
	}

	/**
	 * Projection, selection, its arguments and the sort order pass through unchanged.
	 */
	public synchronized Cursor query(Uri url, String[] projectionIn,
			String selection, String[] selectionArgs, String sort) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		return db.query(WeatherCityListLocalProvider.TABLE_LOCAL_WEATHER, projectionIn,
				selection, selectionArgs, null, null, sort);
	}

	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.weatherwidget.nearbydb";
	}

	/**
	 * insert, delete and update change nothing; delete and update report 0 rows.
	 */
	public synchronized Uri insert(Uri url, ContentValues initialValues) {
		return url;
	}

	public synchronized int delete(Uri url, String where, String[] params) {
		return 0;
	}

	public synchronized int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {
		return 0;
	}
}
