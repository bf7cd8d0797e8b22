/*
 * Static helpers that read the device's default locale and time zone to choose regional defaults:
 * whether to offer a lunar calendar, whether to use Fahrenheit, whether to show traditional
 * Chinese text, a guessed country code and a short language code. The locale checks use
 * Locale.getDefault().toString(), so they compare strings such as zh_TW or en_US. The region
 * checks compare time zone IDs such as Asia/Shanghai. Other helpers test whether a fixed settings
 * activity in another package is installed, and build broadcast PendingIntents keyed by widget or
 * by city. No method keeps state between calls; the public fields are constants plus one mutable
 * flag.
 */
package com.drarevan.weatherapp.util;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import java.util.Locale;
import java.util.TimeZone;

public class SysInfoProvider {
    /**
     * Public mutable flag shared across the process; it starts true and holds whatever a caller
     * last assigned.
     */
    public static boolean SCREEN_ON = true;

    /**
     * Names the network-based location provider, for callers that request locations through
     * LocationManager.
     */
    public static final String LOCATION_PROVIDER = LocationManager.NETWORK_PROVIDER;

    /**
     * Packed ARGB colour int; the leading 0xFF byte is the alpha, so the colour is fully opaque.
     */
    public static final int HIGH_LIGHT_COLOR = 0xFF30B9E7;

    /**
     * Evaluates to 15000.
     */
    public static final int TIME_OUT = 15 * 1000;

    /**
     * Decides by language prefix. A zh locale needs only a listed country code. An en locale needs
     * both a listed country code and a listed time zone. Any other language gets false. The two en
     * checks are independent, so en_US with country SG and zone Asia/Shanghai returns true. A null
     * countryCode matches no list, because equalsIgnoreCase(null) returns false.
     */
    public static boolean inSupportLunarCalendar(String countryCode) {
        // Starts true so that the en branch only has to clear it when one of its checks fails.
        boolean supportLunarCalendar = true;
        String language = Locale.getDefault().toString();
        if (language.startsWith("zh")) {
            if ("MO".equalsIgnoreCase(countryCode)
                    || "HK".equalsIgnoreCase(countryCode)
                    || "TW".equalsIgnoreCase(countryCode)
                    || "CN".equalsIgnoreCase(countryCode)
                    || "MY".equalsIgnoreCase(countryCode)
                    || "SG".equalsIgnoreCase(countryCode)) {
                supportLunarCalendar = true;
            } else {
                supportLunarCalendar = false;
            }
        } else if (language.startsWith("en")) {

            String timezoneid = TimeZone.getDefault().getID();
            boolean cn = false;
            boolean ct = false;
            if ("MO".equalsIgnoreCase(countryCode)
                    || "HK".equalsIgnoreCase(countryCode)
                    || "TW".equalsIgnoreCase(countryCode)
                    || "CN".equalsIgnoreCase(countryCode)
                    || "MY".equalsIgnoreCase(countryCode)
                    || "SG".equalsIgnoreCase(countryCode)) {
                cn = true;
            }
            if ("Asia/Taipei".equalsIgnoreCase(timezoneid)
                    || "Asia/Hong_Kong".equalsIgnoreCase(timezoneid)
                    || "Asia/Macau".equalsIgnoreCase(timezoneid)
                    || "Asia/Macao".equalsIgnoreCase(timezoneid)
                    || "Asia/Chongqing".equalsIgnoreCase(timezoneid)
                    || "Asia/Chungking".equalsIgnoreCase(timezoneid)
                    || "Asia/Harbin".equalsIgnoreCase(timezoneid)
                    || "Asia/Kashgar".equalsIgnoreCase(timezoneid)
                    || "Asia/Shanghai".equalsIgnoreCase(timezoneid)
                    || "Asia/Urumqi".equalsIgnoreCase(timezoneid)
                    || "Asia/Singapore".equalsIgnoreCase(timezoneid)
                    || "Asia/Kuala_Lumpur".equalsIgnoreCase(timezoneid)
                    || "Asia/Kuching".equalsIgnoreCase(timezoneid)) {
                ct = true;
            }
            // If either list misses, the result is false; for example, country CN with zone
            // Europe/London fails the zone check.
            if (!cn || !ct) {
                supportLunarCalendar = false;
            }
        } else {
            supportLunarCalendar = false;
        }
        return supportLunarCalendar;
    }

