/*
 * Converts Gregorian dates from 1901 to 2100 into lunar dates, formats them as Chinese text, and
 * maps dates to festival indices. One shared instance keeps the working calendar and the last
 * computed lunar year, month, day, leap flag and the month's two solar-term days in fields; each
 * public call overwrites them, and the getters return whatever the latest call left. The lunar
 * date comes from counting days since a fixed base date and walking month lengths read from bit
 * fields in LunarCalendarInfo, while solar-term days come from its year-banded tables. Solar-term
 * name lookups need calculateSolarTerms to have run for the current month first.
 */
package com.drarevan.weatherapp.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class LunarCalendar {
    private static final int MONTHS_OF_YEAR = 12;
    private static final int DAYS_OF_YEAR = 365;
    private static final int DAYS_OF_LEAP_YEAR = 366;

    /**
     * The code treats 1 January 1901 (month 0 is January in Calendar) as lunar year 4597, month
     * 11, day 11, and calculateDateOfLunarCalendar counts forward from here.
     */
    private static final int BASE_GREGORIAN_YEAR = 1901;
    private static final int BASE_GREGORIAN_MONTH = 0;
    private static final int BASE_GREGORIAN_DAY = 1;

    private static final int BASE_LUNAR_YEAR = 4597;
    private static final int BASE_LUNAR_MONTH = 11;
    private static final int BASE_LUNAR_DAY = 11;

    /**
     * Inclusive bounds checked by isYearOutOfRange; the term tables are indexed by the year's
     * offset from the lower bound.
     */
    private static final int UPPER_OF_YEAR_LIMIT = 2100;
    private static final int LOWER_OF_YEAR_LIMIT = 1901;
    
    private GregorianCalendar mGregorianBaseDate;
    
    private GregorianCalendar mCalendar = new GregorianCalendar();

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile LunarCalendar mInstance = null;

    private int mLunarYear = 0;
    private int mLunarMonth = 0;
    private int mLunarDay = 0;
    /**
     * Day of month of the sectional and principal solar terms in mCalendar's month, or 0 when the
     * year is out of range; set by calculateSolarTerms.
     */
    private int mStartTermInMonth = 0;
    private int mEndTermInMonth = 0;
    /**
     * True when the month walk ended on a negative month number, which the code uses to mark a
     * leap month.
     */
    private boolean mLeapMonth = false;

    /**
     * Values returned by getFestivalIndex, where 0 means no festival.
     */
    public final static int INDEX_OF_CHINESE_NEW_YEAR_EVE = 1;
    public final static int INDEX_OF_CHINESE_NEW_YEAR = 2;
    public final static int INDEX_OF_DUANWU = 3;
    public final static int INDEX_OF_MID_AUTUMN = 4;
    public final static int INDEX_OF_CHUNG_YEUNG = 5;
    public final static int INDEX_OF_QINGMING = 6;
    public final static int INDEX_OF_WINTER_SOLSTICE = 7;
    public final static int INDEX_OF_BUDDHA = 8;
    public final static int INDEX_OF_VESAK_DAY = 9;
    public final static int INDEX_OF_LANTERN = 10;
    public final static int INDEX_OF_QIXI = 11;

    private LunarCalendar() {

    }

    /**
     * The lock is taken only while the instance is still null, and the second null check stops two
     * threads from both creating one.
     */
    public static LunarCalendar getInstance() {
        if (mInstance == null) {
            synchronized (LunarCalendar.class) {
                if (mInstance == null) {
                    mInstance = new LunarCalendar();
                }
            }
        }
        return mInstance;
    }

    /**
     * Sets the working date and recomputes only the lunar fields; the solar-term days keep the
     * values from the previous call.
     */
    public void setDate(Date date) {
        mCalendar.setTime(date);

        // use current time if year is out of range
        if (isYearOutOfRange(mCalendar.get(Calendar.YEAR)))
            mCalendar.setTime(Calendar.getInstance().getTime());

        calculateDateOfLunarCalendar();
    }

    public int getLunarMonth(){
        return mLunarMonth;
    }

    public int getLunarDay(){
        return mLunarDay;
    }

    /**
     * month is 0-based, as in Calendar.set. Returns "N/A" for years outside 1901 to 2100;
     * otherwise returns the formatted lunar date, with the solar term name in parentheses appended
     * when the date is a term day.
     */
    public String getDate(int year, int month, int day) {
        mCalendar.set(year, month, day);
        String lunarTheme = "N/A";

        // return lunar date having empty solar term description if year is out
        // of range
        if (isYearOutOfRange(mCalendar.get(Calendar.YEAR))) {
            return lunarTheme;
        }

        // The lunar fields must be computed before convertDateFormat, and the term days before
        // getSolarTermNameOfDate, hence this order.
        calculateDateOfLunarCalendar();
        calculateSolarTerms();

        lunarTheme = convertDateFormat(mLunarMonth, mLunarDay);
        
        WeatherUtil.VMwareLog("Tattoo", "mLunarMonth="+mLunarMonth+";" +
        		"mLunarDay"+mLunarDay);

        // set description of lunar date having solar term if available
        String solarTermName = getSolarTermNameOfDate(mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE));
        // An empty name means the day matches neither of the month's term days.
        if (!solarTermName.equals("")) {
            lunarTheme += " (" + solarTermName + ")";
        }

        return lunarTheme;

    }

    /**
     * Returns one INDEX_OF_ constant or 0. The first match in the chain wins: the new-year and
     * month 5, 8 and 9 dates are checked before solar terms, and solar terms before the month 4,
     * 1/15 and 7/7 dates. The year range is not checked here.
     */
    public int getFestivalIndex(Date date) {
        mCalendar.setTime(date);
        calculateDateOfLunarCalendar();
        calculateSolarTerms();
        String solarTermName = getSolarTermNameOfDate(mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE));
        int festivalIndex = 0;

        // The last day of month 12 is the eve. Day 30 always is, and day 29 is only when the next
        // day is lunar 1/1. Advancing mCalendar for that check leaves it, and the lunar fields, on
        // the following day after this method returns.
        if (mLunarMonth == 12) {
            if (mLunarDay == 29) {
                // if lunar month is one day less than month, need to check the
                // next day
                mCalendar.add(Calendar.DAY_OF_YEAR, 1);
                calculateDateOfLunarCalendar();
                if (mLunarMonth == 1 && mLunarDay == 1) {
                    festivalIndex = INDEX_OF_CHINESE_NEW_YEAR_EVE;
                } else {
                    festivalIndex = 0;
                }
            } else if (mLunarDay == 30) {
                festivalIndex = INDEX_OF_CHINESE_NEW_YEAR_EVE;
            }
        } else if (mLunarMonth == 1 && mLunarDay == 1) {
            festivalIndex = INDEX_OF_CHINESE_NEW_YEAR;
        } else if (mLunarMonth == 5 && mLunarDay == 5) {
            festivalIndex = INDEX_OF_DUANWU;
        } else if (mLunarMonth == 8 && mLunarDay == 15) {
            festivalIndex = INDEX_OF_MID_AUTUMN;
        } else if (mLunarMonth == 9 && mLunarDay == 9) {
            festivalIndex = INDEX_OF_CHUNG_YEUNG;
        } else if (solarTermName.equalsIgnoreCase("清明")) {
            festivalIndex = INDEX_OF_QINGMING;
        } else if (solarTermName.equalsIgnoreCase("冬至")) {
            festivalIndex = INDEX_OF_WINTER_SOLSTICE;
        } else if (mLunarMonth == 4 && mLunarDay == 8) {
            festivalIndex = INDEX_OF_BUDDHA;
        } else if (mLunarMonth == 4 && mLunarDay == 15) {
            festivalIndex = INDEX_OF_VESAK_DAY;
        } else if (mLunarMonth == 1 && mLunarDay == 15) {
            festivalIndex = INDEX_OF_LANTERN;
        } else if (mLunarMonth == 7 && mLunarDay == 7) {
            festivalIndex = INDEX_OF_QIXI;
        } else {
            festivalIndex = 0;
        }


        return festivalIndex;
    }

    private boolean isYearOutOfRange(int year) {
        return year < LOWER_OF_YEAR_LIMIT || year > UPPER_OF_YEAR_LIMIT;
    }

    /**
     * Starts from the base date, moves the base to 2000 for later years, adds the elapsed days to
     * the base lunar day, then subtracts whole months until the day fits. Example: 2 January 2000
     * uses the 2000 base and adds 1 day to day 25, giving lunar 4696/11/26 with no month
     * subtracted, since every month has at least 29 days.
     */
    private void calculateDateOfLunarCalendar() {
        
        // Rebuilt on each call because increaseCalculationAccuracy may move it to 2000.
        mGregorianBaseDate = new GregorianCalendar(BASE_GREGORIAN_YEAR,BASE_GREGORIAN_MONTH,BASE_GREGORIAN_DAY);
        // default the base date of Gregorian calendar & lunar calendar
        mLunarYear = BASE_LUNAR_YEAR;
        mLunarMonth = BASE_LUNAR_MONTH;
        mLunarDay = BASE_LUNAR_DAY;
        mLeapMonth = false;

        // increase accuracy of data transformation in the 21st century
        increaseCalculationAccuracy();

        mLunarDay += getNumberOfDaysBetweenCalendar(mGregorianBaseDate, mCalendar);

        int daysInMonth = getDaysInLunarMonth(mLunarYear, mLunarMonth); // number
                                                                        // of
                                                                        // days
                                                                        // in
                                                                        // this
                                                                        // lunar
                                                                        // month
        int nextMonth = getNextLunarMonth(mLunarYear, mLunarMonth);

        // start to calculating lunar calendar
        while (mLunarDay > daysInMonth) {
            // Wrapping from month 12 to 1 is the step where the next month's absolute value drops,
            // so the lunar year advances there; leap months carry negative numbers, hence
            // Math.abs.
            if (Math.abs(nextMonth) < mLunarMonth)
                mLunarYear += 1;
            mLunarMonth = nextMonth;
            mLunarDay -= daysInMonth;
            daysInMonth = getDaysInLunarMonth(mLunarYear, mLunarMonth);
            nextMonth = getNextLunarMonth(mLunarYear, mLunarMonth);
        }

        // check if lunar month is leap month
        if (mLunarMonth < 0) {
            mLeapMonth = true;
            mLunarMonth = -mLunarMonth;
        }

    }

    /**
     * Counts whole years from fromCalendar's year up to, but not including, toCalendar's year,
     * then adds toCalendar's day of year minus one. fromCalendar's own day is ignored, so it must
     * be 1 January. Example: 2000-01-01 to 2001-03-01 gives 366 + 59 = 425.
     */
    private int getNumberOfDaysBetweenCalendar(GregorianCalendar fromCalendar, GregorianCalendar toCalendar) {
        int daysInBetween = 0;

        // sum up the days in between two years
        for (int i = fromCalendar.get(Calendar.YEAR); i < toCalendar.get(Calendar.YEAR); i++) {
            if (mCalendar.isLeapYear(i))
                daysInBetween += DAYS_OF_LEAP_YEAR;
            else
                daysInBetween += DAYS_OF_YEAR;
        }

        // plus the days in this year
        daysInBetween += toCalendar.get(Calendar.DAY_OF_YEAR) - 1;

        return daysInBetween;
    }

    // increase higher accuracy of data transformation by fixing data deviation
    private void increaseCalculationAccuracy() {
        // For 2000 and later the base becomes 1 January 2000, treated as lunar 4696/11/25, so far
        // fewer days are counted from the base.
        if (mCalendar.get(Calendar.YEAR) >= 2000) {
            mGregorianBaseDate.set(Calendar.YEAR, 2000);
            mGregorianBaseDate.set(Calendar.MONTH, 0);
            mGregorianBaseDate.set(Calendar.DATE, 1);

            mLunarYear = 4696;
            mLunarMonth = 11;
            mLunarDay = 25;
        }
    }

    /**
     * Month lengths come from two ints per year at index 2 * (year - 4597). Bits 0-7 of the first
     * int flag months 1-8, bits 0-3 of the second flag months 9-12, and a set bit means 29 days,
     * otherwise 30. Bits 4-7 of the second int hold the leap month number. A negative month is the
     * leap month, with 29 days, or 30 if the year offset is listed in bigLeapMonthYears; if it
     * doesn't match the table, 0 is returned.
     */
    private int getDaysInLunarMonth(int baseLunarYear, int lunarMonth) {
        int daysInMonth = 0;
        int offsetYear = baseLunarYear - BASE_LUNAR_YEAR;

        // check if lunar month is not leap month
        if (lunarMonth >= 1 && lunarMonth <= 8) {
            // Since >> binds tighter than &, the entry is shifted first and then masked: for month
            // 3 it is shifted right by 2, and a set low bit gives 29.
            daysInMonth = 30 - (LunarCalendarInfo.chineseMonths[offsetYear * 2] >> (lunarMonth - 1) & 0x1);
        } else if (lunarMonth >= 9 && lunarMonth <= 12) {
            daysInMonth = 30 - (LunarCalendarInfo.chineseMonths[offsetYear * 2 + 1] >> (lunarMonth - 9) & 0x1);
        } else {
            int lastMonth = LunarCalendarInfo.chineseMonths[offsetYear * 2 + 1] >> 4 & 0xF;

            // check if 13th lunar month is leap month
            if (lastMonth == Math.abs(lunarMonth)) {
                daysInMonth = 29;

                // check if month has 30 days or 29 days
                for (int i = 0; i < LunarCalendarInfo.bigLeapMonthYears.length; i++)
                    if (LunarCalendarInfo.bigLeapMonthYears[i] == offsetYear)
                        daysInMonth = 30;
            }
        }

        return daysInMonth;
    }

    /**
     * Returns the month after lunarMonth, using a negative number for a leap repeat. If month 4 is
     * positive and the year's leap field is 4, the result is -4; from -4 the result is 5. Month 12
     * wraps to 1.
     */
    private int getNextLunarMonth(int baseLunarYear, int lunarMonth) {
        int nextMonth = Math.abs(lunarMonth) + 1;

        // check if next month is 13th lunar month
        if (lunarMonth > 0) {
            int offsetYear = baseLunarYear - BASE_LUNAR_YEAR;
            int leapMonthEntry = LunarCalendarInfo.chineseMonths[offsetYear * 2 + 1];

            if ((leapMonthEntry >> 4 & 0xF) == lunarMonth) {
                nextMonth = -lunarMonth;
            }
        }

        if (nextMonth == 13)
            nextMonth = 1;
        return nextMonth;
    }

    private void calculateSolarTerms() {
        if (isYearOutOfRange(mCalendar.get(Calendar.YEAR)))
            return;

        // Passes a 1-based month because the term tables are indexed by month - 1.
        mStartTermInMonth = getStartTermInMonth(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1);
        mEndTermInMonth = getEndTermInMonth(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1);

    }

    /**
     * Returns the day of the month of the month's sectional term. The year-threshold row picks a
     * band, and yearTermIndex % 4 picks the column inside it.
     */
    private int getStartTermInMonth(int year, int month) {
        if (isYearOutOfRange(year))
            return 0;

        int termMapIndex = 0;
        // Example: 1901 gives index 1; the loop stops at the first threshold in the month's row
        // that exceeds 1, and column 1 % 4 = 1 of that band is read. It relies on each row ending
        // with a threshold above the largest in-range index, which is 200 for 2100.
        int yearTermIndex = year - LOWER_OF_YEAR_LIMIT + 1;
        while (yearTermIndex >= LunarCalendarInfo.sectionalTermYear[month - 1][termMapIndex])
            termMapIndex++;

        return LunarCalendarInfo.sectionalTermMap[month - 1][termMapIndex * 4 + (yearTermIndex % 4)];
    }

    private int getEndTermInMonth(int year, int month) {
        if (isYearOutOfRange(year))
            return 0;

        int termMapIndex = 0;
        int yearTermIndex = year - LOWER_OF_YEAR_LIMIT + 1;
        // Same banding as getStartTermInMonth, applied to the principal-term tables.
        while (yearTermIndex >= LunarCalendarInfo.principleTermYear[month - 1][termMapIndex])
            termMapIndex++;

        return LunarCalendarInfo.principleTermMap[month - 1][termMapIndex * 4 + (yearTermIndex % 4)];
    }

    /**
     * month is 0-based; the name arrays hold traditional names at 0-11 and simplified ones at
     * 12-23, chosen by the display language. date is matched against the term days from
     * calculateSolarTerms, and when both match, the sectional term is returned.
     */
    private String getSolarTermNameOfDate(int month, int date){
        String solarTermName = "";
        
        int offset = month;
        
        if(!isDispalyTraditionalLang())
             offset += MONTHS_OF_YEAR;
        
        if (mStartTermInMonth == date)
            solarTermName = LunarCalendarInfo.sectionalSolarTermNamesTWAndCN[offset];
        else if (mEndTermInMonth == date)
            solarTermName = LunarCalendarInfo.principleSolarTermNamesTWAndCN[offset];

        return solarTermName;
    }
    
    private boolean isDispalyTraditionalLang(){
       // Queried on every call, so a change of display language takes effect at the next
       // formatting.
       return SysInfoProvider.isDispalyTraditionalLang();
    }

    /**
     * Builds a prefix, the month name and a two-character day. A leap month replaces the calendar
     * prefix with the leap marker. The day is a tens character chosen by range (1-10, 11-19, 20,
     * 21-29, 30) plus LunarDayNames[day % 10]. For day 15 that gives the 11-19 character and entry
     * 5; for day 20, the 20 character and entry 0.
     */
    private String convertDateFormat(int lunarMonth, int lunarDay) {
        boolean isTrad = isDispalyTraditionalLang();
        String lunardate= isTrad?"農曆 ":"农历 "; 
        int montTemp = lunarMonth;
        
        if(mLeapMonth){
            lunardate = isTrad?"閏":"闰";
        }
        // In simplified text, month 12 reads LunarMonthNames[12] instead of [11], so that array
        // needs at least 13 entries.
        if(!isTrad){
            if(montTemp == 12)
                montTemp+=1;
        }
            
        
        lunardate += LunarCalendarInfo.LunarMonthNames[montTemp-1]+"月";
        
        if(lunarDay >= 1 && lunarDay <= 10)
            lunardate += "初";
        else if(lunarDay <= 19)
            lunardate += "十";
        else if(lunarDay == 20)
            lunardate += "二";
        else if(lunarDay <= 29)
            lunardate += "廿";
        else 
            lunardate += "三";
        
        lunardate += LunarCalendarInfo.LunarDayNames[lunarDay%10];

        return lunardate;
    }

}
