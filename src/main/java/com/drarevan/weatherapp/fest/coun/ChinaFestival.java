package com.drarevan.weatherapp.fest.coun;

import com.drarevan.weatherapp.R;
import com.drarevan.weatherapp.fest.LunarCountryFestival;

/**
 * China (mainland): the china_* arrays, with no movable festivals besides the lunar ones of
 * china_lunar_festivals.
 */
public class ChinaFestival extends LunarCountryFestival {

    public ChinaFestival() {
        super(R.array.china_lunar_festivals);
    }
}
