/*
 * Serves one SQLite table of per-city weather data through Android's ContentProvider interface.
 * onCreate builds a helper, asks it to create and then open the database, and every later query,
 * insert, update and delete goes through that helper's readable or writable database on the
 * WeatherInfo table. insert replaces any rows that share the new row's city id by querying for the
 * id, deleting any match and then inserting. The data methods are synchronized on the provider, so
 * they run one at a time, and insert can call query and delete on the same thread.
 */
package com.drarevan.weatherapp.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.drarevan.weatherapp.util.WeatherUtil;

import java.io.IOException;

public class WeatherForecastProvider extends ContentProvider {

    /**
     * Authority URI with no path; insert uses this URI for its own query and delete calls,
     * whatever URI the caller passed.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.drarevan.weatherapp.weatherforecastprovider");

    /**
     * Column names of the WeatherInfo table, used as ContentValues keys and projection entries.
     * The five forecast days repeat the same group: a day column, high and low temperatures each
     * as a ...C column and a plain column, a text column and an icon path. The names from
     * INDOORACTIVITY to FRIZZ are one column per activity or condition.
     */
    public static class Columns {

        public static final String ID = "_id";
        public static final String REFRESHTIME = "refreshtime";
        public static final String COUNTRY = "country";
        public static final String CITYNAME = "cityname";
        /**
         * CITYID is the key insert uses to find and replace an existing row for the same city.
         */
        public static final String CITYID = "cityid";
        public static final String ADMINAREA = "adminarea";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String FIRSTWEATHERURL = "firstweatherurl";
        public static final String SECONDWEATHERURL = "secondweatherurl";
        public static final String THIRDWEATHERURL = "thirdweatherurl";
        public static final String FORTHWEATHERURL = "forthweatherurl";
        public static final String FIFTHWEATHERURL = "fifthweatherurl";
        public static final String TODAYWEATHERURL = "todayweatherurl";
        public static final String CURRENTGMTOFFSET = "currentgmtoffset";
        public static final String UPDATETIME = "updatetime";
        public static final String TODAYWEATHERTEXT = "todayweathertext";
        public static final String TODAYTEMPC = "todaytempc";
        public static final String TODAYTEMP = "todaytemp";
        public static final String TODAYWEATHERICONPATH = "todayweathericonpath";
        public static final String OBSDATE1 = "obsdate1";
        public static final String OBSDATE2 = "obsdate2";
        public static final String OBSDATE3 = "obsdate3";
        public static final String OBSDATE4 = "obsdate4";
        public static final String OBSDATE5 = "obsdate5";
        public static final String SPEEDUNIT = "speedunit";
        public static final String DISTUNIT = "distunit";
        public static final String PRESUNIT = "presunit";
        public static final String PRECUNIT = "precunit";
        public static final String WINDSPEED = "windspeed";
        public static final String HUMIDITY = "humidity";
        public static final String UVINDEX = "uvindex";
        public static final String CLOUDCOVER = "cloudcover";
        public static final String MOONPHASE = "moonphase";
        public static final String RAINAMOUNT = "rainamount";
        public static final String TODAYSUNRISE = "todaysunrise";
        public static final String TODAYSUNSET = "todaysunset";
        public static final String FIRSTDAY = "firstday";
        public static final String FIRSTHIGHTEMPC = "firsthightempc";
        public static final String FIRSTHIGHTEMP = "firsthightemp";
        public static final String FIRSTLOWTEMPC = "firstlowtempc";
        public static final String FIRSTLOWTEMP = "firstlowtemp";
        public static final String FIRSTWEATHERTEXT = "firstweathertext";
        public static final String FIRSTWEATHERICONPATH = "firstweathericonpath";
        public static final String SECONDDAY = "secondday";
        public static final String SECONDHIGHTEMPC = "secondhightempc";
        public static final String SECONDHIGHTEMP = "secondhightemp";
        public static final String SECONDLOWTEMPC = "secondlowtempc";
        public static final String SECONDLOWTEMP = "secondlowtemp";
        public static final String SECONDWEATHERTEXT = "secondweathertext";
        public static final String SECONDWEATHERICONPATH = "secondweathericonpath";
        public static final String THIRDDAY = "thirdday";
        public static final String THIRDHIGHTEMPC = "thirdhightempc";
        public static final String THIRDHIGHTEMP = "thirdhightemp";
        public static final String THIRDLOWTEMPC = "thirdlowtempc";
        public static final String THIRDLOWTEMP = "thirdlowtemp";
        public static final String THIRDWEATHERTEXT = "thirdweathertext";
        public static final String THIRDWEATHERICONPATH = "thirdweathericonpath";
        public static final String FORTHDAY = "forthday";
        public static final String FORTHHIGHTEMPC = "forthhightempc";
        public static final String FORTHHIGHTEMP = "forthhightemp";
        public static final String FORTHLOWTEMPC = "forthlowtempc";
        public static final String FORTHLOWTEMP = "forthlowtemp";
        public static final String FORTHWEATHERTEXT = "forthweathertext";
        public static final String FORTHWEATHERICONPATH = "forthweathericonpath";
        public static final String FIFTHDAY = "fifthday";
        public static final String FIFTHHIGHTEMPC = "fifthhightempc";
        public static final String FIFTHHIGHTEMP = "fifthhightemp";
        public static final String FIFTHLOWTEMPC = "fifthlowtempc";
        public static final String FIFTHLOWTEMP = "fifthlowtemp";
        public static final String FIFTHWEATHERTEXT = "fifthweathertext";
        public static final String FIFTHWEATHERICONPATH = "fifthweathericonpath";
        public static final String INDOORACTIVITY = "indooractivity";
        public static final String OUTDOOR = "outdoor";
        public static final String OUTDOORCONCERT = "outdoorconcert";
        public static final String BARBEQUE = "barbeque";
        public static final String LAWNMOWING = "lawnmowing";
        public static final String TENNIS = "tennis";
        public static final String GOLF = "golf";
        public static final String BEACHGOING = "beachgoing";
        public static final String SAILING = "sailing";
        public static final String FISHING = "fishing";
        public static final String SKIING = "skiing";
        public static final String HIKING = "hiking";
        public static final String BIKING = "biking";
        public static final String KITEFLYING = "kiteflying";
        public static final String DOGWALKING = "dogwalking";
        public static final String GRASSGROWING = "grassgrowing";
        public static final String SKATING = "skating";
        public static final String RUNNING = "running";
        public static final String JOGGING = "jogging";
        public static final String STARGAZING = "stargazing";
        public static final String TRAVEL = "travel";
        public static final String MIGRAINE = "migraine";
        public static final String ARTHRITISDAYTIME = "arthritisdaytime";
        public static final String ARTHRITISNIGHTTIME = "arthritisnighttime";
        public static final String SINUS = "sinus";
        public static final String ASTHMA = "asthma";
        public static final String MOSQUITO = "mosquito";
        public static final String COLD = "cold";
        public static final String FLU = "flu";
        public static final String FRIZZ = "frizz";
        public static final String OBSDAYLIGHT = "obsdaylight";
        public static final String UPDATETIMEMILLIS = "updatetimemillis";

    }

