package com.drarevan.weatherapp.fest.coun;

import com.drarevan.weatherapp.R;
import com.drarevan.weatherapp.fest.ChristianityFestival;
import com.drarevan.weatherapp.fest.LunarCountryFestival;

/**
 * Macau: the macau_* arrays, the Easter days in the order of macau_variable_festivals, and the
 * lunar festivals of macau_lunar_festivals.
 */
public class MacauFestival extends LunarCountryFestival {

    public MacauFestival() {
        super(R.array.macau_lunar_festivals);
    }

    @Override
    protected void addVariableFestivals(int year) {
        ChristianityFestival christianity = new ChristianityFestival();
        addFestivalToMap(christianity.getDateOfGoodFriday(year, false), 0);
        addFestivalToMap(christianity.getDateOfHolySaturday(year, false), 1);
    }
}
