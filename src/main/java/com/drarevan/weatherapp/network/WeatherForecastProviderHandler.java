/*
 * Parses a weather XML response with SAX and turns it into content provider rows, with its
 * behaviour chosen by the type string given at construction. In search mode, startDocument clears
 * the online city list, each location element is inserted as a row, and endDocument updates that
 * list with the values last built. In the other modes, startElement records the open element in
 * preTag and sets section state (dayNum, daytime, daylight), characters maps text into one shared
 * ContentValues according to that state, and endElement clears preTag. At endDocument the current,
 * widget, nearby and GPS update modes insert that row into the forecast provider under the parsed
 * city id; the GPS mode first stores city, name and time through WeatherUtil, and any other type
 * writes nothing.
 */
package com.drarevan.weatherapp.network;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.drarevan.weatherapp.provider.WeatherCityListOnlineProvider;
import com.drarevan.weatherapp.provider.WeatherForecastProvider;
import com.drarevan.weatherapp.util.WeatherUtil;

import java.math.BigDecimal;
import java.util.Calendar;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The XML handler for weather forecast
 */
public class WeatherForecastProviderHandler extends DefaultHandler {
    /**
     * Local name of the element just opened, whose text characters() reads. endElement sets it
     * back to null, so text after a closing tag, such as indentation, is dropped. It stays null
     * throughout search mode.
     */
    private String preTag = null;
    private Context mContext = null;
    /**
     * Section the text belongs to: 0 for current conditions (set at startDocument, before any
     * forecast element), 1 to 5 for the numbered forecast days, and -1 after a forecast element or
     * an out-of-range day number. characters() has no branch for -1, so that text is ignored.
     */
    private int dayNum;
    /**
     * Action type compared against WeatherActionProvider's ACTION_TYPE constants; it selects
     * search or forecast parsing and what endDocument writes.
     */
    private String mType = null;
    /**
     * Set from the cityId text with a "cityId:" prefix, so 12345 becomes "cityId:12345";
     * endDocument writes it as the cityid column.
     */
    private String mCityId = null;
    /**
     * The single row built for the whole document. In forecast modes every column lands here and
     * is written once at endDocument; in search mode each location overwrites the same three keys
     * before its insert.
     */
    private ContentValues values = null;
    /**
     * Observation time text; once it is set, later mobileLink text in the current-conditions
     * section no longer updates todayweatherurl.
     */
    private String time = null;
    /**
     * True inside a daytime element and false once a nighttime element opens; it chooses which
     * half of a forecast day feeds that day's text, icon and temperatures.
     */
    private boolean daytime = false;
    /**
     * Day-code accumulators for days 1 to 5. SAX may split one text node across several
     * characters() calls, so the chunks are concatenated before being stored.
     */
    private String day1 = "";
    private String day2 = "";
    private String day3 = "";
    private String day4 = "";
    private String day5 = "";
    private String cityName = "";
    /**
     * Accumulated chunk by chunk like the day codes, as is cityName above.
     */
    private String speedUnit = "";
    /**
     * Taken from the currentconditions daylight attribute: false only for exactly "False", true
     * for any other value. It stays false if no currentconditions element appears, and day 1 uses
     * it to pick its daytime or nighttime block.
     */
    private boolean daylight = false;
    /**
     * DateUtils flag that formats a time of day only; used for the updatetime written at
     * observationtime.
     */
    private static int flagsTime = DateUtils.FORMAT_SHOW_TIME;
    /**
     * Collects mobileLink chunks for the current section. It is cleared on forecast and on day
     * numbers 1 to 5, so each day's URL starts empty.
     */
    private String mTmpUrl;

    /**
     * The context supplies the ContentResolver for every provider write and is passed to
     * WeatherUtil.
     */
    public WeatherForecastProviderHandler(Context ctx, String type) {
        mContext = ctx;
        mType = type;
        mTmpUrl = "";
    }

