package com.drarevan.weatherapp.fest.coun;

import com.drarevan.weatherapp.R;
import com.drarevan.weatherapp.fest.LunarCountryFestival;

/**
 * Thailand: the thailand_* arrays, with no movable festivals besides the lunar ones of
 * thailand_lunar_festivals.
 */
public class ThailandFestival extends LunarCountryFestival {

    public ThailandFestival() {
        super(R.array.thailand_lunar_festivals);
    }
}
