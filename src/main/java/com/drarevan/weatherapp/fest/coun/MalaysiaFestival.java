package com.drarevan.weatherapp.fest.coun;

import com.drarevan.weatherapp.R;
import com.drarevan.weatherapp.fest.CountryFestival;
import com.drarevan.weatherapp.fest.IslamFestival;
import com.drarevan.weatherapp.util.LunarCalendar;

import java.util.Date;

/**
 * Malaysia: the malaysia_* arrays, the four Islamic days in the order of
 * malaysia_variable_festivals, and the Chinese lunar festivals as exception festivals.
 */
public class MalaysiaFestival extends CountryFestival {

    /**
     * Names the lunar festival of the date; malaysia_lunar_festivals is indexed by
     * LunarCalendar.getFestivalIndex, whose 0 (no festival) is the empty first entry.
     */
    @Override
    protected String getExceptionFestival(Date date) {
        int index = LunarCalendar.getInstance().getFestivalIndex(date);
        return mContext.getResources().getStringArray(R.array.malaysia_lunar_festivals)[index];
    }

    @Override
    protected void addVariableFestivals(int year) {
        IslamFestival islam = IslamFestival.getInstance();
        addFestivalsToMap(islam.getDateOfNewYear(year), 0);
        addFestivalsToMap(islam.getDateOfMawlid(year), 1);
        addFestivalsToMap(islam.getDateOfEid_ul_Fitr(year), 2);
        addFestivalsToMap(islam.getDateOfEid_al_Adha(year), 3);
    }
}
