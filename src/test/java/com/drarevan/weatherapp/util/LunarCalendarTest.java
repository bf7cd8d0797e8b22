/*
 * Checks LunarCalendar against known days, with zh-rCN resources so the text is Simplified
 * Chinese. getDate takes a 0-based month, while the index helper takes a 1-based month and builds
 * the Date. Festival indexes must appear only on the exact day, with 0 meaning none.
 */
package com.drarevan.weatherapp.util;

import static org.junit.Assert.assertEquals;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Lunar dates, solar terms and festival indexes of known days (simplified Chinese text). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class LunarCalendarTest {

    /**
     * One shared instance: setDate changes the state that getLunarMonth and getLunarDay read back.
     */
    private final LunarCalendar lunar = LunarCalendar.getInstance();

    private int index(int year, int month, int day) {
        return lunar.getFestivalIndex(new GregorianCalendar(year, month - 1, day).getTime());
    }

    @Test
    public void lunarDateOfKnownDays() {
        // getDate's month is 0-based: (2024, 1, 10) is the day that index(2024, 2, 10) reports as
        // Chinese New Year.
        assertEquals("农历 正月初一", lunar.getDate(2024, 1, 10));
        assertEquals("农历 八月十五", lunar.getDate(2024, 8, 17));
        // A solar term on that day is appended in parentheses after the lunar date.
        assertEquals("农历 二月廿六 (清明)", lunar.getDate(2024, 3, 4));
        assertEquals("农历 冬月廿一 (冬至)", lunar.getDate(2024, 11, 21));
        // For a leap month the expected text has no prefix, unlike the lines above.
        assertEquals("闰六月初一", lunar.getDate(2025, 6, 25));
        // a day still inside the base lunar month of the walk (11/25)
        lunar.setDate(new GregorianCalendar(2000, 0, 1).getTime());
        assertEquals(11, lunar.getLunarMonth());
        assertEquals(25, lunar.getLunarDay());
    }

    @Test
    public void festivalIndexOfKnownDays() {
        // Three years in a row, each on a different Gregorian day, all with the same index.
        assertEquals(LunarCalendar.INDEX_OF_CHINESE_NEW_YEAR, index(2024, 2, 10));
        assertEquals(LunarCalendar.INDEX_OF_CHINESE_NEW_YEAR, index(2025, 1, 29));
        assertEquals(LunarCalendar.INDEX_OF_CHINESE_NEW_YEAR, index(2026, 2, 17));
        assertEquals(LunarCalendar.INDEX_OF_MID_AUTUMN, index(2024, 9, 17));
        assertEquals(LunarCalendar.INDEX_OF_QINGMING, index(2024, 4, 4));
        assertEquals(LunarCalendar.INDEX_OF_WINTER_SOLSTICE, index(2024, 12, 21));
    }

    @Test
    public void festivalIndexOnlyOnTheRealDay() {
        // New Year's Eve is the last day of the year: 12/30 in 2024, 12/29 in 2025
        assertEquals(0, index(2024, 2, 8));
        assertEquals(LunarCalendar.INDEX_OF_CHINESE_NEW_YEAR_EVE, index(2024, 2, 9));
        assertEquals(LunarCalendar.INDEX_OF_CHINESE_NEW_YEAR_EVE, index(2025, 1, 28));
        // A different year gives the same index on the same Gregorian day.
        assertEquals(LunarCalendar.INDEX_OF_QINGMING, index(2021, 4, 4));
    }
}
