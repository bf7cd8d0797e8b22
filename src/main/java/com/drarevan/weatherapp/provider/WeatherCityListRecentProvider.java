package com.drarevan.weatherapp.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.drarevan.weatherapp.util.WeatherUtil;

import java.io.IOException;

public class WeatherCityListRecentProvider extends ContentProvider {
    public static final Uri CONTENT_URI = Uri
	    .parse("content://com.drarevan.weatherapp.citylistrecentprovider");

    private static final String TAG = "WeatherCityListRecentProvider";

    public static class Columns {
	public static final String ID = "_id";
	public static final String CITYID = "cityid";
	public static final String CITYNAME = "cityname";
	public static final String COUNTRYCODE = "countrycode";
	public static final String NUMBER = "num";
    }

    public static final String TABLE_NAME = "RecentCityList";

    private WeatherUserDBHepler mOpenHelper;
    public static int sequence = 1;

    
    public boolean onCreate() {
        mOpenHelper = new WeatherUserDBHepler(getContext());
        try {
    		mOpenHelper.createDataBase(getContext());
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	mOpenHelper.openDataBase(getContext());
    	WeatherUtil.VMwareLog("Tattoo", "WeatherCityListRecentProvider open user db");
	return true;
    }

    /**
     * Counts sqlite_master entries of type table with the trimmed name; a count above zero means
     * the table exists, and any exception leaves the result false.
     */
    public boolean tabbleIsExist(String tableName) {
        boolean result = false;

        if (tableName == null) {
            return false;
        }

		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mOpenHelper.getReadableDatabase();
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
			cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					WeatherUtil.VMwareLog("Tattoo", "table recentcitylist YES count=" + count);
					result = true;
				}
			}
			cursor.close();

		} catch (Exception e) {

		}

		return result;
    }
    /**
     * When sort is null, rows come back by num ascending; when the table is missing, the result is
     * null.
     */
    public synchronized Cursor query(Uri url, String[] projectionIn,
	    String selection, String[] selectionArgs, String sort) {
	assert url.getPathSegments().isEmpty();
	Cursor cursor = null;
	WeatherUtil.VMwareLog("Tattoo", "WeatherCityListRecentProvider query start");
	
	if (sort == null)
	    sort = "num";

	SQLiteDatabase db = mOpenHelper.getReadableDatabase();
	if(tabbleIsExist(TABLE_NAME))
	{
		cursor = db.query(TABLE_NAME, projectionIn,
			selection, selectionArgs, null, null, sort);
		WeatherUtil.VMwareLog("Tattoo", "WeatherCityListRecentProvider query stop");
	}
	

	return cursor;
    }

    public String getType(Uri uri) {
	return "vnd.android.cursor.dir/vnd.weatherwidget.citysearchdb";
    }

    public synchronized Uri insert(Uri url, ContentValues initialValues) {
    	if (initialValues == null)
			return null;
    	
		WeatherUtil.VMwareLog("Tattoo", "WeatherCityListRecentProvider insert start");
    	String cityId = initialValues.getAsString(Columns.CITYID);
    	
    	// A city already in the recent list is not inserted again
    	Cursor c = query(CONTENT_URI, null, null, null, null);
    	// The unfiltered cursor only serves to test whether the list is empty; the cityid lookup
    	// runs only when it is not.
    	if (c.getCount() != 0)
    	{
    		Cursor cursor = query(CONTENT_URI, null, Columns.CITYID + "=?", 
    				new String[] {cityId},
    				null);
    		if (cursor.getCount() != 0)
    		{
    			cursor.close();
    			c.close();
    			// This distinct URI lets callers tell a duplicate from a real insert, since both
    			// outcomes return a non-null URI.
    			return Uri.parse("content://repeat");
    		}
    		cursor.close();
    	}
    	c.close();

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// A failed insert is only logged; the caller still gets url back.
		if (db.insert (TABLE_NAME, null, initialValues) == -1L) {
			Log.e(TAG, "Search DB insert error!!!");
		}
		
		WeatherUtil.VMwareLog("Tattoo", "WeatherCityListRecentProvider insert stop");
		return url;
    }

    public synchronized int delete(Uri url, String where, String[] params) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		return db.delete(TABLE_NAME, where, params);
    }

    public synchronized int update(Uri url, ContentValues values, String where,
	    String[] whereArgs) {
	assert url.getPathSegments().size() == 1;

	SQLiteDatabase db = mOpenHelper.getWritableDatabase();
	// The affected row count is discarded; 1 is reported whatever was updated.
	db.update(TABLE_NAME, values, where, whereArgs);

	return 1;
    }
}