    /**
     * Created in onCreate and used by every data method; none of them check it for null, so they
     * rely on onCreate having run first.
     */
    private WeatherUserDBHepler mOpenHelper;

    /**
     * Every operation targets this one table; the URI never selects a table.
     */
    public static final String TABLE_NAME = "WeatherInfo";

    @Override
    public boolean onCreate() {
        // The helper needs the provider's Context at construction and again for the create and
        // open calls below.
        mOpenHelper = new WeatherUserDBHepler(getContext());

        // An IOException from createDataBase is only printed, so openDataBase still runs and
        // onCreate still returns true.
        try {
            mOpenHelper.createDataBase(getContext());
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        mOpenHelper.openDataBase(getContext());
        WeatherUtil.VMwareLog("Tattoo", "WeatherForecastProvider open user db");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        // Checked only when assertions are enabled; otherwise the URI path is ignored and never
        // narrows the query.
        assert uri.getPathSegments().isEmpty();
        
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        
        // Projection, selection, arguments and sort order pass straight to SQLite; a null
        // projection returns all columns, and no GROUP BY or HAVING is applied.
        Cursor cursor = db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
        
        
        // Registering the caller's URI lets the cursor learn of changes whenever insert or update
        // calls notifyChange on a matching URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
        
        
    }

    @Override
    public String getType(Uri uri) {
        // The same directory MIME type is returned for every URI, since the provider exposes only
        // this one table.
        return "vnd.android.cursor.dir/vnd.weatherwidget.citytemperature";
    }

    /**
     * Replaces a city's row instead of adding a duplicate: for values with CITYID "42" and an
     * existing row for "42", query counts one row, delete removes it, and the new row is inserted,
     * leaving one row. Null values return null without touching the database; otherwise the
     * caller's URI, not a per-row URI, is returned.
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (values == null) {
            return null;
        } else {
            String cid = values.getAsString(Columns.CITYID);
            
            
            // Calling the synchronized query from inside this synchronized method works because
            // Java monitors are reentrant; the cursor is used only for its count and is closed
            // before the write.
            Cursor tempCursor = query(CONTENT_URI, null, Columns.CITYID + "=?", new String[] { cid }, null);

            //existed similar data in database, need to remove. 
            if (tempCursor.getCount() != 0) {
                // delete sends no change notification of its own; the notifyChange after the
                // insert is the only one for both steps.
                delete(CONTENT_URI, Columns.CITYID + "=?", new String[] { cid });
            }
            tempCursor.close();

            SQLiteDatabase writableDB = mOpenHelper.getWritableDatabase();
            // The row id returned by insert is not used, so notification and the return value are
            // the same whether or not a row was written.
            writableDB.insert(TABLE_NAME, null, values);
            getContext().getContentResolver().notifyChange(uri, null);

            return uri;
        }
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes by the caller's selection alone, so a null selection removes every row. Returns
        // the row count SQLite reports and calls no notifyChange.
        SQLiteDatabase writableDB = mOpenHelper.getWritableDatabase();
        return writableDB.delete(TABLE_NAME, selection, selectionArgs);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Checked only when assertions are enabled; the rows changed are picked by selection, not
        // by the URI.
        assert uri.getPathSegments().size() == 1;
        
        SQLiteDatabase writableDB = mOpenHelper.getWritableDatabase();
        int count = writableDB.update(TABLE_NAME, values, selection, selectionArgs);
        // Notifies even when count is 0, so observers of this URI re-query after every update
        // call.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

}
