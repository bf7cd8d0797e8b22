package com.drarevan.weatherapp.fest.coun;

import com.drarevan.weatherapp.R;
import com.drarevan.weatherapp.fest.LunarCountryFestival;

/**
 * Taiwan: the taiwan_* arrays, with no movable festivals besides the lunar ones of
 * taiwan_lunar_festivals.
 */
public class TaiwanFestival extends LunarCountryFestival {

    public TaiwanFestival() {
        super(R.array.taiwan_lunar_festivals);
    }
}
