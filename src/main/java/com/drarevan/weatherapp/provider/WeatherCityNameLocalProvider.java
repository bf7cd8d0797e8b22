/*
 * Reads city names from the table that matches the system language, for callers that supply their
 * own projection and WHERE clause. onCreate prepares the city database through WeatherDBHepler in
 * the same way as WeatherCityListLocalProvider. query forwards projection, selection and arguments
 * unchanged to one table, with no grouping or ordering. Writes change nothing: insert echoes the
 * URI, delete reports 0 and update reports 1 without notifying anyone.
 */
package com.drarevan.weatherapp.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.drarevan.weatherapp.util.WeatherUtil;

import java.io.IOException;

public class WeatherCityNameLocalProvider  extends ContentProvider {
   public static class Columns {
      public static final String ID = "_id";
      public static final String CITYID = "cityid";
      public static final String CITYNAME = "cityname";
      public static final String CITYCOUNTRY = "country";
      public static final String CITYADMINAREA = "adminarea";
   }

   public static final Uri CONTENT_URI = Uri
         .parse("content://com.drarevan.weatherapp.citynamelocalprovider");
   private WeatherDBHepler mOpenHelper;
   public static final String TABLE_LOCAL_WEATHER_EN = "LocalCityList";
   public static final String TABLE_LOCAL_WEATHER = "Weather";
   
   public boolean onCreate() {
      mOpenHelper = new WeatherDBHepler(getContext());
      
      try {
    		mOpenHelper.createDataBase(getContext());
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	mOpenHelper.openDataBase(getContext());
    	WeatherUtil.VMwareLog("Tattoo", "WeatherCityNameLocalProvider opened WeatherDBHepler");
      return true;
   }
   public synchronized Cursor query(Uri url, String[] projectionIn,
         String selection, String[] selectionArgs, String sort) {
      assert url.getPathSegments().isEmpty();
      int sysLangId =  WeatherUtil.getSysLanguageId();
      SQLiteDatabase db = mOpenHelper.getReadableDatabase();
      // Pick the city name table for the system language
      String table = "";
      // Mapping: 1 gives LocalCityList, 13 gives Weather13, 12 or 14 gives Weather14, and any
      // other id gives LocalCityList; unlike the list provider, an empty result does not fall back
      // to another table.
      if(sysLangId == 1)
      {
    	  table = "LocalCityList";
      }
      else if(sysLangId == 13)
      {
    	  table = "Weather13";
      }
      else if(sysLangId == 12 || sysLangId == 14)
      {
    	  table = "Weather14";
      }
      else
      {
    	  table = "LocalCityList";
      }
      // The sort argument is ignored, so row order is whatever SQLite returns; the caller owns and
      // closes the cursor.
      return db.query(table, projectionIn,
              selection, selectionArgs, null, null, null);
   }

   public String getType(Uri uri) {
      return "vnd.android.cursor.dir/vnd.weatherwidget.citynamedb";
   } 

   public synchronized Uri insert(Uri url, ContentValues initialValues) {
      return url;
   }

   public synchronized int delete(Uri url, String where, String[] params) {
      return 0;
   }

   public synchronized int update(Uri url, ContentValues values, String where,
         String[] whereArgs) {
      assert url.getPathSegments().size() == 1;
      return 1;
   }

}
