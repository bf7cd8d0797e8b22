/*
 * Finds the Gregorian dates in a given year of Islamic holidays that fall on a fixed Hijri month
 * and day, such as month 12 day 10 or month 10 day 1. getDate first finds the Hijri year that
 * contains January 1 of the Gregorian year, converts the same month and day in five nearby Hijri
 * years to Gregorian dates through a Julian day number, and keeps the ones inside that year.
 * Because a Hijri year is about 354 days, the list can hold zero, one or two dates. Only one
 * instance exists, and it is created on first use.
 */
package com.drarevan.weatherapp.fest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class IslamFestival {
    public final String ISLAM_TAG = "Islam Festival";
    /**
     * The field is volatile so that the double-checked locking in getInstance hands other threads
     * a fully constructed instance. The class holds no other state apart from the constant tag.
     */
    private static volatile IslamFestival mInstance = null;
    
    private IslamFestival() {}

    public static IslamFestival getInstance() {
        if (null == mInstance) {
            synchronized(IslamFestival.class) {
                if (null == mInstance) {
                    mInstance = new IslamFestival();
                }
            }
        }
        return mInstance;
    }
    
    public ArrayList<Date> getDateOfEid_al_Adha(int year) {
        return getDate(year, 12, 10);
    }
    
    public ArrayList<Date> getDateOfEid_ul_Fitr(int year) {
        return getDate(year, 10, 1);
    }
    
    public ArrayList<Date> getDateOfMawlid(int year) {
        return getDate(year, 3, 12);
    }
    
    public ArrayList<Date> getDateOfNewYear(int year) {
        return getDate(year, 1, 1);
    }
    
    /**
     * get the Islamic year in which January 1st of the given Gregorian year falls
     */
    
    private int getYearOfIslamicCalendar(int years) { 
        // Only January 1 of the given year is converted; month and day are fixed.
        int intGregorianYear = years;
        int intGregorianMonth = 1;
        int intGregorianDay = 1;
        
        int intIslamicJDate = 0;
        
        // Julian day number of the given date
        if (intGregorianYear <= 1582)
                intIslamicJDate = (int) (intGregorianDay + 367 * intGregorianYear - Math.floor(7 * (intGregorianYear + 5001 + Math.floor((intGregorianMonth - 9) / 7)) / 4.0) + Math.floor(275 * intGregorianMonth / 9) + 1729777);
        else
                intIslamicJDate = (int) (Math.floor(1461 * (intGregorianYear + 4800 + Math.floor((intGregorianMonth - 14) / 12)) / 4.0) + Math.floor(367 * (intGregorianMonth - 2 - 12 * Math.floor((intGregorianMonth - 14) / 12)) / 12.0) - Math.floor(3 * Math.floor((intGregorianYear + 4900 + Math.floor((intGregorianMonth - 14) / 12)) / 100.0) / 4.0) + intGregorianDay - 32075);
        
        // The Julian day number is shifted and split into whole cycles (intIslamicN) and a
        // remainder, from which the year within the cycle (intIslamicJ) is taken; the result
        // counts 30 years per cycle plus that year.
        intIslamicJDate = intIslamicJDate - 1948440 + 10632;
        int intIslamicN = (int) Math.floor((intIslamicJDate - 1) / 10631);
        intIslamicJDate = intIslamicJDate - (10631 * intIslamicN) + 354;
        int intIslamicJ = (int) ((Math.floor((10985 - intIslamicJDate) / 5316) * Math.floor(50 * intIslamicJDate / 17719)) + (Math.floor(intIslamicJDate / 5670) * Math.floor(43 * intIslamicJDate / 15238)));
        return 30 * intIslamicN + intIslamicJ - 30;
    }
    
    /**
     * convert an Islamic date to the date of the Western calendar
     */
    
    private Date ConvertIslamicToGregorian(int year, int month, int day) { 
        int intIslamicYear;
        int intIslamicMonth;
        int intIslamicDay;
        
        // Builds a Julian day number from the Hijri date using integer arithmetic, so each
        // division truncates.
        int intIslamicJDate = day + ((year * 11 + 3) / 30) + (354 * year) + (30 * month) - ((month - 1) / 2) + 1948440 - 385;
        int intIslamicL, intIslamicN, intIslamicJ, intIslamicD;
        
        // Check whether it is Gregorian date or not
        if (intIslamicJDate > 2299160)
        {
                // Convert the Julian day number to a Gregorian date
                intIslamicL = intIslamicJDate + 68569;
                // This branch turns the Julian day number into a Gregorian year, month and day,
                // with the month one-based.
                intIslamicN = (4 * intIslamicL) / 146097;
                intIslamicL = intIslamicL - ((146097 * intIslamicN + 3) / 4);
                intIslamicJ = (4000 * (intIslamicL + 1)) / 1461001;
                intIslamicL = intIslamicL - ((1461 * intIslamicJ) / 4) + 31;
                intIslamicMonth = (80 * intIslamicL) / 2447;
                intIslamicDay = intIslamicL - (2447 * intIslamicMonth / 80);
                intIslamicL = intIslamicMonth / 11;
                intIslamicMonth = intIslamicMonth + 2 - (12 * intIslamicL);
                intIslamicYear = 100 * (intIslamicN - 49) + intIslamicJ + intIslamicL;
        }
        else
        {
                // Convert the Julian day number to a Julian calendar date
                intIslamicJDate = intIslamicJDate + 1402;
                // This branch turns the Julian day number into a Julian calendar year, month and
                // day instead.
                intIslamicL = intIslamicJDate - 1;
                intIslamicN = intIslamicL / 1461;
                intIslamicL = intIslamicJDate - (1461 * intIslamicN);
                intIslamicJ = ((intIslamicL - 1) / 365) - (intIslamicL / 1461);
                intIslamicL = intIslamicL - (365 * intIslamicJ) + 30;
                intIslamicD = 80 * intIslamicL / 2447;
                intIslamicDay = intIslamicL - (2447 * intIslamicD / 80);
                intIslamicL = intIslamicD / 11;
                intIslamicMonth = intIslamicD + 2 - (12 * intIslamicL);
                intIslamicYear = 4 * intIslamicN + intIslamicJ + intIslamicL - 4716;
        }
        // The month is one-based here while GregorianCalendar counts from 0, hence the minus one.
        GregorianCalendar theDay = new GregorianCalendar(intIslamicYear, intIslamicMonth - 1,intIslamicDay);
        return theDay.getTime();
    }
    
    public ArrayList<Date> getDate(int year, int month, int day) {
        ArrayList<Date> islamDate = new ArrayList<Date>(); 
        int y;
        y = getYearOfIslamicCalendar(year);
        Date dateGre;
        Calendar cale = new GregorianCalendar();
        // Hijri years y-2 to y+2 are tried because the holiday may fall in the Hijri year before
        // or after the one holding January 1. A holiday on January 5 can come again about 354 days
        // later, near December 25.
        for(int i = -2; i < 3; i++)
        {
            dateGre = ConvertIslamicToGregorian(y + i, month, day);
            cale.setTime(dateGre);
            // Dates outside the requested year are dropped. The rest stay in ascending order
            // because the Hijri years increase.
            if(cale.get(Calendar.YEAR) == year)
                islamDate.add(cale.getTime());
        }
        return islamDate;
    }
}
