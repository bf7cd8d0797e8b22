/*
 * Turns a country code and a date into a FestivalObject holding a festival name, a drawable id and
 * a font color id. The constructor reads R.array.country_codes into mCountryCodesMap, mapping each
 * code to a base name. Every getCountryFestival overload ends in the Date version, which loads the
 * per-country CountryFestival subclass by reflection when the country changes, hands it the array
 * resource ids named after that base name, and then calls createFestivalObject. For the
 * lunar-calendar countries the name is joined with the lunar festival and lunar resources are
 * tried first; isUseLunar reflects only the last lookup.
 */
package com.drarevan.weatherapp.fest;

import android.content.Context;

import com.drarevan.weatherapp.R;
import com.drarevan.weatherapp.fest.coun.DefaultFestival;
import com.drarevan.weatherapp.util.LunarCalendar;
import com.drarevan.weatherapp.util.WeatherUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

//the Class is the central control of the calendar, all task will be assigned by it and it is central processing unit.
public class FestivalEngine {

    /**the tag of this engine*/
    public final String ENGINE_TAG = "Festival Engine";
    
    /**key is the country code and value is the country name used to find its festival class and resources*/
    protected Map<String, String> mCountryCodesMap;
    
    /** the festival calendar of the current country*/
    private CountryFestival mFestival;
    
    private String mCountryCode;
    private String mLanguage;
    private Context mContext;
    
    /**
     * Reset to false on every createFestivalObject call and set to true only when the last
     * looked-up country uses the lunar calendar.
     */
    public boolean isUseLunar = false;
    
    public FestivalEngine(Context con) {
        mContext = con;
        mLanguage = "";
        // mFestival is still null here, so the first lookup always loads a festival class,
        // whatever code is passed.
        mCountryCode = "us";    //default country
        initialize();
    }
    
    /*
     * Get festival information:
     * @param String location: the country code
     * @param String language: the user's setting language
     * @param int year, month, day, the date to look up
     */
    public FestivalObject getCountryFestival(String location, String language, int year, int month, int day) {
        // The month is zero-based, as GregorianCalendar expects.
        return getCountryFestival(location, language, new GregorianCalendar(year, month, day).getTime());
    }
    
    public FestivalObject getCountryFestival(String location, int year, int month, int day) {
        return getCountryFestival(location, mCountryCode, new GregorianCalendar(year, month, day).getTime());
    }
    
    public FestivalObject getCountryFestival(String location, Date date) {
        return getCountryFestival(location, mLanguage, date);
    }
    
    //get the date festival
    public FestivalObject getCountryFestival(String location, String language, Date date) {
        // If location is not a key in the map this is null, and "null" then becomes part of the
        // class name below.
        String countrybasecode = mCountryCodesMap.get(location.toLowerCase());
        // The comparison ignores case, so "US" and "us" reuse the already loaded instance instead
        // of creating a new one.
        if(!mCountryCode.equalsIgnoreCase(location) || mFestival == null) {
            mCountryCode = location.toLowerCase();
            String festivalClassName = mContext.getPackageName() + ".fest.coun" +countrybasecode + "Festival";
            WeatherUtil.VMwareLog("Tattoo","countrybasecode="+countrybasecode+";11111111111="+festivalClassName); 
            try {
                // The class name is the package name plus ".fest.coun." plus the base name plus
                // "Festival", so a base name of "Japan" gives ...fest.coun.JapanFestival. It needs
                // a public no-argument constructor; instantiation or access failures make the
                // method return null.
                mFestival = (CountryFestival) (Class.forName(mContext.getPackageName() + ".fest.coun."+ countrybasecode + "Festival")).newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
                return null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            } catch (ClassNotFoundException e) {
                // With mCountryCode set to "default", the identifier lookups below read
                // mCountryCodesMap.get("default"), so country_codes must contain a "default"
                // entry.
                mFestival = new DefaultFestival();
                countrybasecode = "Default";
                mCountryCode  = "default";
            }
        }
        // This runs on every call, reused instance or not, and must come before
        // createFestivalObject because getFestival reads its arrays through the context and ids
        // stored here.
        mFestival.initialize(mContext, getFestivalIdentifier("fixed_festival_dates"), getFestivalIdentifier("fixed_festivals"), 
            getFestivalIdentifier("variable_festivals"), getFestivalIdentifier("drawable_and_color_ids"));
        WeatherUtil.VMwareLog("Tattoo","countrybefore="+countrybasecode); 
        return createFestivalObject(countrybasecode, date);
    }
    
