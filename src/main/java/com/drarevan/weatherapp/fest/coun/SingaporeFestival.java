package com.drarevan.weatherapp.fest.coun;

import com.drarevan.weatherapp.R;
import com.drarevan.weatherapp.fest.ChristianityFestival;
import com.drarevan.weatherapp.fest.IslamFestival;
import com.drarevan.weatherapp.fest.LunarCountryFestival;

/**
 * Singapore: the singapore_* arrays, Good Friday and the two Hari Raya in the order of
 * singapore_variable_festivals, and the lunar festivals of singapore_lunar_festivals.
 */
public class SingaporeFestival extends LunarCountryFestival {

    public SingaporeFestival() {
        super(R.array.singapore_lunar_festivals);
    }

    @Override
    protected void addVariableFestivals(int year) {
        IslamFestival islam = IslamFestival.getInstance();
        addFestivalToMap(new ChristianityFestival().getDateOfGoodFriday(year, false), 0);
        addFestivalsToMap(islam.getDateOfEid_ul_Fitr(year), 1);
        addFestivalsToMap(islam.getDateOfEid_al_Adha(year), 2);
    }
}
