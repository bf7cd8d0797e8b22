package com.drarevan.weatherapp.fest.coun;

import com.drarevan.weatherapp.fest.ChristianityFestival;
import com.drarevan.weatherapp.fest.CountryFestival;

import java.util.Date;

/**
 * Festivals for a country without its own class: the default_* arrays, plus the movable feasts
 * counted from Western Easter, in the order of default_variable_festivals.
 */
public class DefaultFestival extends CountryFestival {

    @Override
    protected String getExceptionFestival(Date date) {
        return "";
    }

    @Override
    protected void addVariableFestivals(int year) {
        ChristianityFestival christianity = new ChristianityFestival();
        addFestivalToMap(christianity.getDateOfGoodFriday(year, false), 0);
        addFestivalToMap(christianity.getDateOfHolySaturday(year, false), 1);
        addFestivalToMap(christianity.getDateOfEaster_Catholic(year, 0), 2);
        addFestivalToMap(christianity.getDateOfEasterMonday(year, false), 3);
        addFestivalToMap(christianity.getDateOfFeastOfTheAscension(year, false), 4);
        addFestivalToMap(christianity.getDateOfPentecost(year, false), 5);
        addFestivalToMap(christianity.getDateOfPentecostMonday(year, false), 6);
        addFestivalToMap(christianity.getDateOfCorpusChristi(year, false), 7);
    }
}