    private void initialize() {
        mCountryCodesMap = new HashMap<String, String>();
        // Each entry has the form "code;Name": the part before ';' becomes the key and the part
        // after it the value. An entry with no ';' throws ArrayIndexOutOfBoundsException.
        String codeName[] = mContext.getResources().getStringArray(R.array.country_codes);
        String seperator = ";";
        for(String item : codeName) {
            String []CountryCode = item.split(seperator);
            mCountryCodesMap.put(CountryCode[0], CountryCode[1]);
        }
    }
    
    private FestivalObject createFestivalObject(String countrybasecode, Date date) {
        Calendar cale = new GregorianCalendar();
        cale.setTime(date);
        String festivalName = mFestival.getFestival(cale.getTime());
        int drawableID = 0;
        int fontColorID = 0;
        isUseLunar = false;
        if(isUsingLunarCalendar(countrybasecode)) {
            isUseLunar = true;
            String lunarFestival = mFestival.getExceptionFestival(date);
            // Two non-empty names are joined with "/", so "A" and "B" give "A/B"; if either is
            // empty the other is used alone.
            if(!lunarFestival.equals("") && !festivalName.equals(""))
                festivalName = festivalName + "/" + lunarFestival;
            else
                festivalName = festivalName + lunarFestival;
            // Lunar resources are tried first. The fallback below runs only when there is a name
            // but no lunar drawable, and it then overwrites the color as well.
            drawableID = getLunarFestivalResourceId(cale.getTime(), "drawable");
            fontColorID = getLunarFestivalResourceId(cale.getTime(), "color");
        }
        if(!festivalName.equals("") && drawableID == 0) {
            drawableID = getFestivalResourceId(cale.getTime(), "drawable");
            fontColorID = getFestivalResourceId(cale.getTime(), "color");
        }
        return new FestivalObject(festivalName, drawableID, fontColorID);
    }
    
    private int getFestivalIdentifier(String name) {
        // A base name of "Japan" with "fixed_festivals" looks up the array resource
        // "japan_fixed_festivals"; getIdentifier returns 0 when there is none.
        return getResourceIdentifier(mCountryCodesMap.get(mCountryCode).toLowerCase() + "_" + name, "array");
    }
    
    /**
     * Three names are tried in turn and the first nonzero id wins: the country code plus the date
     * (for example "us_12_25"), then the festival's own drawable and color key for the date, then
     * "festival_12_25".
     */
    private int getFestivalResourceId(Date date, String type) {
        SimpleDateFormat sdf = new SimpleDateFormat("_MM_dd");
        String ourId = mCountryCode + sdf.format(date);
        int id = getResourceIdentifier(ourId, type);
        if(id == 0) {
            ourId = mFestival.getDrawableAndColorId(date);
            id = getResourceIdentifier(ourId, type);
            if(id == 0) {
                ourId = "festival" + sdf.format(date);
                id = getResourceIdentifier(ourId, type);
            }
        }
        return id;
    }
    
    private int getLunarFestivalResourceId(Date date, String type) {
        LunarCalendar lur = LunarCalendar.getInstance();
        int index = lur.getFestivalIndex(date);
        String ourId;
        // Index 6 maps to "qingming_festival", index 7 to "winter_solstice", and any other index
        // to the lunar month and day, so lunar month 1, day 15 gives "lunar_01_15".
        if(index == 6)
            ourId = "qingming_festival";
        else if(index == 7) 
            ourId = "winter_solstice";
        else {
            // The LunarCalendar instance is shared, so the date must be set before its lunar month
            // and day are read.
            lur.setDate(date);
            ourId = String.format("lunar_%02d_%02d", lur.getLunarMonth(), lur.getLunarDay());
        }
        return getResourceIdentifier(ourId, type);
    }
    
    private int getResourceIdentifier(String name, String defType) {
        return mContext.getResources().getIdentifier(name, defType, mContext.getPackageName());
    }
    
    private boolean isUsingLunarCalendar(String countrybasecode) {
        // The match is exact and case-sensitive against the base names from the map, not against
        // country codes.
        return countrybasecode.equals("China") || countrybasecode.equals("Taiwan") || countrybasecode.equals("HongKong")
            || countrybasecode.equals("Macau") || countrybasecode.equals("Malaysia") || countrybasecode.equals("Singapore")
            || countrybasecode.equals("Korea") || countrybasecode.equals("Thailand");
    }
}
