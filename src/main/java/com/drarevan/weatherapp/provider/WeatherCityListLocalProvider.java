/*
 * Answers city searches from a bundled SQLite city database, choosing which tables to read from
 * the system language id that WeatherUtil reports. onCreate prepares the database through
 * WeatherDBHepler, first createDataBase and then openDataBase, and every later query reads through
 * that helper. query first asks textIsAdminarea whether the search text equals an admin area and
 * checkCityAndGetAdminarea whether it equals a city name. It then uses the two answers to build
 * the WHERE clause, grouping and ordering for the final table query. Insert, delete and update
 * change no rows; update only sends a change notification.
 */
package com.drarevan.weatherapp.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.drarevan.weatherapp.util.WeatherUtil;

import java.io.IOException;

public class WeatherCityListLocalProvider extends ContentProvider {
   /**
    * Column names of the city tables; the query projection below spells these columns as literal
    * strings rather than through the constants.
    */
   public static class Columns {
      public static final String ID = "_id";
      public static final String CITYID = "cityid";
      public static final String CITYNAME = "cityname";
      public static final String CITYCOUNTRY = "country";
      public static final String CITYADMINAREA = "adminarea";
   }

   public static final Uri CONTENT_URI = Uri
         .parse("content://com.drarevan.weatherapp.citylistlocalprovider");
   public static final String TABLE_LOCAL_CITY_LIST = "LocalCityList";
   /**
    * Set in onCreate; query and both helper lookups read through it, so onCreate must have run
    * before any of them.
    */
   private WeatherDBHepler mOpenHelper;
   /**
    * Names the same table as TABLE_LOCAL_CITY_LIST; query uses it as the last fallback for
    * language ids 12 to 14.
    */
   public static final String TABLE_LOCAL_WEATHER_EN = "LocalCityList";
   public static final String TABLE_LOCAL_WEATHER = "Weather";
   
