package com.drarevan.weatherapp.fest.coun;

import com.drarevan.weatherapp.R;
import com.drarevan.weatherapp.fest.IslamFestival;
import com.drarevan.weatherapp.fest.LunarCountryFestival;

/**
 * Malaysia: the malaysia_* arrays, the four Islamic days in the order of
 * malaysia_variable_festivals, and the Chinese lunar festivals as exception festivals.
 */
public class MalaysiaFestival extends LunarCountryFestival {

    public MalaysiaFestival() {
        super(R.array.malaysia_lunar_festivals);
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
