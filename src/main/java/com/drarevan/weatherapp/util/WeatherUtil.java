/*
 * Static helpers for a weather app. They read and reorder the recent-city list and forecast rows
 * through two content providers, and store user settings through WeatherPreferences under fixed
 * keys. They also check network and location availability, and map the default locale and time
 * zone to a language id, a site link and a country code. Other helpers turn localized weekday
 * names into English and load bitmaps. Swapping two cities in the list ends with a broadcast to
 * the widget provider, so widgets can pick up the new order. sortrecentcitylistDb leaves its
 * cursor open for the caller to close; every other query here closes its own cursor before
 * returning, and shared state lives in public static fields.
 */
package com.drarevan.weatherapp.util;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.drarevan.weatherapp.activity.WeatherAppWidgetProvider;
import com.drarevan.weatherapp.activity.WeatherPreferences;
import com.drarevan.weatherapp.provider.WeatherCityListRecentProvider;
import com.drarevan.weatherapp.provider.WeatherForecastProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class WeatherUtil {
	private static final String TAG = "WeatherUtil";

	public static HashMap<String, String> cityIdMap;

	public static boolean ANIMATION_DEBUG = false;
	/**
	 * When true, VMwareLog writes each message at error level. It starts true, so the debug lines
	 * in this class are emitted unless a caller turns it off.
	 */
	public static boolean VMWARE_DEBUG = true;
	/**
	 * When true, TabletLog shows each message as a toast. It starts false.
	 */
	public static boolean TABLET_DEBUG = false;

	public static boolean SCREEN_STATE = true;
	public static int ANIMATION_COUNT = 1;

	public static int CLOCK_PACKAGE_VERSION_CODE = 36;
	public static boolean FIRST_START = true;

	/**
	 * Cache of weekday names for getWeekDay. It stays null until the first lookup builds it, and
	 * it is then kept for the life of the process.
	 */
	public static HashMap<String, String> localWeekDay;

	/**
	 * Uses title as the log tag and Log.e as the level, so these messages show among errors.
	 * Nothing is written while VMWARE_DEBUG is false.
	 */
	public static void VMwareLog(String title, String strlog) {
		if (VMWARE_DEBUG) {
			Log.e(title, strlog);
		}
	}

	/**
	 * Shows "title:strlog" as a short toast, but only while TABLET_DEBUG is true.
	 */
	public static void TabletLog(Context context, String title, String strlog) {
		if (TABLET_DEBUG) {
			Toast.makeText(context, title + ":" + strlog, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Null and "" both give 0. Any other text Integer.parseInt rejects, such as " 7" or "7.5",
	 * throws NumberFormatException instead.
	 */
	public static int string2int(String ptr) {
		if (ptr == null || "".equals(ptr))
			return 0;
		return Integer.parseInt(ptr);
	}

	/**
	 * Null and "" give 0.0. Other text follows Double.parseDouble, so "1e3" gives 1000.0 and "abc"
	 * throws NumberFormatException.
	 */
	public static double string2double(String ptr) {
		if (ptr == null || "".equals(ptr))
			return 0;
		return Double.parseDouble(ptr);
	}

	/**
	 * 按num排序城市列表
	 * 
	 * @param context
	 * @param pId
	 * @param pPos
	 * @param cId
	 * @param cPos
	 * @return 返回城市列表
	 */
	public static Cursor sortrecentcitylistDb(Context context, String pId, int pPos, String cId, int cPos) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();

		// Swaps the num values of two rows: the row with cityid pId takes cPos, and the row with
		// cityid cId takes pPos. Example: p at num 0 and c at num 2 are passed as pPos 0 and cPos
		// 2, so p ends at 2 and c at 0.
		values.put("num", cPos);
		resolver.update(WeatherCityListRecentProvider.CONTENT_URI, values, "cityid=?",
				new String[] { pId });

		// The same ContentValues is reused. put replaces the earlier num, so this second update
		// carries only pPos.
		values.put("num", pPos);
		resolver.update(WeatherCityListRecentProvider.CONTENT_URI, values, "cityid=?",
				new String[] { cId });

		// Re-reads the whole list in ascending num order after both updates. The cursor is
		// returned open, and the caller owns it and must close it.
		Cursor cur = resolver.query(WeatherCityListRecentProvider.CONTENT_URI, null, null, null,
				"num");

		// Runs only after both updates and the query, so the widget provider receives
		// "FavoriteDBSort" once the new order is stored.
		cityChangeToWidget(context, "FavoriteDBSort");
		return cur;
	}

	/**
	 * Counts the rows of the recent-city list. The num sort order does not affect the count.
	 */
	public static int getCityCount(Context context) {
		int count = 0;
		ContentResolver resolver = context.getContentResolver();
		Cursor cur = resolver.query(WeatherCityListRecentProvider.CONTENT_URI, null, null, null,
				"num");

		count = cur.getCount();
		cur.close();

		return count;
	}

	/**
	 * Walks the recent list in num order and returns the zero-based position of the first row
	 * whose cityname equals cityName. A null name and a name with no match both return 0, so 0
	 * alone does not prove a match at the first row.
	 */
	public static int getIndexByCityName(Context context, String cityName) {

		int index = 0;
		String tmpCityName;
		if (cityName == null)
			return index;

		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(WeatherCityListRecentProvider.CONTENT_URI, null, null, null,
				"num");

		for (int i = 0; i < cursor.getCount(); i++) {
			if (cursor.moveToPosition(i)) {
				int tmpColIdx = cursor.getColumnIndex("cityname");
				tmpCityName = cursor.getString(tmpColIdx);

				// The match is exact and case-sensitive. A null cityname in the row never equals a
				// non-null cityName.
				if (cityName.equals(tmpCityName)) {
					index = i;
					cursor.close();
					return index;
				}
			}

		}
		cursor.close();
		return index;
	}

	/**
	 * Reads the updatetime column of the first forecast row with this cityid and returns it as
	 * stored text. It returns null when no row has the id.
	 */
	public static String getUpdatetimeByCityId(Context context, String cityId) {

		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(WeatherForecastProvider.CONTENT_URI, null, "cityid=?",
				new String[] { cityId }, null);
		String updatetime = null;
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			int tmpColIdx = 0;
			tmpColIdx = cursor.getColumnIndex("updatetime");
			updatetime = cursor.getString(tmpColIdx);
		}
		cursor.close();
		return updatetime;
	}

	/**
	 * Same lookup as getUpdatetimeByCityId, but it reads the updatetimemillis column, still
	 * returned as text for the caller to parse. The id and the result both go to the debug logger.
	 */
	public static String getUpdatetimeMillisByCityId(Context context, String cityId) {
		VMwareLog("daniel", "getUpdatetimeMillisByCityId cityId=" + cityId);
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(WeatherForecastProvider.CONTENT_URI, null, "cityid=?",
				new String[] { cityId }, null);
		String updatetime = null;
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			int tmpColIdx = 0;
			tmpColIdx = cursor.getColumnIndex("updatetimemillis");
			updatetime = cursor.getString(tmpColIdx);
		}
		cursor.close();
		VMwareLog("Tattoo", "getUpdatetimeMillisByCityId updateTime=" + updatetime);

		return updatetime;
	}

	/**
	 * Takes the name from the forecast table, not from the recent-city list, so it returns null
	 * for a city that has no forecast row yet.
	 */
	public static String getCityNameByCityId(Context context, String cityId) {

		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(WeatherForecastProvider.CONTENT_URI, null, "cityid=?",
				new String[] { cityId }, null);
		String cityName = null;
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			int tmpColIdx = 0;
			tmpColIdx = cursor.getColumnIndex("cityname");
			cityName = cursor.getString(tmpColIdx);
		}
		cursor.close();
		return cityName;
	}

	/**
	 * Same walk as getIndexByCityName, matching the cityid column instead. The position is again
	 * zero-based in num order, and 0 also covers a null id and no match.
	 */
	public static int getIndexByCityId(Context context, String cityId) {

		int index = 0;
		String tmpCityId;
		if (cityId == null)
			return index;

		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(WeatherCityListRecentProvider.CONTENT_URI, null, null, null,
				"num");

		for (int i = 0; i < cursor.getCount(); i++) {
			if (cursor.moveToPosition(i)) {
				int tmpColIdx = cursor.getColumnIndex("cityid");
				tmpCityId = cursor.getString(tmpColIdx);

				if (cityId.equals(tmpCityId)) {
					index = i;
					cursor.close();
					return index;
				}
			}

		}
		cursor.close();
		return index;
	}

	/**
	 * Returns -1 when no page was ever saved; otherwise the stored text goes through string2int. A
	 * saved "" therefore reads as 0, and non-numeric text throws.
	 */
	public static int getCurrentPageFromPrefrence(Context context) {
		String currentPage = WeatherPreferences.loadConfigurePref(context,
				"configure_current_page_prefix_");
		if (currentPage == null) {
			return -1;
		}
		return WeatherUtil.string2int(currentPage);
	}

	/**
	 * Stores the page as decimal text, the form getCurrentPageFromPrefrence parses back.
	 */
	public static void setCurrentPageToPrefrence(Context context, int currentPage) {
		WeatherPreferences.saveConfigurePref(context, String.valueOf(currentPage),
				"configure_current_page_prefix_");
	}

	/**
	 * setDynamicFromPrefrence stores "1" or "0". A missing value or "0" reads as false, and any
	 * other stored text reads as true.
	 */
	public static boolean getDynamicFromPrefrence(Context context) {
		String curIsDynamic = WeatherPreferences.loadConfigurePref(context, "configure_gps_prefix_");
		if (curIsDynamic == null || "0".equals(curIsDynamic))
			return false;
		return true;
	}

	public static void setDynamicFromPrefrence(Context context, boolean isNeedDynamic) {
		if (isNeedDynamic)
			WeatherPreferences.saveConfigurePref(context, "1", "configure_gps_prefix_");
		else
			WeatherPreferences.saveConfigurePref(context, "0", "configure_gps_prefix_");
	}

	/**
	 * Defaults to "C" when never set. A stored value is returned unchanged, so any string saved by
	 * setTempCFFromPrefrence comes back as is.
	 */
	public static String getTempCFFromPrefrence(Context context) {
		String tempCF = WeatherPreferences.loadConfigurePref(context, "configure_temp_cf_prefix_");
		if (tempCF == null)
			tempCF = "C";
		return tempCF;
	}

	public static void setTempCFFromPrefrence(Context context, String tempCF) {
		WeatherPreferences.saveConfigurePref(context, tempCF, "configure_temp_cf_prefix_");
	}

	/**
	 * Defaults to "Off" when never set. Otherwise the stored text is returned unchanged.
	 */
	public static String getWeekOnOffFromPrefrence(Context context) {
		String WeekOnOff = WeatherPreferences.loadConfigurePref(context, "configure_week_on_off_prefix_");
		if (WeekOnOff == null)
			WeekOnOff = "Off";
		return WeekOnOff;
	}

	public static void setWeekOnOffFromPrefrence(Context context, String WeekOnOff) {
		WeatherPreferences.saveConfigurePref(context, WeekOnOff, "configure_week_on_off_prefix_");
	}

	/**
	 * Unlike the temperature and week settings, this has no default: it returns whatever
	 * loadConfigurePref yields when the key was never saved.
	 */
	public static String getDynamicCityIdFromPrefrence(Context context) {
		return WeatherPreferences.loadConfigurePref(context,
				"configure_gps_cityid_prefix_");
	}

	public static void setDynamicCityIdFromPrefrence(Context context, String dynamicCityId) {
		WeatherPreferences.saveConfigurePref(context, dynamicCityId, "configure_gps_cityid_prefix_");
	}

	/**
	 * Same as the city id getter, with no default. The name and id are saved under separate keys,
	 * so they are not updated together.
	 */
	public static String getDynamicCityNameFromPrefrence(Context context) {
		return WeatherPreferences.loadConfigurePref(context,
				"configure_gps_cityname_prefix_");
	}

	public static void setDynamicCityNameFromPrefrence(Context context, String dynamicCityName) {
		WeatherPreferences.saveConfigurePref(context, dynamicCityName, "configure_gps_cityname_prefix_");
	}

	public static void setDynamicUpdateTimeFromPrefrence(Context context, String dynamicUpdateTime) {

		WeatherPreferences
				.saveConfigurePref(context, dynamicUpdateTime, "configure_gps_updatetime_prefix_");
	}

	public static void setDynamicUpdateTimeMillisFromPrefrence(Context context, String dynamicUpdateTimeMillis) {

		WeatherPreferences.saveConfigurePref(context, dynamicUpdateTimeMillis,
				"configure_gps_updatetimemillis_prefix_");
	}

	/**
	 * Checks the WLAN/Mobile network connection; no dialog is shown.
	 * 
	 * @return boolean, always false.
	 */
	public static boolean showNonetworkDialog(Context ctx) {
		if (!WeatherUtil.isConnectInternet(ctx)) {
		}
		return false;
	}

	public static boolean showNoServiceDialog(Context context, final int appWidgetId, int dialogType) {
		return true;
	}

	/**
	 * Whether the location provider has been enabled.
	 * 
	 * @param context
	 *            the context to get the service.
	 * @return boolean
	 */
	public static boolean isLocationProviderEnabled(Context context) {
		// Only NETWORK_PROVIDER is checked. A device with GPS on but network location off reports
		// false.
		LocationManager locationMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Whether has wlan/mobile internet connection.
	 * 
	 * @param context
	 * @return boolean, false: no wlan/mobile internet connection.
	 */
	public static boolean isConnectInternet(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when there is no active network, and that case returns
		// false. Otherwise the result is NetworkInfo.isAvailable, not isConnected.
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}

	public static boolean isInstallRightClockPackage(Context context) {
		return true;
	}
	/**
	 * Any row at all makes the list non-empty. No sort order is passed, since only the count is
	 * read.
	 */
	public static boolean isRecentEmpty(Context context) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(WeatherCityListRecentProvider.CONTENT_URI, null, null, null, null);

		boolean isEmpty = true;
		if (cursor.getCount() > 0) {
			isEmpty = false;
		}
		cursor.close();
		return isEmpty;
	}
	
	public static void syncrecentcitylistFromClockDB(Context context) {
	}
	
	public static void syncWeatherInfoFromClockDB(Context context, String job) {
	}
	/**
	 * Compares the whole Locale.toString() text, language_COUNTRY, with fixed strings, so "en_AU"
	 * or a bare "en" falls through to the default 1. Example: sv_FI gives 11. No branch yields 16.
	 * getAccuLogoLink relies on these exact numbers, so changing one changes the chosen link.
	 */
	public static int getSysLanguageId() {
		int languageId = 1;
		String curLangCode = Locale.getDefault().toString();
	
		if (curLangCode.equals("en_US")) {
			languageId = 1;
		}else if (curLangCode.equals("es_ES")) {
			languageId = 2;
		}else if (curLangCode.equals("fr_FR")) {
			languageId = 3;
		}else if (curLangCode.equals("da_DK")) {
			languageId = 4;
		}else if (curLangCode.equals("pt_PT")) {
			languageId = 5;
		}else if (curLangCode.equals("nl_NL")) {
			languageId = 6;
		}else if (curLangCode.equals("nb_NO")) {
			languageId = 7;
		}else if (curLangCode.equals("it_IT")) {
			languageId = 8;
		}else if (curLangCode.equals("de_DE")) {
			languageId = 9;
		}else if (curLangCode.equals("sv_SE")) {
			languageId = 10;
		}else if (curLangCode.equals("sv_FI")) {
			languageId = 11;
		}else if (curLangCode.equals("zh_HK")) {
			languageId = 12;
		}else if (curLangCode.equals("zh_CN")) {
			languageId = 13;
		}else if (curLangCode.equals("zh_TW")) {
			languageId = 14;
		}else if (curLangCode.equals("es_AR")) {
			languageId = 15;
		}else if (curLangCode.equals("sk_SK")) {
			languageId = 17;
		}else if (curLangCode.equals("ro_RO")) {
			languageId = 18;
		}else if (curLangCode.equals("cs_CZ")) {
			languageId = 19;
		}else if (curLangCode.equals("hu_HU")) {
			languageId = 20;
		}else if (curLangCode.equals("pl_PL")) {
			languageId = 21;
		}else if (curLangCode.equals("ca_ES")) {
			languageId = 22;
		}else if (curLangCode.equals("pt_BR")) {
			languageId = 23;
		}else if (curLangCode.equals("hi_IN")) {
			languageId = 24;
		}else if (curLangCode.equals("ru_RU")) {
			languageId = 25;
		}else if (curLangCode.equals("ar_AE")) {
			languageId = 26;
		}else if (curLangCode.equals("el_GR")) {
			languageId = 27;
		}else if (curLangCode.equals("en_GB")) {
			languageId = 28;
		}else if (curLangCode.equals("ja_JP")) {
			languageId = 29;
		}else if (curLangCode.equals("ko_KR")) {
			languageId = 30;
		}else if (curLangCode.equals("tr_TR")) {
			languageId = 31;
		}else if (curLangCode.equals("fr_CA")) {
			languageId = 32; 
		}else if (curLangCode.equals("iw_IL")) {
			languageId = 33;
		}else if (curLangCode.equals("sl_SI")) {
			languageId = 34;
		}
		return languageId;
	}
	
	public static String getAccuLogoLink() {  
//		en-us, es-es, fr-fr, da-dk, pt-pt, nl-nl, no-no, it-it, de-de, sv-se, fi-fi, zh-hk, zh-cn, zh-tw, es-ar, 
//		sk-sk, ro-ro, cs-cz, hu-hu, pl-pl, ca-es, pt-br, hi-in, ru-ru, ar-ae, el-gr, en-gb, ja-jp, ko-kr, tr-tr, fr-ca; iw-il, sl-si
		String accuLink =""; 
		// Ids with no branch here (17, 24, 28, 33) get the default English link. 12 and 14 share
		// one link, 2, 15 and 22 share another, and 3 and 32 share a third.
		int langId = getSysLanguageId();
	    
		// Example: default locale ca_ES gives language id 22, which takes the Spanish path here. A
		// locale not listed in getSysLanguageId becomes id 1 and gets the English path.
		if (langId == 1) {
			accuLink = "https://www.accuweather.com/en/world-weather";
		}else if (langId == 2) {
			accuLink = "https://www.accuweather.com/es/world-weather";
		}else if (langId == 3) {
			accuLink ="https://www.accuweather.com/fr/world-weather";
		}else if (langId == 4) {
			accuLink ="https://www.accuweather.com/da/world-weather";
		}else if (langId == 5) {
			accuLink ="https://www.accuweather.com/pt/world-weather";
		}else if (langId == 6) {
			accuLink ="https://www.accuweather.com/nl/world-weather";
		}else if (langId == 7) {
			accuLink ="https://www.accuweather.com/no/world-weather";
		}else if (langId == 8) {
			accuLink ="https://www.accuweather.com/it/world-weather";
		}else if (langId == 9) {
			accuLink ="https://www.accuweather.com/de/world-weather";
		}else if (langId == 10) {
			accuLink ="https://www.accuweather.com/sv/world-weather";
		}else if (langId == 11) {
			accuLink ="https://www.accuweather.com/fi/world-weather";
		}else if (langId == 12 || langId == 14) {
			accuLink ="https://www.accuweather.com/zh-tw/world-weather";
		}else if (langId == 13) {
			accuLink ="https://www.accuweather.com/zh-cn/world-weather";
		}else if (langId == 15) {
			accuLink ="https://www.accuweather.com/es/world-weather";
		}else if (langId == 18) {
			accuLink ="https://www.accuweather.com/ro/world-weather";
		}else if (langId == 19) {
			accuLink ="https://www.accuweather.com/cs/world-weather";
		}else if (langId == 20) {
			accuLink ="https://www.accuweather.com/hu/world-weather";
		}else if (langId == 21) {
			accuLink ="https://www.accuweather.com/pl/world-weather";
		}else if (langId == 22) {
			accuLink ="https://www.accuweather.com/es/world-weather";
		}else if (langId == 23) {
			accuLink ="https://www.accuweather.com/pt-br/world-weather";
		}else if (langId == 25) {
			accuLink ="https://www.accuweather.com/ru/world-weather";
		}else if (langId == 26) {
			accuLink ="https://www.accuweather.com/ar/world-weather";
		}else if (langId == 27) {
			accuLink ="https://www.accuweather.com/el/world-weather";
		}else if (langId == 29) {
			accuLink ="https://www.accuweather.com/ja/world-weather";
		}else if (langId == 30) {
			accuLink ="https://www.accuweather.com/ko/world-weather";
		}else if (langId == 31) {
			accuLink ="https://www.accuweather.com/tr/world-weather";
		}else if (langId == 32) {
			accuLink ="https://www.accuweather.com/fr/world-weather";
		}else if (langId == 34) {
			accuLink ="https://www.accuweather.com/si/world-weather";
		}else {
			accuLink ="https://www.accuweather.com/en/world-weather";
		}
		
		return accuLink;	
	}
	
	/**
	 * Builds the map on the first call only; later calls reuse it. Lookup is by exact,
	 * case-sensitive text, so "Lunes" and "lunes" need separate keys, and both are present.
	 * Unknown text, abbreviations and null all return null, because HashMap.get accepts a null
	 * key.
	 */
	public static String getWeekDay(String day) {
		if (null == localWeekDay) {
			localWeekDay = new HashMap<String, String>();
			localWeekDay.put("Monday","Monday");
			localWeekDay.put("Tuesday","Tuesday");
			localWeekDay.put("Wednesday","Wednesday");
			localWeekDay.put("Thursday","Thursday");
			localWeekDay.put("Friday","Friday");
			localWeekDay.put("Saturday","Saturday");
			localWeekDay.put("Sunday","Sunday");
			
			localWeekDay.put("Lunes","Monday");
			localWeekDay.put("Martes","Tuesday");
			localWeekDay.put("Miércoles","Wednesday");
			localWeekDay.put("Jueves","Thursday");
			localWeekDay.put("Viernes","Friday");
			localWeekDay.put("Sábado","Saturday");
			localWeekDay.put("Domingo","Sunday");
			
			localWeekDay.put("Lundi","Monday");
			localWeekDay.put("Mardi","Tuesday");
			localWeekDay.put("Mercredi","Wednesday");
			localWeekDay.put("Jeudi","Thursday");
			localWeekDay.put("Vendredi","Friday");
			localWeekDay.put("Samedi","Saturday");
			localWeekDay.put("Dimanche","Sunday");
			
			localWeekDay.put("Mandag","Monday");
			localWeekDay.put("Tirsdag","Tuesday");
			localWeekDay.put("Onsdag","Wednesday");
			localWeekDay.put("Torsdag","Thursday");
			localWeekDay.put("Fredag","Friday");
			localWeekDay.put("Lørdag","Saturday");
			localWeekDay.put("Søndag","Sunday");
			
			localWeekDay.put("Segunda","Monday");
			localWeekDay.put("Terça","Tuesday");
			localWeekDay.put("Quarta","Wednesday");
			localWeekDay.put("Quinta","Thursday");
			localWeekDay.put("Sexta","Friday");
			
			localWeekDay.put("maandag","Monday");
			localWeekDay.put("dinsdag","Tuesday");
			localWeekDay.put("woensdag","Wednesday");
			localWeekDay.put("donderdag","Thursday");
			localWeekDay.put("vrijdag","Friday");
			localWeekDay.put("zaterdag","Saturday");
			localWeekDay.put("zondag","Sunday");
			
			localWeekDay.put("mandag","Monday");
			localWeekDay.put("tirsdag","Tuesday");
			localWeekDay.put("onsdag","Wednesday");
			localWeekDay.put("torsdag","Thursday");
			localWeekDay.put("fredag","Friday");
			localWeekDay.put("lørdag","Saturday");
			localWeekDay.put("søndag","Sunday");
			
			localWeekDay.put("Lunedì","Monday");
			localWeekDay.put("Martedì","Tuesday");
			localWeekDay.put("Mercoledì","Wednesday");
			localWeekDay.put("Giovedì","Thursday");
			localWeekDay.put("Venerdì","Friday");
			localWeekDay.put("Sabato","Saturday");
			localWeekDay.put("Domenica","Sunday");
			
			localWeekDay.put("Montag","Monday");
			localWeekDay.put("Dienstag","Tuesday");
			localWeekDay.put("Mittwoch","Wednesday");
			localWeekDay.put("Donnerstag","Thursday");
			localWeekDay.put("Freitag","Friday");
			localWeekDay.put("Samstag","Saturday");
			localWeekDay.put("Sonntag","Sunday");

			// Not every group has seven entries. A weekday written the same as a key added by
			// another group still resolves through that key, because lookup uses the text alone,
			// whatever its language.
			localWeekDay.put("Måndag","Monday");
			localWeekDay.put("Tisdag","Tuesday");
			localWeekDay.put("Lördag","Saturday");
			localWeekDay.put("Söndag","Sunday");
			
			localWeekDay.put("maanantaina","Monday");
			localWeekDay.put("tiistai","Tuesday");
			localWeekDay.put("keskiviikko","Wednesday");
			localWeekDay.put("torstai","Thursday");
			localWeekDay.put("perjantai","Friday");
			localWeekDay.put("lauantai","Saturday");
			localWeekDay.put("sunnuntai","Sunday");
			
			localWeekDay.put("週一","Monday");
			localWeekDay.put("週二","Tuesday");
			localWeekDay.put("週三","Wednesday");
			localWeekDay.put("週四","Thursday");
			localWeekDay.put("週五","Friday");
			localWeekDay.put("\u9031\uf9d1","Saturday");
			localWeekDay.put("週日","Sunday");
			
			localWeekDay.put("星期一","Monday");
			localWeekDay.put("星期二","Tuesday");
			localWeekDay.put("星期三","Wednesday");
			localWeekDay.put("星期四","Thursday");
			localWeekDay.put("星期五","Friday");
			localWeekDay.put("\u661f\u671f\uf9d1","Saturday");
			localWeekDay.put("星期日","Sunday");
			
			localWeekDay.put("週六","Saturday");
			localWeekDay.put("星期六","Saturday");
			
		
			
			localWeekDay.put("lunes","Monday");
			localWeekDay.put("martes","Tuesday");
			localWeekDay.put("miércoles","Wednesday");
			localWeekDay.put("jueves","Thursday");
			localWeekDay.put("viernes","Friday");
			localWeekDay.put("sábado","Saturday");
			localWeekDay.put("domingo","Sunday");
			
			localWeekDay.put("pondelok","Monday");
			localWeekDay.put("utorok","Tuesday");
			localWeekDay.put("streda","Wednesday");
			localWeekDay.put("štvrtok","Thursday");
			localWeekDay.put("piatok","Friday");
			localWeekDay.put("sobota","Saturday");
			localWeekDay.put("nedeľa","Sunday");
			
			localWeekDay.put("Luni","Monday");
			localWeekDay.put("Marţi","Tuesday");
			localWeekDay.put("Miercuri","Wednesday");
			localWeekDay.put("Joi","Thursday");
			localWeekDay.put("Vineri","Friday");
			localWeekDay.put("Sâmbătă","Saturday");
			localWeekDay.put("Duminică","Sunday");
			
			localWeekDay.put("Pondělí","Monday");
			localWeekDay.put("Úterý","Tuesday");
			localWeekDay.put("Středa","Wednesday");
			localWeekDay.put("Čtvrtek","Thursday");
			localWeekDay.put("Pátek","Friday");
			localWeekDay.put("Sobota","Saturday");
			localWeekDay.put("Neděle","Sunday");
			
			localWeekDay.put("hétfő","Monday");
			localWeekDay.put("kedd","Tuesday");
			localWeekDay.put("szerda","Wednesday");
			localWeekDay.put("csütörtök","Thursday");
			localWeekDay.put("péntek","Friday");
			localWeekDay.put("szombat","Saturday");
			localWeekDay.put("vasárnap","Sunday");
			
			localWeekDay.put("poniedziałek","Monday");
			localWeekDay.put("wtorek","Tuesday");
			localWeekDay.put("środa","Wednesday");
			localWeekDay.put("czwartek","Thursday");
			localWeekDay.put("piątek","Friday");
			localWeekDay.put("niedziela","Sunday");
			
			localWeekDay.put("Dilluns","Monday");
			localWeekDay.put("Dimarts","Tuesday");
			localWeekDay.put("Dimecres","Wednesday");
			localWeekDay.put("Dijous","Thursday");
			localWeekDay.put("Divendres","Friday");
			localWeekDay.put("Dissabte","Saturday");
			localWeekDay.put("Diumenge","Sunday");
			
			localWeekDay.put("Segunda-feira","Monday");
			localWeekDay.put("Terça-feira","Tuesday");
			localWeekDay.put("Quarta-feira","Wednesday");
			localWeekDay.put("Quinta-feira","Thursday");
			localWeekDay.put("Sexta-feira","Friday");
			
			localWeekDay.put("सोमवार","Monday");
			localWeekDay.put("मंगलवार","Tuesday");
			localWeekDay.put("बुधवार","Wednesday");
			localWeekDay.put("गुरुवार","Thursday");
			localWeekDay.put("शुक्रवार","Friday");
			localWeekDay.put("शनिवार","Saturday");
			localWeekDay.put("रविवार","Sunday");
			
			localWeekDay.put("Понедельник","Monday");
			localWeekDay.put("Вторник","Tuesday");
			localWeekDay.put("Среда","Wednesday");
			localWeekDay.put("Четверг","Thursday");
			localWeekDay.put("Пятница","Friday");
			localWeekDay.put("Суббота","Saturday");
			localWeekDay.put("Воскресенье","Sunday");
			
			localWeekDay.put("الاثنين","Monday");
			localWeekDay.put("الثلاثاء","Tuesday");
			localWeekDay.put("الأربعاء","Wednesday");
			localWeekDay.put("الخميس","Thursday");
			localWeekDay.put("الجمعة","Friday");
			localWeekDay.put("السبت","Saturday");
			localWeekDay.put("الأحد","Sunday");
			 
			localWeekDay.put("Δευτέρα","Monday");
			localWeekDay.put("Τρίτη","Tuesday");
			localWeekDay.put("Τετάρτη","Wednesday");
			localWeekDay.put("Πέμπτη","Thursday");
			localWeekDay.put("Παρασκευή","Friday");
			localWeekDay.put("Σάββατο","Saturday");
			localWeekDay.put("Κυριακή","Sunday");
			
			localWeekDay.put("月曜日","Monday");
			localWeekDay.put("火曜日","Tuesday");
			localWeekDay.put("水曜日","Wednesday");
			localWeekDay.put("木曜日","Thursday");
			localWeekDay.put("金曜日","Friday");
			localWeekDay.put("土曜日","Saturday");
			localWeekDay.put("日曜日","Sunday");
			
			localWeekDay.put("월요일","Monday");
			localWeekDay.put("화요일","Tuesday");
			localWeekDay.put("수요일","Wednesday");
			localWeekDay.put("목요일","Thursday");
			localWeekDay.put("금요일","Friday");
			localWeekDay.put("토요일","Saturday");
			localWeekDay.put("일요일","Sunday");
			
			localWeekDay.put("Pazartesi","Monday");
			localWeekDay.put("Salı","Tuesday");
			localWeekDay.put("Çarşamba","Wednesday");
			localWeekDay.put("Perşembe","Thursday");
			localWeekDay.put("Cuma","Friday");
			localWeekDay.put("Cumartesi","Saturday");
			localWeekDay.put("Pazar","Sunday");
			
			
			localWeekDay.put("יום שני","Monday");
			localWeekDay.put("יום שלישי","Tuesday");
			localWeekDay.put("יום רביעי","Wednesday");
			localWeekDay.put("יום חמישי","Thursday");
			localWeekDay.put("יום שישי","Friday");
			localWeekDay.put("שבת","Saturday");
			localWeekDay.put("יום ראשון","Sunday");

			localWeekDay.put("Ponedeljek","Monday");
			localWeekDay.put("Torek","Tuesday");
			localWeekDay.put("Sreda","Wednesday");
			localWeekDay.put("Četrtek","Thursday");
			localWeekDay.put("Petek","Friday");
			localWeekDay.put("Nedelja","Sunday");
		}
		
		// Returns the English name stored for this exact key, or null when no group above added
		// it.
		return localWeekDay.get(day);
	}
	
	/**
	 * Chooses by the default time-zone id, not by the locale. The US list is checked first, so a
	 * zone in both lists would give "US". Examples: "America/Toronto" gives "CA", and
	 * "Europe/Paris" gives "OTHERS".
	 */
	public static String getLocalCountryCode() {
		String countryCode = "OTHERS";
		String timeZoneId = TimeZone.getDefault().getID();	
		VMwareLog(TAG, "location timezone id:" + timeZoneId);
		
		if (inUnitedStates(timeZoneId)) {
			countryCode = "US";
		}else if (inCanada(timeZoneId)) {
			countryCode = "CA";
		}
		return countryCode;
	} 

	/**
	 * Compares the id, ignoring case, against a fixed list that holds both "America/..." and
	 * "US/..." style ids. Any id not listed returns false.
	 */
	private static boolean inUnitedStates(String timeZoneId) {
		return "America/Adak".equalsIgnoreCase(timeZoneId) ||
				"America/Anchorage".equalsIgnoreCase(timeZoneId) ||
				"America/Atka".equalsIgnoreCase(timeZoneId) ||
				"America/Boise".equalsIgnoreCase(timeZoneId) ||
				"America/Chicago".equalsIgnoreCase(timeZoneId) ||
				"America/Denver".equalsIgnoreCase(timeZoneId) ||
				"America/Detroit".equalsIgnoreCase(timeZoneId) ||
				"America/Fort_Wayne".equalsIgnoreCase(timeZoneId) ||
				"America/Indiana/Indianapolis".equalsIgnoreCase(timeZoneId) ||
				"America/Indiana/Knox".equalsIgnoreCase(timeZoneId) ||
				"America/Indiana/Marengo".equalsIgnoreCase(timeZoneId) ||
				"America/Indiana/Petersburg".equalsIgnoreCase(timeZoneId) ||
				"America/Indiana/Tell_City".equalsIgnoreCase(timeZoneId) ||
				"America/Indiana/Vevay".equalsIgnoreCase(timeZoneId) ||
				"America/Indiana/Vincennes".equalsIgnoreCase(timeZoneId) ||
				"America/Indiana/Winamac".equalsIgnoreCase(timeZoneId) ||
				"America/Indianapolis".equalsIgnoreCase(timeZoneId) ||
				"America/Juneau".equalsIgnoreCase(timeZoneId) ||
				"America/Kentucky/Louisville".equalsIgnoreCase(timeZoneId) ||
				"America/Kentucky/Monticello".equalsIgnoreCase(timeZoneId) ||
				"America/Knox_IN".equalsIgnoreCase(timeZoneId) ||
				"America/Los_Angeles".equalsIgnoreCase(timeZoneId) ||
				"America/Louisville".equalsIgnoreCase(timeZoneId) ||
				"America/Marigot".equalsIgnoreCase(timeZoneId) ||
				"America/Menominee".equalsIgnoreCase(timeZoneId) ||
				"America/New_York".equalsIgnoreCase(timeZoneId) ||
				"America/Nome".equalsIgnoreCase(timeZoneId) ||
				"America/North_Dakota/Beulah".equalsIgnoreCase(timeZoneId) ||
				"America/North_Dakota/Center".equalsIgnoreCase(timeZoneId) ||
				"America/North_Dakota/New_Salem".equalsIgnoreCase(timeZoneId) ||
				"America/Phoenix".equalsIgnoreCase(timeZoneId) ||
				"America/St_Kitts".equalsIgnoreCase(timeZoneId) ||
				"America/St_Vincent".equalsIgnoreCase(timeZoneId) ||
				"America/Virgin".equalsIgnoreCase(timeZoneId) ||
				"America/Yakutat".equalsIgnoreCase(timeZoneId) ||
				"US/Alaska".equalsIgnoreCase(timeZoneId) ||
				"US/Aleutian".equalsIgnoreCase(timeZoneId) ||
				"US/Arizona".equalsIgnoreCase(timeZoneId) ||
				"US/Central".equalsIgnoreCase(timeZoneId) ||
				"US/East-Indiana".equalsIgnoreCase(timeZoneId) ||
				"US/Eastern".equalsIgnoreCase(timeZoneId) ||
				"US/Hawaii".equalsIgnoreCase(timeZoneId) ||
				"US/Indiana-Starke".equalsIgnoreCase(timeZoneId) ||
				"US/Michigan".equalsIgnoreCase(timeZoneId) ||
				"US/Mountain".equalsIgnoreCase(timeZoneId) ||
				"US/Pacific".equalsIgnoreCase(timeZoneId) ||
				"US/Pacific-New".equalsIgnoreCase(timeZoneId) ||
				"US/Samoa".equalsIgnoreCase(timeZoneId);
	} 
	
	/**
	 * Same case-insensitive check against a fixed list of "America/..." and "Canada/..." ids.
	 * getLocalCountryCode calls it only after the US check fails.
	 */
	private static boolean inCanada(String timeZoneId) {
		return "America/Atikokan".equalsIgnoreCase(timeZoneId) ||
				"America/Blanc-Sablon".equalsIgnoreCase(timeZoneId) ||
				"America/Cambridge_Bay".equalsIgnoreCase(timeZoneId) ||
				"America/Coral_Harbour".equalsIgnoreCase(timeZoneId) ||
				"America/Dawson".equalsIgnoreCase(timeZoneId) ||
				"America/Dawson_Creek".equalsIgnoreCase(timeZoneId) ||
				"America/Edmonton".equalsIgnoreCase(timeZoneId) ||
				"America/Glace_Bay".equalsIgnoreCase(timeZoneId) ||
				"America/Inuvik".equalsIgnoreCase(timeZoneId) ||
				"America/Iqaluit".equalsIgnoreCase(timeZoneId) ||
				"America/Metlakatla".equalsIgnoreCase(timeZoneId) ||
				"America/Miquelon".equalsIgnoreCase(timeZoneId) ||
				"America/Moncton".equalsIgnoreCase(timeZoneId) ||
				"America/Montreal".equalsIgnoreCase(timeZoneId) ||
				"America/Nipigon".equalsIgnoreCase(timeZoneId) ||
				"America/Pangnirtung".equalsIgnoreCase(timeZoneId) ||
				"America/St_Johns".equalsIgnoreCase(timeZoneId) ||
				"America/Swift_Current".equalsIgnoreCase(timeZoneId) ||
				"America/Toronto".equalsIgnoreCase(timeZoneId) ||
				"America/Vancouver".equalsIgnoreCase(timeZoneId) ||
				"America/Whitehorse".equalsIgnoreCase(timeZoneId) ||
				"America/Winnipeg".equalsIgnoreCase(timeZoneId) ||
				"Canada/Atlantic".equalsIgnoreCase(timeZoneId) ||
				"Canada/Central".equalsIgnoreCase(timeZoneId) ||
				"Canada/East-Saskatchewan".equalsIgnoreCase(timeZoneId) ||
				"Canada/Eastern".equalsIgnoreCase(timeZoneId) ||
				"Canada/Mountain".equalsIgnoreCase(timeZoneId) ||
				"Canada/Newfoundland".equalsIgnoreCase(timeZoneId) ||
				"Canada/Pacific".equalsIgnoreCase(timeZoneId) ||
				"Canada/Saskatchewan".equalsIgnoreCase(timeZoneId) ||
				"Canada/Yukon".equalsIgnoreCase(timeZoneId);
	} 
	
	/**
	 * Sends an explicit broadcast to WeatherAppWidgetProvider carrying the given action. Request
	 * code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and replaces its extras.
	 * send() delivers the broadcast at once. If the pending intent was cancelled, the stack trace
	 * is printed and the method returns normally.
	 */
	public static void cityChangeToWidget(Context context, String action) {
		Intent intent = new Intent(context, WeatherAppWidgetProvider.class);
		intent.setAction(action);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		try {
			sender.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
	
	
	public static Bitmap readBitMap(Context context, int resId){ 
		BitmapFactory.Options opt = new BitmapFactory.Options(); 
		// RGB_565 stores 2 bytes per pixel and no alpha, half the memory of ARGB_8888, so
		// transparent parts of an icon are not kept.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;  
		opt.inPurgeable = true;
		opt.inInputShareable = true; 
		
		int defaultId = resId;
		// Resource id 0 is replaced by a drawable looked up by name in the app's own package. If
		// that name is not found, getIdentifier also returns 0, and openRawResource then throws
		// Resources.NotFoundException.
		if (0 == resId) {
			defaultId = context.getResources().getIdentifier("forecast_385_00", "drawable", context.getPackageName());
		}
		
		// openRawResource reads the resource's file bytes, which is how a drawable id can be
		// decoded here. The bitmap is null if BitmapFactory cannot decode the stream. A failure to
		// close the stream is only printed.
		InputStream is = context.getResources().openRawResource(defaultId); 
		Bitmap bitmap = BitmapFactory.decodeStream(is,null,opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	} 
	
	/**
	 * Rounds the raw factor from computeInitialSampleSize up. Up to 8 it goes to the next power of
	 * two, and above 8 to the next multiple of 8. Examples: 3 becomes 4, 7 becomes 8, 9 becomes 16
	 * and 17 becomes 24. A raw factor of 1 or less gives 1. options must already carry outWidth
	 * and outHeight.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

		int roundedSize;
		WeatherUtil.VMwareLog("Judy", "initialSize: "+initialSize);
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		WeatherUtil.VMwareLog("Judy", "roundedSize: "+roundedSize);
		return roundedSize;
	}

  /**
   * lowerBound is the smallest factor that keeps width/s times height/s within maxNumOfPixels.
   * upperBound is the largest factor that keeps both sides at least minSideLength. A value of -1
   * switches either limit off. Example: 1024x768 with max 196608 gives lowerBound ceil(sqrt(4)) =
   * 2, and minSide 100 gives min(10, 7) = 7.
   */
  private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
      double w = options.outWidth;
      double h = options.outHeight;

      WeatherUtil.VMwareLog("Judy", "maxNumOfPixels: "+maxNumOfPixels+";w: "+w+"; h: "+h);
      int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
              .sqrt(w * h / maxNumOfPixels));
      int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
              .floor(w / minSideLength), Math.floor(h / minSideLength));

      // When the two limits conflict, the pixel limit wins. Example: lowerBound 5 and upperBound 3
      // return 5.
      if (upperBound < lowerBound) {
          // return the larger one when there is no overlapping zone.
          return lowerBound;
      }

      // With both limits off the factor is 1. With only the pixel limit set, lowerBound is
      // returned. When minSideLength is given, upperBound is returned, as in the 1024x768 example
      // that yields 7, which computeSampleSize then rounds to 8.
      if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
          return 1;
      } else if (minSideLength == -1) {
          return lowerBound;
      } else {
          return upperBound;
      }
  }
  
  /**
   * Joins fileName onto the app's private files directory and returns the absolute path. The file
   * is neither checked nor created, and a fileName containing separators becomes a subpath.
   */
  public static String getIconFullPath(Context context, String fileName) {
	  VMwareLog("Judy", "the fileDIr: "+context.getFilesDir());
	  File path = new File(context.getFilesDir(),fileName);
		return path.getAbsolutePath();
	}
	

}
