package com.drarevan.weatherapp.fest;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Computes movable Christian feasts as day offsets from Easter Sunday; each date is built with
 * GregorianCalendar, so its time is midnight in the default time zone.
 */
public class ChristianityFestival {
    
    /**
     * <p>Function: getDateOfEaster_Catholic</p>
     * <p>Description: get this year easter date through given year and fault value</p>
     * <p>@param int Year, the year of this time</p>
     * <p>@param int FaultValue, the fault value will be added to this easter date such as 1 will add a day to the easter</p>
     * <p>@return Date, return the date of this year easter.</p>
     */
    public Date getDateOfEaster_Catholic(int Year, int FaultValue)
    {
        int j,k,m,n,d;
        int Month = 0;

        // Works in March day numbers: d counts from March 1, so 32 means April 1. Calendar months
        // are zero-based, hence Month 2 for March.
        j = Year % 19;
        k = (int)Math.floor(Year / 100);
        m = (int)Math.floor(k / 4);
        n = (int)((15 + (19*j + k -m - Math.floor((8*k + 13)/25))) % 30);
        d = (int)Math.floor(n / 28);
        // When d is 0, n is unchanged. When d is 1, n=29 always drops to 28, and n=28 drops to 27
        // only when j > 10.
        n = (int)(n + (d*Math.floor(29 / (n + 1)) * Math.floor((21 - j) / 11) - 1)*d);
        // Example for 2024: j=10, k=20, m=5, n=4, then d = 28 + 4 - 1 = 31, i.e. March 31.
        d = (int)(28 + n - ((Year + Math.floor(Year / 4) + 2 + n + m - k ) % 7));
        // The offset is added before the month is chosen. Values past May 31 (d > 92) are read as
        // June days; e.g. April 25 (d=56) plus 60 gives d=116, June 24.
        d = d + FaultValue;
        if (d <= 31)
        {
            Month = 2;
        }
        if (d > 31 && d <= 31+30)
        {
            d = d - 31;
            Month = 3;
        }
        if (d>31+30 && d<=31+30+31)
        {
            d = d - 31 - 30;
            Month = 4;
        }
        if (d>31+30+31)
        {
            d = d - 31-30-31;
            Month = 5;
        }

        // A non-positive d stays in March, and the lenient calendar rolls it back into February.
        GregorianCalendar theDay = new GregorianCalendar(Year,Month,d);
        return theDay.getTime();
    }
    
    /**
     *<p>Function: getDateOfEaster_EasternOrthodox</p>
     * <p>Description: get this year easter date through given year and fault value
     * <p>@param int Year, the year of this time</p>
     * <p>@param int FaultValue, the fault value will be added to this easter date such as 1 will add a day to the easter</p>
     * <p>@return Date, return the date of this year easter.</p>
     */
    public Date getDateOfEaster_EasternOrthodox(int Year, int FaultValue)
    {
        // Computes the Julian-calendar Easter first, then shifts it to the Gregorian calendar.
        int a = Year % 19;
        int b = Year / 4;
        int c = (a * 19 + 15) % 30;
        int d = (b + Year + c) % 7;
        // e is the 1-based Julian month: 3 for March, 4 for April.
        int e = (c - d + 40) / 44 + 3;


        // For April (e=4), 31 is subtracted so f becomes an April day.
        int f = c - d + 28 - 31 * (e / 4);
        // Adds the Julian-Gregorian gap: 13 days, or 14 for years after 2100.
        if (Year > 2100 && e >= 3)
        {
            f = f + 14;
        }
        else
        {
            f = f+13;
        }

        int g = 0;
        // March (e=3) has 31 days, April 30.
        int monthDays = (e == 3) ? 31 : 30;

        //get the real date
        if(f > monthDays)
        {
            g = f - monthDays;
            e = e + 1;
        }
        else
        {
            g = f;
        }

        // e is 1-based while Calendar months are zero-based. Example for 2024: c=25, d=0, e=4,
        // f=22+13=35, so g=5 and e=5, giving May 5.
        Calendar theDay = new GregorianCalendar(Year, e-1, g);
        // Here the offset is applied with Calendar.add, so it rolls across month ends.
        theDay.add(Calendar.DAY_OF_MONTH, FaultValue);
        return theDay.getTime();
    }
    
    /**
     * <p>Function: getDateOfFeastOfTheAscension </p>
     * <p>Description: According the christian calendar, 39 days after easter</p>
     * <p>@param year, the year of this time</p>
     */
    public Date getDateOfFeastOfTheAscension(int year, boolean isOrthodox)
    {
        return getDate(year, 39, isOrthodox);
    }
    
    /**
     * <p>Function: getDateOfCorpusChristi</p>
     * <p>Description: 60 days after easter</p>
     * <p>@param int Year, the year of this time</p>
     */
    public Date getDateOfCorpusChristi(int year, boolean isOrthodox)
    {
        return getDate(year,60, isOrthodox);
    }
    
    /**
     * <p>Function: getDateOfEasterMonday</p>
     * <p>Description: 1 days after easter</p>
     * <p>@param int Year, the year of this time</p>
     */
    public Date getDateOfEasterMonday(int year, boolean isOrthodox)
    {
        return getDate(year,1, isOrthodox);
    }

    /**
     * <p>Function: getDateOfPentecostMonday</p>
     * <p>Description: 50 days after easter</p>
     * <p>@param int Year, the year of this time</p>
     */
    public Date getDateOfPentecostMonday(int year, boolean isOrthodox)
    {
        return getDate(year,50, isOrthodox);
    }

    /**
     * <p>Function: getDateOfPentecost </p>
     * <p>Description: 49 days after easter</p>
     * <p>@param int Year, the year of this time</p>
     */
    public Date getDateOfPentecost(int year, boolean isOrthodox)
    {
        return getDate(year,49, isOrthodox);
    }

    /**
     * <p>Function: getDateOfHolySaturday</p>
     * <p>Description: according the christian calendar, one day before easter</p>
     * @param int Year, the year of this time
     * @return Date, return the date of this festival
     */
    public Date getDateOfHolySaturday(int year, boolean isOrthodox)
    {
        return getDate(year,-1, isOrthodox);
    }

    /**
     * <p>Function: getDateOfGoodFriday </p>
     * <p>Description: according the christian calendar, two days before easter</p>
     * @param int Year, the year of this time
     * @return Date, return the date of this festival
     */
    public Date getDateOfGoodFriday(int year, boolean isOrthodox)
    {
        return getDate(year,-2, isOrthodox);
    }
    
    /**
     * faultValue is a day offset from Easter Sunday: -2 gives Good Friday, 1 Easter Monday, 49
     * Pentecost.
     */
    private Date getDate(int year, int faultValue, boolean isOrthodox) {
        Date easter;
        if (!isOrthodox) {
             easter = getDateOfEaster_Catholic(year, faultValue);

        } else {
             easter = getDateOfEaster_EasternOrthodox(year, faultValue);
        }
        return easter;
    }
}
