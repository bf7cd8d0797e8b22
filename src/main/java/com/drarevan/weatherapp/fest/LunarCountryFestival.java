package com.drarevan.weatherapp.fest;

import com.drarevan.weatherapp.util.LunarCalendar;

import java.util.Date;

/**
 * A country that keeps festivals of the Chinese lunar calendar. Its exception festivals are named
 * by its own lunar festival array, indexed by LunarCalendar.getFestivalIndex: index 0 (no
 * festival) and the festivals the country does not keep are empty entries. A country without
 * movable festivals of its own needs no addVariableFestivals.
 */
public abstract class LunarCountryFestival extends CountryFestival {

    private final int mLunarFestivalId;

    protected LunarCountryFestival(int lunarFestivalId) {
        mLunarFestivalId = lunarFestivalId;
    }

    @Override
    protected String getExceptionFestival(Date date) {
        int index = LunarCalendar.getInstance().getFestivalIndex(date);
        return mContext.getResources().getStringArray(mLunarFestivalId)[index];
    }

    @Override
    protected void addVariableFestivals(int year) {
    }
}
