package com.drarevan.weatherapp.fest;

import android.content.Context;
import android.util.Log;

import com.drarevan.weatherapp.util.WeatherUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Per-country festival table keyed by "MM.dd". initialize must run before any lookup, because
 * resources are read through mContext.
 */
public abstract class CountryFestival extends MethodOfGetDay {
    
    /** Use to record current year, if user want to check a date of different year, we need to recalculate the fixed festival
     *  For fixed festival, we don't need to recalculate it if user want to check a date of same year, but for variable festival, 
     *  we need to recalculate it if user want to check a date of different year.
     */
    protected int mCurrentYear;
    
    /** Use to check the string array name which contains the festival dates. */
    protected int mFixedFestivalDateId;
    
    /** Use to check the string array name which contains the festival.*/
    protected int mFixedFestivalId;

    /** Use to check the string array name which contains the festival id.*/
    protected int mDrawableAndColorId;
    
    /** Use to check the string array name which contains the variable festival.*/
    protected int mVariableFestivalId;

    /**
     * Map object, used to save festival title and it's date.<br>
     * <strong>Key</strong> the shape as below which means the 12 month 15 days.	(12.15)<br>
     * <strong>Value</strong> the title of a festival.	(Christmas)
     */
    protected Map<String, String> mFestivalMap;

    /**
     * Map object, used to save festival drawable id and color id.<br>
     * <strong>Key</strong> the shape as below which means the 12 month 15 days.	(12.15)<br>
     * <strong>Value</strong> the id of drawable and color, they are saved in the strings.xml	(festival_drawable_color)
     */
    protected Map<String, String> mDrawableAndColorIdMap;
    
    /** the tag of Festival*/
    public final String Festival_TAG = "ContryFestival";
    
    public CountryFestival() {
        mFestivalMap = new HashMap<String, String>();
        mDrawableAndColorIdMap = new HashMap<String, String>();
    }
    
    public String getFestival(Date date) {
        Calendar cale = new GregorianCalendar();
        cale.setTime(date);
        // Rebuilds when the year changes or the map is empty. mCurrentYear starts at 0, so the
        // first lookup always builds.
        if(mCurrentYear != cale.get(Calendar.YEAR) || mFestivalMap.isEmpty()) {
            mCurrentYear = cale.get(Calendar.YEAR);
            updateFestivalMap();
        }
        // Keys are zero-padded "MM.dd", e.g. "03.05", and must match the format used in the
        // resource date arrays.
        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
        String festivalName = null;
        festivalName = mFestivalMap.get(sdf.format(date));
        WeatherUtil.VMwareLog("Tattoo","festivalName="+festivalName+";data="+sdf.format(date)); 
        // Callers get "" rather than null for a day without a festival.
        if (null == festivalName) {
            festivalName = "";
        }
        return festivalName;
    }
    
    /**
     * Function: getFestival(int year, int month, int day);
     * @param year, the year you want to know, for the fixed festival, it will be useless
     * @param month, the month you want to know
     * @param day, the day you want to know
     * Description: This function will return the name of the festival.
     */
    public String getFestival(int year, int month, int day) {
        // month is zero-based as in Calendar; year selects which year's variable festivals are
        // built.
        return getFestival(new GregorianCalendar(year, month, day).getTime());
    } 

    protected abstract String getExceptionFestival(Date date);

    protected void initialize(Context context, int fixedFestivalDateId, int fixedFestivalId, int variableFestivalId, int drawableAndColorId) {
        mContext = context;        
        mFixedFestivalDateId = fixedFestivalDateId;
        mFixedFestivalId = fixedFestivalId;
        mVariableFestivalId = variableFestivalId;
        mDrawableAndColorId = drawableAndColorId;
    }
    
    /**
     * <p>Function: listAllFestivalsInYear</p>
     * @param year, list all festivals of this year.
     * <p>export the list to the log just for test.
     */
    public void listAllFestivalsInYear(int year) {
        
        //whether the programe can use the previous year information.
        if(mCurrentYear != year || mFestivalMap.isEmpty()) {
             mCurrentYear = year;
             updateFestivalMap();
        }
        // Zero-padded keys make string order equal date order, e.g. "01.05" sorts before "12.25".
        TreeMap<String, String> sorted_map = new TreeMap<String, String>(mFestivalMap);
        for (Map.Entry<String, String> item : sorted_map.entrySet()) {
            //show this information in the log
            Log.v(Festival_TAG,item.getKey()+" : "+item.getValue());
        }
    }
    
    /**
     * <p>Function: getDrawableAndColorId</p>
     * <p>Description: it will return the drawable and color key word of the variable festival on the date</p>
     * <p>@param date, return the drawable and color id according this date, in other words, it will return the special festival key words.</p>
     */
    public String getDrawableAndColorId(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
        // Reads only what addFestivalToMap stored and triggers no rebuild, so call getFestival for
        // the same year first.
        String id = mDrawableAndColorIdMap.get(sdf.format(date));
        if (null == id) {
            id = "";
        }
        return id;
    }

    /**
     * The two arrays are parallel: festivalName[i] belongs to date[i], so festivalName needs at
     * least date.length entries. A duplicate date keeps the later name.
     */
    protected void addFixedFestivalToList() {
        String []date = mContext.getResources().getStringArray(mFixedFestivalDateId);
        String []festivalName = mContext.getResources().getStringArray(mFixedFestivalId);

        for(int i = 0; i < date.length; i++) {
            mFestivalMap.put(date[i], festivalName[i]);
        }
    }

    /**
     * <p>Function: updateFestivalMap;
     * <p>Description: this function will calculate all festival date and save it to the map<p>
     * 
     */
    protected void updateFestivalMap() {
        // Fixed festivals go in first, so a variable festival on the same day replaces the fixed
        // name.
        mFestivalMap.clear();
        mDrawableAndColorIdMap.clear();
        addFixedFestivalToList();
        addVariableFestivals(mCurrentYear);
    }

    protected abstract void addVariableFestivals(int year);

    protected void addFestivalToMap(Date date, int dayNumber) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
        // dayNumber indexes both the drawable/color array and the variable festival array, so the
        // two arrays must stay aligned.
        mDrawableAndColorIdMap.put(sdf.format(date), mContext.getResources().getStringArray(mDrawableAndColorId)[dayNumber]);
        mFestivalMap.put(sdf.format(date), mContext.getResources().getStringArray(mVariableFestivalId)[dayNumber]);
    }

    protected void addFestivalsToMap(ArrayList<Date> islamDates, int dayNumber) {
        // An empty list adds nothing; every date in the list gets the same name and drawable key.
        for(Date item : islamDates) {
            addFestivalToMap(item, dayNumber);
        }
    }

    protected Context mContext;
}
