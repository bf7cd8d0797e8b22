package com.drarevan.weatherapp.fest.coun;

import com.drarevan.weatherapp.R;
import com.drarevan.weatherapp.fest.LunarCountryFestival;

/**
 * South Korea: the korea_* arrays, with no movable festivals besides the lunar ones of
 * korea_lunar_festivals.
 */
public class KoreaFestival extends LunarCountryFestival {

    public KoreaFestival() {
        super(R.array.korea_lunar_festivals);
    }
}