    /**
     * The comparison ignores case, so both us and US give true; null or any other code gives
     * false.
     */
    public static boolean useFahrenheitDefault(String countryCode) {
        if ("CA".equalsIgnoreCase(countryCode)
                || "US".equalsIgnoreCase(countryCode)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * getActivityInfo throws NameNotFoundException when the component is absent, so reaching the
     * assignment means the activity exists. GET_META_DATA only asks for the activity's meta-data,
     * which is then discarded.
     */
    public static boolean checkWeatherInstalled(Context context) {
        ComponentName componentName = new ComponentName(
                "com.drarevan.weatherwidget",
                "com.drarevan.weatherwidget.WeatherSettingsActivity");
        boolean installed = false;
        try {
            context.getPackageManager().getActivityInfo(componentName,
                    PackageManager.GET_META_DATA);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        return installed;
    }

    /**
     * Matches zh_HK or zh_TW exactly and case-sensitively. Otherwise an en locale counts as
     * traditional only in the Taipei, Hong Kong or Macau zones. For example, en_US in
     * Asia/Hong_Kong gives true, but zh_CN in the same zone gives false. language must not be
     * null, since startsWith is called on it.
     */
    public static boolean isDispalyTraditionalLang(String language) {
        boolean traditional = false;
        if ("zh_HK".equals(language) || "zh_TW".equals(language)) {
            traditional = true;
        } else if (language.startsWith("en")) {
            String timezoneid = TimeZone.getDefault().getID();
            if ("Asia/Taipei".equals(timezoneid)
                    || "Asia/Hong_Kong".equals(timezoneid)
                    || "Asia/Macau".equals(timezoneid)
                    || "Asia/Macao".equals(timezoneid)) {
                traditional = true;
            }
        }
        return traditional;
    }

    /**
     * Applies the check to the current default locale string.
     */
    public static boolean isDispalyTraditionalLang() {
        String language = Locale.getDefault().toString();
        return isDispalyTraditionalLang(language);
    }

    /**
     * Case-insensitive exact match on three locale strings, so zh_SG or a bare zh gives false.
     */
    public static boolean isChineseLang(String language) {
        if ("zh_HK".equalsIgnoreCase(language)
                || "zh_TW".equalsIgnoreCase(language)
                || "zh_CN".equalsIgnoreCase(language)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isChineseLang() {
        String language = Locale.getDefault().toString();
        return isChineseLang(language);
    }

    /**
     * Uses widgetId as both the extra value and the request code, so each widget gets its own
     * PendingIntent per action. FLAG_UPDATE_CURRENT keeps an existing PendingIntent and replaces
     * its extras with the new intent's.
     */
    public static PendingIntent getBroadcastIntent(Context context,
                                                   String action,
                                                   String extraName,
                                                   int widgetId) {
        Intent intent = new Intent(action);
        intent.putExtra(extraName, widgetId);
        return PendingIntent.getBroadcast(
                context,
                widgetId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * String.valueOf turns a null cityId into the text null, so a null id still gets a stable
     * request code.
     */
    public static PendingIntent getBroadcastIntent(Context context,
            String action,
            String extraName,
            String cityId) {
		Intent intent = new Intent(action);
		intent.putExtra(extraName, cityId);
		// The request code comes from cityId, so each city keeps its own PendingIntent for an action,
		// as widgetId does above; FLAG_UPDATE_CURRENT replaces only that one's extra.
		return PendingIntent.getBroadcast(
				context,
				String.valueOf(cityId).hashCode(),
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
    public static String removeSuffixSpace(String origString) {
        // trim() strips whitespace at both ends, not only at the end; a null argument throws
        // NullPointerException.
        return origString.trim();
    }

    /**
     * Guesses a country code from the default time zone ID alone, ignoring case; an unlisted zone
     * returns the empty string. Every code it can return is one the lunar calendar check accepts,
     * for example Asia/Kuching gives MY.
     */
    public static String getLocalCountryCode() {
        String timezoneid = TimeZone.getDefault().getID();
        String country = "";
        if ("Asia/Taipei".equalsIgnoreCase(timezoneid)) {
            country = "TW";
        } else if ("Asia/Hong_Kong".equalsIgnoreCase(timezoneid)) {
            country = "HK";
        } else if ("Asia/Macau".equalsIgnoreCase(timezoneid)
                || "Asia/Macao".equalsIgnoreCase(timezoneid)) {
            country = "MO";
        } else if ("Asia/Chongqing".equalsIgnoreCase(timezoneid)
                || "Asia/Chungking".equalsIgnoreCase(timezoneid)
                || "Asia/Harbin".equalsIgnoreCase(timezoneid)
                || "Asia/Kashgar".equalsIgnoreCase(timezoneid)
                || "Asia/Shanghai".equalsIgnoreCase(timezoneid)
                || "Asia/Urumqi".equalsIgnoreCase(timezoneid)) {
            country = "CN";
        } else if ("Asia/Singapore".equalsIgnoreCase(timezoneid)) {
            country = "SG";
        } else if ("Asia/Kuala_Lumpur".equalsIgnoreCase(timezoneid)
                || "Asia/Kuching".equalsIgnoreCase(timezoneid)) {
            country = "MY";
        }
        return country;
    }

    /**
     * Maps the exact default-locale string to a short language code and falls back to "en" for
     * anything unlisted. zh_HK and zh_TW both give "zh-tw". sv_FI gives "fi", fr_CA gives "fr",
     * and nb_NO gives "no".
     */
    public static String getSysLanguageString() {

        // Locale.toString() joins language and country with an underscore, so a locale with no
        // country, such as de, matches nothing and falls back to en.
        String language =Locale.getDefault().toString();

        if ("es_ES".equals(language)) {
            return "es";
        }
        if ("fr_FR".equals(language)) {
            return "fr";
        }
        if ("da_DK".equals(language)) {
            return "da";
        }
        if ("pt_PT".equals(language)) {
            return "pt";
        }
        if ("nl_NL".equals(language)) {
            return "nl";
        }
        if ("nb_NO".equals(language)) {
            return "no";
        }
        if ("it_IT".equals(language)) {
            return "it";
        }
        if ("de_DE".equals(language)) {
            return "de";
        }

        if ("sv_SE".equals(language)) {
            return "sv";
        }
        if ("sv_FI".equals(language)) {
            return "fi";
        }
        if ("zh_HK".equals(language)) {
            return "zh-tw";
        }

        if ("zh_CN".equals(language)) {
            return "zh-cn";
        }
        if ("zh_TW".equals(language)) {
            return "zh-tw";
        }

        if ("es_AR".equals(language)) {
            return "es";
        }
        if ("ro_RO".equals(language)) {
            return "ro";
        }
        if ("cs_CZ".equals(language)) {
            return "cs";
        }
        if ("hu_HU".equals(language)) {
            return "hu";
        }
        if ("pl_PL".equals(language)) {
            return "pl";
        }
        // Portuguese splits by country here: pt_BR gives pt-br while pt_PT gives pt.
        if ("pt_BR".equals(language)) {
            return "pt-br";
        }
        if ("ru_RU".equals(language)) {
            return "ru";
        }
        if ("ar_AE".equals(language)) {
            return "ar";
        }
        if ("el_GR".equals(language)) {
            return "el";
        }
        if ("ja_JP".equals(language)) {
            return "ja";
        }
        if ("ko_KR".equals(language)) {
            return "ko";
        }
        if ("tr_TR".equals(language)) {
            return "tr";
        }
        if ("fr_CA".equals(language)) {
            return "fr";
        }
        if ("uk_UA".equals(language)) {
            return "uk";
        }

        return "en";
    }
}