   /**
    * An IOException from createDataBase is only printed; openDataBase still runs and true is
    * returned, so the provider reports success even when creation failed.
    */
   public boolean onCreate() {
      mOpenHelper = new WeatherDBHepler(getContext());
      
       try {
   		mOpenHelper.createDataBase(getContext());
   	} catch (IOException e) {
   		e.printStackTrace();
   	}
   	mOpenHelper.openDataBase(getContext());
   	WeatherUtil.VMwareLog("Tattoo", "WeatherCityListLocalProvider opened WeatherDBHepler");
      return true;
   }
   /**
    * projectionIn and sort are ignored, and selection is read as the raw search text rather than
    * as SQL; it is replaced by a WHERE clause built here.
    */
   public synchronized Cursor query(Uri url, String[] projectionIn,
         String selection, String[] selectionArgs, String sort) {
      assert url.getPathSegments().isEmpty();
      Cursor cursor = null;
      int tempLanId =  WeatherUtil.getSysLanguageId();
      SQLiteDatabase db = mOpenHelper.getReadableDatabase();
      String selection1 = selection;
      // By default there is one row per cityid, ordered by name; the two branches that also match
      // the city's own admin area clear the grouping so every matching row comes back.
      String groupby = "cityid";
      String orderby = "cityname";
      // Builds a display name from four columns, e.g. cityname Springfield, country US, adminarea
      // Illinois gives "Springfield,US(Illinois)"; in SQLite, || with a NULL operand yields NULL,
      // so a missing part makes the whole name NULL.
      String projection[] = {"cityid AS cityid,"
				+"cityname||','||country||'('||adminarea||')' AS cityname,"
				+"countrycode AS countrycode,"
				+ "_id AS _id"};
      // Both lookups compare the whole search text case-insensitively: isAdminarea is true when
      // some row's adminarea equals it, and adminarea is non-null when some row's cityname equals
      // it.
      Boolean isAdminarea = textIsAdminarea(tempLanId,selection1);
      String adminarea = checkCityAndGetAdminarea(tempLanId, selection1);
      WeatherUtil.VMwareLog("Judy", "isAdminarea: " + isAdminarea + "; the searchAdminarea : " + adminarea);
      String where = "";
      String[] whereArgs = new String[0]; 
      // The search text may be an admin area, a city name, or a city name prefix
      if(isAdminarea && adminarea!=null)
      {
    	  where = " adminarea=? COLLATE NOCASE or adminarea=? COLLATE NOCASE";
    	  // The text is both an admin area and a city name, so rows in that area or in the city's
    	  // own admin area match.
    	  whereArgs = new String[2]; 
    	  whereArgs[0] = selection1;
    	  whereArgs[1] = adminarea;
    	  
    	  // Single quotes are doubled because the text is pasted straight into ORDER BY; the
    	  // comparison is 1 for the exact-name row, so DESC puts it first, then rows sort by
    	  // adminarea.
    	  orderby = "cityname = '"+selection1.replace("'", "''")+"' COLLATE NOCASE  DESC, adminarea ASC";
    	  groupby = null;
      }
      else if(isAdminarea)
      {
    	  where = " adminarea=? COLLATE NOCASE";        	  
    	  // The text is only an admin area: every city in it, still grouped by cityid and ordered
    	  // by name.
    	  whereArgs = new String[1]; 
    	  whereArgs[0] = selection1;
      }
      else if(adminarea!=null)
      {
    	  where = " cityname like  ? or adminarea=? COLLATE NOCASE";
          // The text is only a city name: prefix match on names plus all cities sharing that
          // city's admin area, e.g. "Paris" gives the args {"Paris%", admin area of Paris}.
          whereArgs = new String[2]; 
          whereArgs[0] = selection1 + '%';
          whereArgs[1] = adminarea;
          // Same quote doubling and exact-name-first ordering as the first branch, without the
          // adminarea tiebreak.
          orderby = "cityname = '"+selection1.replace("'", "''")+"' COLLATE NOCASE  DESC";
          groupby = null;
      }
      else
      {
    	  where = "cityname like ? ";
          // Neither matched: a plain prefix search, which SQLite's LIKE treats case-insensitively
          // for ASCII letters by default.
          whereArgs = new String[1]; 
          whereArgs[0] = selection1 + '%';
      }
      // Overwrites the caller's arguments so every db.query below uses the clause built above.
      selection = where;
      selectionArgs = whereArgs;
      
      // Language id 1 reads LocalCityList once, with no fallback table.
      if (tempLanId == 1) {
    	  StringBuilder query = new StringBuilder(
    			  TABLE_LOCAL_CITY_LIST);
          query.append(".");
          if (selection != null) {
             query.append(selection);
          }
          cursor = db.query(TABLE_LOCAL_CITY_LIST, projection, query.toString(),
                 selectionArgs, groupby, null, orderby);
      }
      else if (tempLanId > 11 && tempLanId< 15) {
    	  // Try the system language table first, then the other one, then the default list
    	  String tempTable1 = "Weather13";
    	  // Id 13 tries Weather13 first; ids 12 and 14 fall to the else branch and try Weather14
    	  // first.
    	  String tempTable2 = "Weather14";
    	  if (tempLanId == 13) {
    		  tempTable1 = "Weather13";
    		  tempTable2 = "Weather14";
    	  } else {
    		  tempTable1 = "Weather14";
    		  tempTable2 = "Weather13";
    	  }

    	  cursor = db.query(tempTable1, projection, selection, selectionArgs, groupby, null, orderby);
		 // Each empty cursor is closed before the next attempt, so only the returned cursor stays
		 // open, and the caller owns it.
		 if (cursor.getCount() == 0) {
			 cursor.close();
			 cursor = db.query(tempTable2, projection, selection, selectionArgs, groupby, null, orderby);
			 if (cursor.getCount() == 0) {
				 cursor.close();
	        	 cursor = db.query(TABLE_LOCAL_WEATHER_EN, projection, selection, selectionArgs, groupby, null, orderby);
        	}
    	}
	 } else {
		 // All other language ids read LocalCityList.
		 cursor = db.query(TABLE_LOCAL_CITY_LIST, projection, selection, selectionArgs, groupby, null, orderby);
         if (cursor.getCount() == 0) {
        	 cursor.close();
        	 cursor = db.query(TABLE_LOCAL_CITY_LIST, projection, selection, selectionArgs, groupby, null, orderby);
         }
	 }
      
      return cursor;
   }

   /**
    * Fixed directory MIME type, the same whatever URI is passed.
    */
   public String getType(Uri uri) {
      return "vnd.android.cursor.dir/vnd.weatherwidget.citysearchdb";
   } 

   /**
    * Stores nothing and echoes the URI back; delete below likewise reports zero rows.
    */
   public synchronized Uri insert(Uri url, ContentValues initialValues) {
      return url;
   }

   public synchronized int delete(Uri url, String where, String[] params) {
      return 0;
   }