    @Override
    public void startDocument() throws SAXException {
        WeatherUtil.VMwareLog("Tattoo", "startDocument");
        // Start in the current-conditions section. values is recreated so the parse begins with an
        // empty row.
        dayNum = 0;
        ContentResolver resolver = mContext.getContentResolver();
        values = new ContentValues();
        if (WeatherActionProvider.ACTION_TYPE_SEARCH.equals(mType)) {
            // Search results replace the whole online city list: all rows are deleted before the
            // location elements insert new ones.
            resolver.delete(WeatherCityListOnlineProvider.CONTENT_URI, null,
                    null);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        WeatherUtil.VMwareLog("Tattoo", "endDocument");
        super.endDocument();
        ContentResolver resolver = mContext.getContentResolver();
        // The update modes (the widget's included) insert one forecast row keyed by mCityId, which
        // stays null if the document has no cityId element.
        if (WeatherActionProvider.ACTION_TYPE_UPDATE_CURRENT.equals(mType)
                || WeatherActionProvider.ACTION_TYPE_WIDGET_UPDATE.equals(mType)) {
            values.put("cityid", mCityId);
            resolver.insert(WeatherForecastProvider.CONTENT_URI, values);
        } else if (WeatherActionProvider.ACTION_TYPE_NEARBY_UPDATE
                .equals(mType)) {
            values.put("cityid", mCityId);
            resolver.insert(WeatherForecastProvider.CONTENT_URI, values);
        } else if (WeatherActionProvider.ACTION_TYPE_GPS_UPDATE_CURRENT
                .equals(mType)) {
            WeatherUtil.VMwareLog("Anson", "GPS&&&&&&&&&&");
            // The GPS result also becomes the stored dynamic city: the id, the accumulated name,
            // the 12-hour time from getSystemTime and the epoch millis are saved before the row is
            // inserted as in the other update modes.
            WeatherUtil.setDynamicCityIdFromPrefrence(mContext, mCityId);
            WeatherUtil.setDynamicCityNameFromPrefrence(mContext, cityName);
            WeatherUtil.setDynamicUpdateTimeFromPrefrence(mContext,
                    getSystemTime());
            WeatherUtil.setDynamicUpdateTimeMillisFromPrefrence(mContext,
                    String.valueOf(System.currentTimeMillis()));
            values.put("cityid", mCityId);
            resolver.insert(WeatherForecastProvider.CONTENT_URI, values);
        } else if (WeatherActionProvider.ACTION_TYPE_SEARCH.equals(mType)) {
            // values here still hold the three columns of the last location inserted, and the
            // update passes no selection.
            resolver.update(WeatherCityListOnlineProvider.CONTENT_URI, values,
                    null, null);
        }
    }

    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if (WeatherActionProvider.ACTION_TYPE_SEARCH.equals(mType)) {
            // Search result: each location element becomes a city list row
            preTag = null;
            if (localName.equals("location")) {
                ContentResolver resolver = mContext.getContentResolver();
                String dataCity = attributes.getValue("city");
                String dataCountry = attributes.getValue("country");
                String dataCountryCode = attributes.getValue("countryCode");
                String dataLocation = attributes.getValue("location");
                String dataAdminArea = attributes.getValue("adminArea");

                // For example, city Paris, country France and adminArea Ile-de-France give
                // "Paris,France(Ile-de-France)". A missing attribute is left empty: no adminArea
                // gives "Paris,France()", whose "()" the search list strips.
                values.put("cityname", dataCity + "," + (dataCountry == null ? "" : dataCountry)
                        + "(" + (dataAdminArea == null ? "" : dataAdminArea) + ")");
                // The location attribute serves as the city id. Each insert sends the same
                // ContentValues object with these three keys replaced, and a missing attribute
                // puts null into its column.
                values.put("cityid",
                        dataLocation);
                values.put("countrycode",
                        dataCountryCode);
                resolver.insert(WeatherCityListOnlineProvider.CONTENT_URI,
                        values);
            }
        } else {
            // In forecast mode, every element opened becomes the tag whose text characters() reads
            // next.
            preTag = localName;
            if (localName.equals("country")) {
                // The country code is an attribute rather than text, so it is stored here instead
                // of in characters().
                values.put("country", attributes.getValue("code"));
            } else if (localName.equals("currentconditions")) {
                // Only the exact string "False" clears the flag; for example, "false" or "True"
                // both set it.
                if (attributes.getValue("daylight").equals("False")) {
                    daylight = false;
                } else {
                    daylight = true;
                }
            } else if (localName.equals("phase")) {
                // Only the first phase element's text is kept, because later ones find moonphase
                // already set.
                if (values.getAsString("moonphase") == null) {
                    values.put("moonphase",
                            attributes.getValue("text"));
                }
            } else if (localName.equals("forecast")) {
                // A forecast element leaves the current-conditions section. Until a day element
                // sets 1 to 5, dayNum -1 makes characters() ignore text.
                dayNum = -1;
                mTmpUrl = "";
            } else if (localName.equals("day")) {
                // Day numbers are matched as strings. "0" or "6" set -1, so that day's text is
                // dropped, and mTmpUrl is not cleared.
                String day = attributes.getValue("number");
                if (day.equals("1")) {
                    dayNum = 1;
                    mTmpUrl = "";
                } else if (day.equals("2")) {
                    dayNum = 2;
                    mTmpUrl = "";
                } else if (day.equals("3")) {
                    dayNum = 3;
                    mTmpUrl = "";
                } else if (day.equals("4")) {
                    dayNum = 4;
                    mTmpUrl = "";
                } else if (day.equals("5")) {
                    dayNum = 5;
                    mTmpUrl = "";
                } else {
                    dayNum = -1;
                }
            } else if (localName.equals("daytime")) {
                // daytime keeps its last value until the other element opens. It starts false, so
                // day text before any daytime element is treated as nighttime.
                daytime = true;
            } else if (localName.equals("nighttime")) {
                daytime = false;
            } else if (localName.equals("indice")) {
                // Each indice's name maps to a lower-case column that receives its value
                // attribute. Names match case-sensitively as written (e.g. "Golf" but "cold"), an
                // unlisted name stores nothing, and a repeated name overwrites the earlier value.
                if ("grassGrowing".equals(attributes.getValue("name"))) {
                    values.put(
                            "grassgrowing",
                            attributes.getValue("value"));
                } else if ("arthritis_daytime".equals(attributes
                        .getValue("name"))) {
                    values.put(
                            "arthritisdaytime",
                            attributes.getValue("value"));
                } else if ("arthritis_nighttime".equals(attributes
                        .getValue("name"))) {
                    values.put(
                            "arthritisnighttime",
                            attributes.getValue("value"));
                } else if ("asthma".equals(attributes.getValue("name"))) {
                    values.put(
                            "asthma",
                            attributes.getValue("value"));
                } else if ("barbeque".equals(attributes.getValue("name"))) {
                    values.put(
                            "barbeque",
                            attributes.getValue("value"));
                } else if ("Beach Going".equals(attributes.getValue("name"))) {
                    values.put(
                            "beachgoing",
                            attributes.getValue("value"));
                } else if ("Biking".equals(attributes.getValue("name"))) {
                    values.put(
                            "biking",
                            attributes.getValue("value"));
                } else if ("cold".equals(attributes.getValue("name"))) {
                    values.put(
                            "cold",
                            attributes.getValue("value"));
                } else if ("Outdoor Concert"
                        .equals(attributes.getValue("name"))) {
                    values.put(
                            "outdoorconcert",
                            attributes.getValue("value"));
                } else if ("Fishing".equals(attributes.getValue("name"))) {
                    values.put(
                            "fishing",
                            attributes.getValue("value"));
                } else if ("flu".equals(attributes.getValue("name"))) {
                    values.put(
                            "flu",
                            attributes.getValue("value"));
                } else if ("Golf".equals(attributes.getValue("name"))) {
                    values.put(
                            "golf",
                            attributes.getValue("value"));
                } else if ("Hiking".equals(attributes.getValue("name"))) {
                    values.put(
                            "hiking",
                            attributes.getValue("value"));
                } else if ("Jogging".equals(attributes.getValue("name"))) {
                    values.put(
                            "jogging",
                            attributes.getValue("value"));
                } else if ("Kite Flying".equals(attributes.getValue("name"))) {
                    values.put(
                            "kiteflying",
                            attributes.getValue("value"));
                } else if ("migraine".equals(attributes.getValue("name"))) {
                    values.put(
                            "migraine",
                            attributes.getValue("value"));
                } else if ("mosquito".equals(attributes.getValue("name"))) {
                    values.put(
                            "mosquito",
                            attributes.getValue("value"));
                } else if ("lawnMowing".equals(attributes.getValue("name"))) {
                    values.put(
                            "lawnmowing",
                            attributes.getValue("value"));
                } else if ("outdoor".equals(attributes.getValue("name"))) {
                    values.put(
                            "outdoor",
                            attributes.getValue("value"));
                } else if ("Running".equals(attributes.getValue("name"))) {
                    values.put(
                            "running",
                            attributes.getValue("value"));
                } else if ("Sailing".equals(attributes.getValue("name"))) {
                    values.put(
                            "sailing",
                            attributes.getValue("value"));
                } else if ("sinus".equals(attributes.getValue("name"))) {
                    values.put(
                            "sinus",
                            attributes.getValue("value"));
                } else if ("Skating".equals(attributes.getValue("name"))) {
                    values.put(
                            "skating",
                            attributes.getValue("value"));
                } else if ("Skiing".equals(attributes.getValue("name"))) {
                    values.put(
                            "skiing",
                            attributes.getValue("value"));
                } else if ("Star Gazing".equals(attributes.getValue("name"))) {
                    values.put(
                            "stargazing",
                            attributes.getValue("value"));
                } else if ("Tennis".equals(attributes.getValue("name"))) {
                    values.put(
                            "tennis",
                            attributes.getValue("value"));
                } else if ("travel".equals(attributes.getValue("name"))) {
                    values.put(
                            "travel",
                            attributes.getValue("value"));
                } else if ("dogWalking".equals(attributes.getValue("name"))) {
                    values.put(
                            "dogwalking",
                            attributes.getValue("value"));
                } else if ("indoorActivity".equals(attributes.getValue("name"))) {
                    values.put(
                            "indooractivity",
                            attributes.getValue("value"));
                } else if ("frizz".equals(attributes.getValue("name"))) {
                    values.put(
                            "frizz",
                            attributes.getValue("value"));
                }
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        // Because preTag is cleared on every end tag, text is read only between an element's start
        // tag and the next tag of any kind; a parent's text that follows a child element is
        // ignored.
        preTag = null;
    }

    /**
     * Converts whole-number Fahrenheit text to Celsius, rounded half up. For example, 75 gives
     * 43*5/9 = 23.89, stored as 24, and 31 gives -0.56, which HALF_UP rounds away from zero to -1.
     * Integer.parseInt throws NumberFormatException on text such as "75.5", and that exception
     * leaves characters().
     */
    public int convertFC(String tempF) {
        int tempf = Integer.parseInt(tempF);
        // 5.0 forces double arithmetic, so the fraction survives until rounding; integer math
        // would truncate toward zero first.
        double tmp = ((tempf - 32) * 5.0) / 9.0;
        return new BigDecimal(tmp).setScale(0, BigDecimal.ROUND_HALF_UP)
                .intValue();
    }

    /**
     * Formats device time as 12-hour "hh:mm AM/PM". For example, 14:05 gives "02:05 PM" and 22:40
     * gives "10:40 PM"; hours 12 and 0 give "12".
     */
    public static String getSystemTime() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String am_pm = "";
        String hour_string;
        String minute_string;
        // Pad single-digit minutes, so 7 becomes "07".
        if (minute < 10) {
            minute_string = "0" + minute;
        } else {
            minute_string = String.valueOf(minute);
        }
        if (hour >= 12) {
            am_pm = " PM";
            // Hours 13 to 21 become 1 to 9 and need a leading zero; 22 and 23 fall to the else and
            // give "10" and "11" directly.
            if (hour > 12 && hour < 22) {
                hour -= 12;
                hour_string = "0" + String.valueOf(hour);
            } else if (hour == 12) {
                hour_string = String.valueOf(hour);
            } else {
                hour_string = String.valueOf(hour - 12);
            }
        } else {
            am_pm = " AM";
            if (hour == 0) {
                hour_string = "12";
            } else if (hour < 10) {
                hour_string = "0" + hour;
            } else {
                hour_string = String.valueOf(hour);
            }
        }
        WeatherUtil.VMwareLog("Tattoo", hour_string + ":" + minute_string
                + am_pm);
        WeatherUtil.VMwareLog("Tattoo", "mill=" + System.currentTimeMillis());
        return (hour_string + ":" + minute_string + am_pm);
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Text is taken only while preTag names an open element and only outside search mode.
        // Whitespace-only text passes isEmpty and reaches the branches below, where tags without a
        // branch ignore it.
        if (preTag != null) {
            String content = new String(ch, start, length);
            if (!TextUtils.isEmpty(content)) {
                if (!WeatherActionProvider.ACTION_TYPE_SEARCH.equals(mType)) {
                    // Section 0 holds the current-conditions columns. Only speed, mobileLink and
                    // city concatenate their chunks; the other tags store each chunk, so the last
                    // chunk wins if SAX splits their text.
                    if (dayNum == 0) {
                        if (preTag.equals("dist")) {
                            values.put("distunit",
                                    content);
                        } else if (preTag.equals("speed")) {
                            speedUnit = speedUnit + content;
                            values.put(
                                    "speedunit",
                                    speedUnit);
                        } else if (preTag.equals("pres")) {
                            values.put("presunit",
                                    content);
                        } else if (preTag.equals("prec")) {
                            values.put("precunit",
                                    content);
                        } else if (preTag.equals("mobileLink")) {
                            // todayweatherurl follows only mobileLink elements that come before
                            // observationtime; once time is set, later ones are ignored.
                            if (time == null) {
                                mTmpUrl = mTmpUrl + content;
                                values.put(
                                        "todayweatherurl",
                                        mTmpUrl);
                            }
                        } else if (preTag.equals("observationtime")) {
                            // The observation time text only serves as the flag above. The stored
                            // updatetime is the device's current time, formatted by DateUtils and
                            // upper-cased.
                            time = content;
                            String timeStr = DateUtils.formatDateTime(
                                    mContext, System.currentTimeMillis(),
                                    flagsTime);
                            timeStr = timeStr.toUpperCase();
                            values.put(
                                    "updatetime",
                                    timeStr);
                        } else if (preTag.equals("humidity")) {
                            values.put(
                                    "humidity",
                                    content);
                        } else if (preTag.equals("uvindex")) {
                            values.put("uvindex",
                                    content);
                        } else if (preTag.equals("windspeed")) {
                            values.put(
                                    "windspeed",
                                    content);
                        } else if (preTag.equals("temperature")) {
                            // Both the raw Fahrenheit text and its Celsius conversion are stored,
                            // e.g. 75 and 24.
                            values.put(
                                    "todaytemp",
                                    content);
                            values.put(
                                    "todaytempc",
                                    convertFC(content));
                        } else if (preTag.equals("city")) {
                            cityName = cityName + content;
                            values.put("cityname", cityName);
                        } else if (preTag.equals("cityId")) {
                            mCityId = "cityId:" + content;
                        } else if (preTag.equals("time")) {
                            // A time element replaces any updatetime set at observationtime with
                            // getSystemTime's 12-hour string and records the epoch millis beside
                            // it; whichever of the two elements comes later wins.
                            values.put(
                                    "updatetime",
                                    getSystemTime());
                            values.put(
                                    "updatetimemillis",
                                    String.valueOf(System.currentTimeMillis()));
                        } else if (preTag.equals("lat")) {
                            values.put(
                                    "latitude",
                                    content);
                        } else if (preTag.equals("lon")) {
                            values.put(
                                    "longitude",
                                    content);
                        }else if(preTag.equals("obsDaylight")){
                            // Tabs and newlines are stripped so that indentation-only text cannot
                            // overwrite obsdaylight with an empty value.
                            content = content.replace("\t", "").replace("\n", "");
                            if(!content.equals("")){
                                values.put("obsdaylight",content);
                            }

                        }else if(preTag.equals("currentGmtOffset")){
                            values.put(
                                    "currentgmtoffset",
                                    content);

                        }
                        else if (preTag.equals("weathericon")) {
                            values.put(
                                    "todayweathericonpath",
                                    content);
                        } else if (preTag.equals("weathertext")) {
                            values.put(
                                    "todayweathertext",
                                    content);
                        } else if (preTag.equals("cloudcover")) {
                            values.put(
                                    "cloudcover",
                                    content);
                        } else if (preTag.equals("adminArea")) {
                            values.put(
                                    "adminarea",
                                    content);
                        }
                    } else if (dayNum == 1) {
                        // Day 1 takes its URL, date, day code, sunrise and sunset from any part of
                        // the day; sunrise and sunset are stored as today's columns.
                        if (preTag.equals("mobileLink")) {
                            mTmpUrl = mTmpUrl + content;
                            values.put(
                                    "firstweatherurl",
                                    mTmpUrl);
                        } else if (preTag.equals("obsdate")) {
                            values.put(
                                    "obsdate1",
                                    content);
                        } else if (preTag.equals("daycode")) {
                            day1 = day1 + content;
                            values.put("firstday",
                                    day1);
                        } else if (preTag.equals("sunrise")) {
                            values.put(
                                    "todaysunrise",
                                    content);
                        } else if (preTag.equals("sunset")) {
                            values.put(
                                    "todaysunset",
                                    content);
                        } else if (daytime && daylight || !daytime && !daylight) {
                            // Day 1 takes text, rain, icon and temperatures only from the half
                            // that matches the current conditions: the daytime block when daylight
                            // is true, the nighttime block when it is false. At night, for
                            // example, the nighttime element's values are kept and the daytime
                            // ones are skipped.
                            if (preTag.equals("txtshort")) {
                                values.put(
                                        "firstweathertext",
                                        content);
                            } else if (preTag.equals("rainamount")) {
                                values.put(
                                        "rainamount",
                                        content);
                            } else if (preTag.equals("weathericon")) {
                                values.put(
                                        "firstweathericonpath",
                                        content);
                            } else if (preTag.equals("hightemperature")) {
                                values.put(
                                        "firsthightemp",
                                        content);
                                values.put(
                                        "firsthightempc",
                                        convertFC(content));
                            } else if (preTag.equals("lowtemperature")) {
                                values.put(
                                        "firstlowtemp",
                                        content);
                                values.put(
                                        "firstlowtempc",
                                        convertFC(content));
                            }
                        }
                    } else if (dayNum == 2) {
                        // Days 2 to 5 follow day 1's pattern with their own column prefixes
                        // (second, third, forth, fifth) and their own obsdate and day-code
                        // accumulators.
                        if (preTag.equals("mobileLink")) {
                            mTmpUrl = mTmpUrl + content;
                            values.put(
                                    "secondweatherurl",
                                    mTmpUrl);
                        } else if (preTag.equals("obsdate")) {
                            values.put(
                                    "obsdate2",
                                    content);
                        } else if (preTag.equals("daycode")) {
                            day2 = day2 + content;
                            values.put(
                                    "secondday",
                                    day2);
                        } else if (daytime) {
                            // Unlike day 1, days 2 to 5 read text, icon and temperatures only from
                            // the daytime block, whatever the current daylight, and store no rain
                            // amount.
                            if (preTag.equals("txtshort")) {
                                values.put(
                                        "secondweathertext",
                                        content);
                            } else if (preTag.equals("weathericon")) {
                                values.put(
                                        "secondweathericonpath",
                                        content);
                            } else if (preTag.equals("hightemperature")) {
                                values.put(
                                        "secondhightemp",
                                        content);
                                values.put(
                                        "secondhightempc",
                                        convertFC(content));
                            } else if (preTag.equals("lowtemperature")) {
                                values.put(
                                        "secondlowtemp",
                                        content);
                                values.put(
                                        "secondlowtempc",
                                        convertFC(content));
                            }
                        }
                    } else if (dayNum == 3) {
                        // Same columns as day 2, with the third prefix and obsdate3.
                        if (preTag.equals("mobileLink")) {
                            mTmpUrl = mTmpUrl + content;
                            values.put(
                                    "thirdweatherurl",
                                    mTmpUrl);
                        } else if (preTag.equals("obsdate")) {
                            values.put(
                                    "obsdate3",
                                    content);
                        } else if (preTag.equals("daycode")) {
                            day3 = day3 + content;
                            values.put(
                                    "thirdday",
                                    day3);
                        } else if (daytime) {
                            if (preTag.equals("txtshort")) {
                                values.put(
                                        "thirdweathertext",
                                        content);
                            } else if (preTag.equals("weathericon")) {
                                values.put(
                                        "thirdweathericonpath",
                                        content);
                            } else if (preTag.equals("hightemperature")) {
                                values.put(
                                        "thirdhightemp",
                                        content);
                                values.put(
                                        "thirdhightempc",
                                        convertFC(content));
                            } else if (preTag.equals("lowtemperature")) {
                                values.put(
                                        "thirdlowtemp",
                                        content);
                                values.put(
                                        "thirdlowtempc",
                                        convertFC(content));
                            }
                        }
                    } else if (dayNum == 4) {
                        // Same columns as day 2, with the forth prefix and obsdate4.
                        if (preTag.equals("mobileLink")) {
                            mTmpUrl = mTmpUrl + content;
                            values.put(
                                    "forthweatherurl",
                                    mTmpUrl);
                        } else if (preTag.equals("obsdate")) {
                            values.put(
                                    "obsdate4",
                                    content);
                        } else if (preTag.equals("daycode")) {
                            day4 = day4 + content;
                            values.put(
                                    "forthday",
                                    day4);
                        } else if (daytime) {
                            if (preTag.equals("txtshort")) {
                                values.put(
                                        "forthweathertext",
                                        content);
                            } else if (preTag.equals("weathericon")) {
                                values.put(
                                        "forthweathericonpath",
                                        content);
                            } else if (preTag.equals("hightemperature")) {
                                values.put(
                                        "forthhightemp",
                                        content);
                                values.put(
                                        "forthhightempc",
                                        convertFC(content));
                            } else if (preTag.equals("lowtemperature")) {
                                values.put(
                                        "forthlowtemp",
                                        content);
                                values.put(
                                        "forthlowtempc",
                                        convertFC(content));
                            }
                        }
                    } else if (dayNum == 5) {
                        // Same columns as day 2, with the fifth prefix and obsdate5.
                        if (preTag.equals("mobileLink")) {
                            mTmpUrl = mTmpUrl + content;
                            values.put(
                                    "fifthweatherurl",
                                    mTmpUrl);
                        } else if (preTag.equals("obsdate")) {
                            values.put(
                                    "obsdate5",
                                    content);
                        } else if (preTag.equals("daycode")) {
                            day5 = day5 + content;
                            values.put("fifthday",
                                    day5);
                        } else if (daytime) {
                            if (preTag.equals("txtshort")) {
                                values.put(
                                        "fifthweathertext",
                                        content);
                            } else if (preTag.equals("weathericon")) {
                                values.put(
                                        "fifthweathericonpath",
                                        content);
                            } else if (preTag.equals("hightemperature")) {
                                values.put(
                                        "fifthhightemp",
                                        content);
                                values.put(
                                        "fifthhightempc",
                                        convertFC(content));
                            } else if (preTag.equals("lowtemperature")) {
                                values.put(
                                        "fifthlowtemp",
                                        content);
                                values.put(
                                        "fifthlowtempc",
                                        convertFC(content));
                            }
                        }
                    }
                }
            }
        }
    }
}
