/*
 * Checks what the festival engine and the Christian calendar return for known days. A US city gets
 * fixed-date and Easter-based holidays with the lunar flag off. A Malaysian city gets a Chinese
 * and an Islamic holiday with the flag on. Orthodox Easter is checked against known Gregorian
 * dates.
 */
package com.drarevan.weatherapp.fest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The festival line of a city page, called as WeatherCurrentView calls the engine. */
@RunWith(RobolectricTestRunner.class)
public class FestivalEngineTest {

    /**
     * Callers give the month as 1 to 12 and the engine gets month - 1, so festival(engine, "US",
     * 2024, 12, 25) reaches it as month 11, the 0-based form Calendar uses.
     */
    private static String festival(FestivalEngine engine, String country, int year, int month, int day) {
        return engine.getCountryFestival(country, "", year, month - 1, day).getFestivalName();
    }

    @Test
    public void usCityShowsFixedAndEasterFestivalsWithoutLunarLine() {
        FestivalEngine engine = new FestivalEngine(RuntimeEnvironment.getApplication());
        assertEquals("Christmas Day", festival(engine, "US", 2024, 12, 25));
        assertEquals("Good Friday", festival(engine, "US", 2024, 3, 29));
        // The flag is read after both US lookups, and those lookups must have left it false.
        assertFalse(engine.isUseLunar);
    }

    @Test
    public void orthodoxEasterFromAJulianEasterInMarchOrApril() {
        ChristianityFestival christianity = new ChristianityFestival();
        // The expected values are Gregorian dates: one year whose Orthodox Easter falls in April
        // and one where it falls in May.
        assertEquals(new GregorianCalendar(2010, Calendar.APRIL, 4).getTime(), christianity.getDateOfEaster_EasternOrthodox(2010, 0));
        assertEquals(new GregorianCalendar(2024, Calendar.MAY, 5).getTime(), christianity.getDateOfEaster_EasternOrthodox(2024, 0));
    }

    @Test
    public void malaysianCityShowsLunarAndIslamicFestivals() {
        FestivalEngine engine = new FestivalEngine(RuntimeEnvironment.getApplication());
        assertEquals("Chinese New Year", festival(engine, "MY", 2024, 2, 10));
        // The same engine leaves the flag on after a Malaysian lookup, then still finds the
        // Islamic holiday on a later day.
        assertTrue(engine.isUseLunar);
        assertEquals("Hari Raya Aidilfitri", festival(engine, "MY", 2024, 4, 10));
    }
}