   /**
    * Changes no data; only notifies observers of url and reports one row.
    */
   public synchronized int update(Uri url, ContentValues values, String where,
         String[] whereArgs) {
      assert url.getPathSegments().size() == 1;
      getContext().getContentResolver().notifyChange(url, null);
      return 1;
   }
   /**
    * Returns true when any row's adminarea equals the text ignoring case, trying tables in the
    * same language order as query; each cursor is closed before returning.
    */
   private Boolean textIsAdminarea(int tempLanId,String adminareaTxt) 
   {
	   Cursor cursor = null;
	   SQLiteDatabase db = mOpenHelper.getReadableDatabase();
	   String selection1 = "adminarea=? "
			       + " COLLATE NOCASE";
	   String selectionArgs[] = {adminareaTxt};
	   if (tempLanId == 1) {
		   cursor = db.query(TABLE_LOCAL_CITY_LIST, null, selection1, selectionArgs, null, null, null);
		   if(cursor.getCount() > 0) {
			   cursor.close();
		   	return true;
		   }
		   cursor.close();
		   return false;
	   }
	   else if(tempLanId > 11 && tempLanId < 15) {
			String tempTable1 = "Weather13";
			String tempTable2 = "Weather14";
			  if (tempLanId == 13) {
				  WeatherUtil.VMwareLog("Judy", "sysLangid == 13");
				  tempTable1 = "Weather13";
				  tempTable2 = "Weather14";
			  } else {
				  WeatherUtil.VMwareLog("Judy", "sysLangid == 14");
				  tempTable1 = "Weather14";
				  tempTable2 = "Weather13";
			  }

				 // Tables are tried in turn and the first non-empty result returns true, so later
				 // tables are read only when earlier ones had no match.
				 cursor = db.query(tempTable1, null, selection1, selectionArgs, null, null, null);
				 if (cursor.getCount() != 0) {
					 cursor.close();
					 return true;
				 }
				 cursor.close();
				 cursor = db.query(tempTable2, null, selection1, selectionArgs, null, null, null);
				 if (cursor.getCount() != 0) {
					 cursor.close();
					 return true;
				 }
				 cursor.close();
				  cursor = db.query(TABLE_LOCAL_CITY_LIST, null, selection1, selectionArgs, null, null, null);
				  if(cursor.getCount() > 0) {
					  cursor.close();
					  return true;
				  }
				  cursor.close();
				  return false;
		   }
	   else {
		   cursor = db.query(TABLE_LOCAL_CITY_LIST, null, selection1, selectionArgs, null, null, null);
		   if(cursor.getCount() != 0) {
			   cursor.close();
			   return true;
		   }
		   cursor.close();
		   cursor = db.query(TABLE_LOCAL_CITY_LIST, null, selection1, selectionArgs, null, null, null);
		   if(cursor.getCount() > 0) {
			   cursor.close();
			   return true;
		   }
		   cursor.close();
		   return false;
	   }
   }
   /**
    * Returns the adminarea of the first row whose cityname equals cityName ignoring case, or null
    * when no searched table has such a row; with no ORDER BY, which duplicate name counts as first
    * is up to SQLite.
    */
   private String checkCityAndGetAdminarea(int tempLanId, String cityName)
   {
	   Cursor cursor = null;
	   String adminarea = null;
	   SQLiteDatabase db = mOpenHelper.getReadableDatabase();
	   String selection1 = "cityname=? "
			                + " COLLATE NOCASE";
	   String selectionArgs[] = {cityName};
	   if (tempLanId == 1) {
		   cursor = db.query(TABLE_LOCAL_CITY_LIST, null, selection1, selectionArgs, null, null, null);
		   if (cursor.getCount() == 0) {
			   cursor.close();
			   return null;
		   }
		   cursor.moveToFirst();
		   // The column is found by name because these lookups pass a null projection and get
		   // every column.
		   int index=cursor.getColumnIndex("adminarea");
		   adminarea = cursor.getString(index);
		   cursor.close();
	   }
	   else if(tempLanId > 11 && tempLanId < 15) 
	   {
			String tempTable1 = "Weather13";
			String tempTable2 = "Weather14";
			  if (tempLanId == 13) {
				  tempTable1 = "Weather13";
				  tempTable2 = "Weather14";
			  } else {
				  tempTable1 = "Weather14";
				  tempTable2 = "Weather13";
			  }

				 // The first table in the chain that has a match supplies the admin area; the rest
				 // are not queried.
				 cursor = db.query(tempTable1, null, selection1, selectionArgs, null, null, null);
				 if (cursor.getCount() == 0) {
					 cursor.close();
					 cursor = db.query(tempTable2, null, selection1, selectionArgs, null, null, null);
					 if (cursor.getCount() == 0) {
						 cursor.close();
						  cursor = db.query(TABLE_LOCAL_CITY_LIST, null, selection1, selectionArgs, null, null, null);
						  if (cursor.getCount() == 0) {
							   cursor.close();
							   return null;
						   }
							cursor.moveToFirst();
							int index=cursor.getColumnIndex("adminarea");
							adminarea = cursor.getString(index);
							cursor.close();
					}
					else
					{
						cursor.moveToFirst();
						int index=cursor.getColumnIndex("adminarea");
						adminarea = cursor.getString(index);
						cursor.close();
					}
				}
				 else
				 {
					cursor.moveToFirst();
					int index=cursor.getColumnIndex("adminarea");
					adminarea = cursor.getString(index);
					cursor.close();
				 }
	   }
	   else
	   {
		   cursor = db.query(TABLE_LOCAL_CITY_LIST, null, selection1, selectionArgs, null, null, null);
		   if(cursor.getCount() == 0)
		   {
			   cursor.close();
			    cursor = db.query(TABLE_LOCAL_CITY_LIST, null, selection1, selectionArgs, null, null, null);
				if (cursor.getCount() == 0) {
					   cursor.close();
					   return null;
				   }
					cursor.moveToFirst();
					int index=cursor.getColumnIndex("adminarea");
					adminarea = cursor.getString(index);
					cursor.close();
		   }
			else
			{
				cursor.moveToFirst();
				int index=cursor.getColumnIndex("adminarea");
				adminarea = cursor.getString(index);
				cursor.close();
			}
	   }
	   return adminarea;
   }
}
