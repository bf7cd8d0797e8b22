/*
 * Date helpers that the country festival classes inherit to find a weekday within a month: the nth
 * weekday, the last weekday, or a weekday near a given date. Months are zero-based and weekdays
 * are Calendar constants. Both the last-weekday and after-date helpers go through
 * getDayOfWeekForShiftWeek, which adjusts WEEK_OF_MONTH and DAY_OF_WEEK on a calendar.
 */
package com.drarevan.weatherapp.fest;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

//abstract class, those calendar has the festival information extend it.
public abstract class MethodOfGetDay {

    /**
     * With ordinalNumber 4, Calendar.NOVEMBER and Calendar.THURSDAY this gives the fourth Thursday
     * of November; a negative ordinal counts back from the end of the month.
     */
    protected Date getOrdinalDayInMonth(int year, int month, int dayOfWeek, int ordinalNumber) {
        Calendar cale = new GregorianCalendar(year, month, 1);
        cale.set(Calendar.DAY_OF_WEEK_IN_MONTH, ordinalNumber);
        cale.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        return cale.getTime();
    }
    
    protected Date getDayOfWeekAfterDate(int year, int monthValue, int day, int dayOfWeek) {
        Calendar cale = new GregorianCalendar(year, monthValue, day);
        int weekofMonth = cale.get(Calendar.WEEK_OF_MONTH) + 1;
        return getDayOfWeekForShiftWeek(year, monthValue, day, dayOfWeek, weekofMonth);
    }

    protected Date getLastDayOfWeeKInMonth(int year, int monthValue, int dayOfWeek) {
        // Going to day 1 of the next month and back one day gives the last day of the month;
        // December rolls over into January of the next year.
        Calendar cale = new GregorianCalendar(year, monthValue + 1, 1);
        cale.add(Calendar.DAY_OF_MONTH, -1);
        return getLastDayOfWeeKInDate(cale.get(Calendar.YEAR), cale.get(Calendar.MONTH), cale.get(Calendar.DAY_OF_MONTH), dayOfWeek);
    }
    
    protected Date getLastDayOfWeeKInDate(int year, int month, int dayOfMonth, int dayOfWeek) {
        Calendar cale = new GregorianCalendar(year, month, dayOfMonth);
        int weekofMonth = cale.get(Calendar.WEEK_OF_MONTH);
        return getDayOfWeekForShiftWeek(cale.get(Calendar.YEAR), cale.get(Calendar.MONTH), cale.get(Calendar.DAY_OF_MONTH), dayOfWeek, weekofMonth);
    }
    
    private Date getDayOfWeekForShiftWeek(int year, int monthValue, int day, int dayOfWeek, int weekofMonth) {
        Calendar cale = new GregorianCalendar(year, monthValue, day);
        int temp = weekofMonth;
        // The week number is lowered by one when the date is a Sunday or its weekday number is
        // below the target's, and it is clamped at 0. The calendar is only moved when the weekday
        // differs from the target.
        if(cale.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || cale.get(Calendar.DAY_OF_WEEK) < dayOfWeek) {
            temp--;
        }
        if(temp < 0)
            temp = 0;
        if(cale.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
            cale.set(Calendar.WEEK_OF_MONTH, temp);
            cale.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        }
       return cale.getTime();
    }

}
