package com.drarevan.weatherapp.fest.coun;

import com.drarevan.weatherapp.R;
import com.drarevan.weatherapp.fest.ChristianityFestival;
import com.drarevan.weatherapp.fest.LunarCountryFestival;

/**
 * Hong Kong: the hongkong_* arrays, the Easter days in the order of hongkong_variable_festivals,
 * and the lunar festivals of hongkong_lunar_festivals.
 */
public class HongKongFestival extends LunarCountryFestival {

    public HongKongFestival() {
        super(R.array.hongkong_lunar_festivals);
    }

    @Override
    protected void addVariableFestivals(int year) {
        ChristianityFestival christianity = new ChristianityFestival();
        addFestivalToMap(christianity.getDateOfGoodFriday(year, false), 0);
        addFestivalToMap(christianity.getDateOfHolySaturday(year, false), 1);
        addFestivalToMap(christianity.getDateOfEasterMonday(year, false), 2);
    }
}
