/*
 * Serves online city search results from a static in-memory list as a content provider. insert
 * appends one entry built from the cityid, cityname and countrycode values, and delete empties the
 * whole list. query returns every entry in insertion order as a MatrixCursor, using the list
 * position as _id. Because the list is static, it is shared by every instance in the process and
 * nothing is kept once the process ends.
 */
package com.drarevan.weatherapp.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;

public class WeatherCityListOnlineProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.drarevan.weatherapp.citylistonlineprovider");

	// Online search results are kept in memory only
	private static final ArrayList<WeatherCityListOnlinePoint> sData = new ArrayList<WeatherCityListOnlinePoint>();

	public static class Columns{
		public static final String ID = "_id";
		public static final String CITYID = "cityid";
		public static final String CITYNAME = "cityname";
		public static final String COUNTRYCODE = "countrycode";
	}

	public boolean onCreate() {
		return true;
	}

	/**
	 * url aside, every argument is ignored and the full list is returned, e.g. after two inserts
	 * the cursor holds rows with _id 0 and 1.
	 */
	public synchronized Cursor query(Uri url, String[] projectionIn,
			String selection, String[] selectionArgs, String sort) {
		assert url.getPathSegments().isEmpty();

		MatrixCursor c = new MatrixCursor(new String[] { Columns.ID,
				Columns.CITYID, Columns.CITYNAME, Columns.COUNTRYCODE });

		for (int i=0; i<sData.size(); i++) {
			WeatherCityListOnlinePoint data = sData.get(i);
			c.addRow(new Object[] { new Integer(i), data.cityId, data.cityName, data.countryCode });
		}
		
		return c;
	}

	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.weatherwidget.citysearch";
	}

	/**
	 * A missing key gives a null field; there is no duplicate check, so inserting the same city
	 * twice lists it twice.
	 */
	public synchronized Uri insert(Uri url, ContentValues initialValues) {
		if (initialValues == null)
			return null;
		
		String cityId = initialValues.getAsString(Columns.CITYID);
		String cityName = initialValues.getAsString(Columns.CITYNAME);
		String countryCode = initialValues.getAsString(Columns.COUNTRYCODE);
		
		sData.add( new WeatherCityListOnlinePoint(cityId, cityName, countryCode) );
		
		return url;
	}

	/**
	 * Empties the list whatever where says, and returns 0 even when entries were removed.
	 */
	public synchronized int delete(Uri url, String where, String[] params) {
		sData.clear();
		
		return 0;
	}

	public synchronized int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {
		assert url.getPathSegments().size() == 1;

		getContext().getContentResolver().notifyChange(url, null);
		
		return 1;
	}

}
