/*
 * Builds one city's weather panel. The constructor inflates the weather_current layout and
 * initView binds its widgets and click handlers. setData then queries WeatherForecastProvider for
 * the row whose cityid matches and writes dates, festival or lunar text, icons, UV, humidity and
 * temperatures into those widgets. setTemp and setWeek re-query the same row to redraw only the
 * unit-dependent texts or the date line, sharing changeTempUnit and the date logic with setData.
 * setData also writes the city name and update time into static TextViews on WeatherAppActivity,
 * and stores a background type and coordinates that the getters hand back.
 */
package com.drarevan.weatherapp.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarevan.weatherapp.R;
import com.drarevan.weatherapp.activity.WeatherAppActivity;
import com.drarevan.weatherapp.fest.FestivalEngine;
import com.drarevan.weatherapp.provider.WeatherForecastProvider;
import com.drarevan.weatherapp.util.LunarCalendar;
import com.drarevan.weatherapp.util.WeatherUtil;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * One instance per inflated panel; the widget fields belong to the instance, but the city name and
 * refresh time go to views shared through static fields of WeatherAppActivity.
 */
public class WeatherCurrentView {
	
    /**
     * Values handed out by getBackgroundType; setData picks one from today's icon code, and
     * several codes can share one type.
     */
    public static int BACKGROUND_TYPE_SUNNY = 0;
    public static int BACKGROUND_TYPE_RAIN1 = 1;
    public static int BACKGROUND_TYPE_THUNDER1 = 2;
    public static int BACKGROUND_TYPE_HOT = 3;
    public static int BACKGROUND_TYPE_NIGHT = 4;
    public static int BACKGROUND_TYPE_SNOW1 = 5;
    public static int BACKGROUND_TYPE_WINDY = 6;
    public static int BACKGROUND_TYPE_RAIN2 = 7;
    public static int BACKGROUND_TYPE_THUNDER2 = 8;
    public static int BACKGROUND_TYPE_SNOW2 = 9;
    public static int BACKGROUND_TYPE_FOG = 10;
    
    /**
     * Prefix of a fully qualified resource name in package:type/entry form; appending the weekday
     * text from WeatherUtil.getWeekDay names an abbr_ string resource that getIdentifier can
     * resolve.
     */
    public static String WEEKDAY_PREFIX = "com.drarevan.weatherapp:string/abbr_";
    
	Context mContext;
	View currView;
	String mCityId = null;
	/**
	 * Name given by the caller; while non-null it is what the activity header shows instead of the
	 * provider's cityname, and setData can clear it.
	 */
	String mCityName = null;
	/**
	 * Stays SUNNY until a row with a non-null today icon code is loaded, and keeps its previous
	 * value when a later load has no such code.
	 */
	private int background_type = BACKGROUND_TYPE_SUNNY;
	
	/**
	 * Zero until setData finds a row for the city and parses the longitude and latitude columns.
	 */
	double mLon = 0;
	double mLat = 0;

	TextView current_date, current_temp, current_hl_temp, current_weather_text,
	        current_lunar_cal, current_festival1, current_festival2,
			forecast_date1,forecast_date2, forecast_date3, forecast_date4,
			forecast_temp1, forecast_temp2, forecast_temp3, forecast_temp4,
			more_label, forecast_label;
	ImageView curr_img, warning_img, forecast_img1,forecast_img2, forecast_img3,
			forecast_img4, more_img_down, more_img_up;
	
	LinearLayout four_days_layout, forecast_layout;
	
	TextView hum_int, uv_int, uv_unit, wind_int, rain_int, wind_unit, rain_unit;
	
	ImageView accu_img;
	
	/**
	 * url2 to url5 belong to forecast_img1 to forecast_img4, because forecast slot one shows the
	 * second day stored in the row; each stays null until setData loads a row, and goToUrl ignores
	 * null.
	 */
	String url1, url2, url3, url4, url5;
	
	/**
	 * The name is stored before setData runs, so passing isShouldSetNameNull as true discards it
	 * at once and the provider's cityname is shown instead.
	 */
	public WeatherCurrentView(Context ctx, String id, String name,
			boolean isShouldSetNameNull) {
		mContext = ctx;
		
		mCityId = id;
		mCityName = name;

		// Inflated without a parent view, so layout parameters on the layout's root are not
		// applied until the view is attached somewhere.
		currView = LayoutInflater.from(mContext).inflate(
				R.layout.weather_current, null);
		
		// Must come before setData, which writes into the widget fields that initView looks up.
		initView();
		
		setData(id, isShouldSetNameNull);
	}
	
	private void initView() {
		curr_img = (ImageView) currView.findViewById(R.id.curr_img);
		warning_img = (ImageView) currView.findViewById(R.id.warning_img);
		
		current_date = (TextView) currView.findViewById(R.id.current_date);
	    current_temp = (TextView) currView.findViewById(R.id.current_temp);
	    
	    more_label = (TextView) currView.findViewById(R.id.more_label);
	    forecast_label = (TextView) currView.findViewById(R.id.forecast_label);
	    
	    current_lunar_cal = (TextView) currView.findViewById(R.id.current_lunar_cal);
        current_festival1 = (TextView) currView.findViewById(R.id.current_festival1);
        current_festival2 = (TextView) currView
                .findViewById(R.id.current_festival2);
        current_weather_text = (TextView) currView.findViewById(R.id.current_weather_text);
	    current_hl_temp = (TextView) currView.findViewById(R.id.current_hl_temp);
	    
	    more_img_down = (ImageView) currView.findViewById(R.id.more_img_down);
	    more_img_up = (ImageView) currView.findViewById(R.id.more_img_up);
	    
	    accu_img = (ImageView) currView.findViewById(R.id.accu_img);
	    
	    forecast_date1 = (TextView) currView.findViewById(R.id.forecast_date1);
	    forecast_date2 = (TextView) currView.findViewById(R.id.forecast_date2);
	    forecast_date3 = (TextView) currView.findViewById(R.id.forecast_date3);
	    forecast_date4 = (TextView) currView.findViewById(R.id.forecast_date4);
	    
	    forecast_img1 = (ImageView) currView.findViewById(R.id.forecast_img1);
	    forecast_img2 = (ImageView) currView.findViewById(R.id.forecast_img2);
	    forecast_img3 = (ImageView) currView.findViewById(R.id.forecast_img3);
	    forecast_img4 = (ImageView) currView.findViewById(R.id.forecast_img4);
	    
	    forecast_temp1 = (TextView) currView.findViewById(R.id.forecast_temp1);
	    forecast_temp2 = (TextView) currView.findViewById(R.id.forecast_temp2);
	    forecast_temp3 = (TextView) currView.findViewById(R.id.forecast_temp3);
	    forecast_temp4 = (TextView) currView.findViewById(R.id.forecast_temp4);
	    
	    four_days_layout = (LinearLayout) currView.findViewById(R.id.four_days_layout);
	    forecast_layout = (LinearLayout) currView.findViewById(R.id.forecast_layout);
	    
	    // The down arrow, the up arrow, the more label and the forecast label all toggle the same
	    // two panels through changeForecastView.
	    more_img_down.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeForecastView();
			}
		});
	    more_img_up.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeForecastView();
			}
		});
	    more_label.setOnClickListener(new TextView.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeForecastView();
			}
		});
	    
	    // The images are offset by one against the urls: image one opens url2, image four opens
	    // url5.
	    forecast_img1.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToUrl(url2);
			}
		});
	    forecast_img2.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToUrl(url3);
			}
		});
	    forecast_img3.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToUrl(url4);
			}
		});
	    forecast_img4.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToUrl(url5);
			}
		});
	    
	    forecast_label.setOnClickListener(new TextView.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeForecastView();
			}
		});
	    
	    accu_img.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToUrl(WeatherUtil.getAccuLogoLink());
			}
		});
	    
	    hum_int = (TextView) currView.findViewById(R.id.humidity_int);
	    
	    uv_int = (TextView) currView.findViewById(R.id.uv_int);
	    uv_unit = (TextView) currView.findViewById(R.id.uv_unit);
	    wind_int = (TextView) currView.findViewById(R.id.wind_int);
	    rain_int = (TextView) currView.findViewById(R.id.rain_int);
	    wind_unit = (TextView) currView.findViewById(R.id.wind_unit);
	    rain_unit = (TextView) currView.findViewById(R.id.rain_unit);
	}
	
	/**
	 * Uses more_label's visibility as the state flag: VISIBLE means the four-day panel is showing
	 * and switches to the forecast panel, GONE switches back, and INVISIBLE matches neither
	 * branch, so nothing changes. The outgoing panel gets a fade-out animation and the incoming
	 * one a fade-in before its visibility changes.
	 */
	private void changeForecastView() {
		if (more_label.getVisibility() == View.VISIBLE) {
			Animation animation_forecast = AnimationUtils.loadAnimation(mContext,
			        R.anim.top_fade_in);
			Animation animation_weather = AnimationUtils.loadAnimation(mContext,
					R.anim.bottom_fade_out);
			four_days_layout.setAnimation(animation_weather);
			
			more_label.setVisibility(View.GONE);
			more_img_down.setVisibility(View.GONE);
			four_days_layout.setVisibility(View.GONE);
			
			forecast_label.setVisibility(View.VISIBLE);
			more_img_up.setVisibility(View.VISIBLE);
			forecast_layout.setAnimation(animation_forecast);
			forecast_layout.setVisibility(View.VISIBLE);
		} else if (more_label.getVisibility() == View.GONE) {
			Animation animation_forecast = AnimationUtils.loadAnimation(mContext,
					R.anim.top_fade_out);
			Animation animation_weather = AnimationUtils.loadAnimation(mContext,
					R.anim.bottom_fade_in);
			forecast_layout.setAnimation(animation_forecast);
			
			forecast_label.setVisibility(View.GONE);
			more_img_up.setVisibility(View.GONE);
			forecast_layout.setVisibility(View.GONE);
			
			more_label.setVisibility(View.VISIBLE);
			more_img_down.setVisibility(View.VISIBLE);
			four_days_layout.setAnimation(animation_weather);
			four_days_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * GONE rather than INVISIBLE, so the hidden warning icon frees its space in the layout.
	 */
	public void setWarningImgVisible(boolean visible) {
		if (visible) {
			warning_img.setVisibility(View.VISIBLE);
		} else {
			warning_img.setVisibility(View.GONE);
		}
	}
	
	public View getView() {
		return currView;
	}
	
	public String getCityId() {
		return mCityId;
	}
	
	public int getBackgroundType() {
		return background_type;
	}
	
	/**
	 * A null id returns before anything changes. With no matching row, it returns after updating
	 * mCityId, possibly clearing mCityName and showing a caller-given name, and every other widget
	 * keeps its earlier contents.
	 */
	@SuppressWarnings("deprecation")
	public void setData(String id, boolean isShouldSetNameNull) {
		if (id == null) {
			return;
		}
		
		mCityId = id;
		if (isShouldSetNameNull) {
			mCityName = null;
		}
		
		// A caller-supplied name is shown first; the provider's cityname is written near the end
		// only when mCityName is still null at that point.
		if (mCityName != null) {
		    WeatherUtil.VMwareLog("WeatherDev", "mCityName=" + mCityName);
			WeatherAppActivity.cityNameTextView.setText(mCityName);
		}
		
		ContentResolver r = mContext.getContentResolver();
		// The bound selection argument matches rows on the cityid column; only the first row is
		// ever read, through getWeatherInfoString.
		Cursor c = r.query(WeatherForecastProvider.CONTENT_URI, 
		     null, "cityid=?", new String[]{id}, null);
		if (c.getCount()==0){
		    c.close();
			return;
		}
        // These parsed coordinates are what getLon and getLat return.
        mLon = Double.parseDouble(getWeatherInfoString(c, "longitude"));
        mLat = Double.parseDouble(getWeatherInfoString(c, "latitude"));
		url1 = getWeatherInfoString(c, "todayweatherurl");
		url2 = getWeatherInfoString(c, "secondweatherurl");
		url3 = getWeatherInfoString(c, "thirdweatherurl");
		url4 = getWeatherInfoString(c, "forthweatherurl");
		url5 = getWeatherInfoString(c, "fifthweatherurl");
		
		String todayWeatherIconNum = getWeatherInfoString(c, "todayweathericonpath");
		String firstWeatherIconNum = getWeatherInfoString(c, "secondweathericonpath");
		String secondWeatherIconNum = getWeatherInfoString(c, "thirdweathericonpath");
		String thirdWeatherIconNum = getWeatherInfoString(c, "forthweathericonpath");
		String forthWeatherIconNum = getWeatherInfoString(c, "fifthweathericonpath");
		String updateTime = getWeatherInfoString(c, "updatetime");
		String cityName = getWeatherInfoString(c, "cityname");
		String todayWeatherText = getWeatherInfoString(c, "todayweathertext");

		Resources rs = mContext.getResources();
		String todayWeek = WeatherUtil.getWeekDay(getWeatherInfoString(c, "firstday"));
		// Turns the weekday into its localized abbreviation: the prefix plus the weekday text
		// forms a resource name, and getIdentifier resolves it in this package.
		String todayWeekPo = rs.getString(rs.getIdentifier(WEEKDAY_PREFIX + todayWeek, "string", mContext.getPackageName()));
		String todayDateTmp = getWeatherInfoString(c, "obsdate1");
		// obsdate1 is read as month/day/year: split index 0 is the month, 1 the day and 2 the
		// year, and the label keeps only month and day, so parts m, d and y give "<weekday
		// abbreviation>, m/d".
		String dateYear = todayDateTmp.split("/")[2];
		String dateMonth = todayDateTmp.split("/")[0];
		String dateDay = todayDateTmp.split("/")[1];
		String todayDate = todayWeekPo + ", " + dateMonth + "/" + dateDay;

		// Calendar months are zero-based, hence month minus one; WEEK_OF_YEAR then follows the
		// default locale's rules for the first day of the week.
		GregorianCalendar cal = new GregorianCalendar(Integer.parseInt(dateYear), Integer.parseInt(dateMonth) - 1, Integer.parseInt(dateDay));
		String weekNum = mContext.getString(R.string.current_week, Integer.valueOf(cal.get(Calendar.WEEK_OF_YEAR)));

		// Only the exact preference value On adds the week prefix, giving "(" plus the week text
		// plus ") " before the date; any other value, null included, shows the date alone.
		// changeWeekOnOff repeats this logic and must stay in step with it.
		if ("On".equals(WeatherUtil.getWeekOnOffFromPrefrence(mContext))) {
			current_date.setText("(" + weekNum + ") " + todayDate);
		} else {
			current_date.setText(todayDate);
		}

		String countryCode = getWeatherInfoString(c, "country");
		// With no country code, the lunar and festival views are left as an earlier load set them.
		if (countryCode != null && !"".equals(countryCode)) {
			FestivalEngine engine = new FestivalEngine(mContext);
			// The month is zero-based here too; the festival is looked up for today's date only.
			String commemText = engine.getCountryFestival(countryCode, "", Integer.parseInt(dateYear), Integer.parseInt(dateMonth) - 1, Integer.parseInt(dateDay)).getFestivalName();
			
			// When the engine flags lunar use and the country is neither TH nor KR, the lunar date
			// is shown and the festival goes to current_festival1; otherwise the lunar line is
			// hidden and the festival goes to current_festival2, so at most one festival view is
			// visible.
			if (engine.isUseLunar
					&& !countryCode.equals("TH") && !countryCode.equals("KR")) {
			    WeatherUtil.VMwareLog("WeatherDev", "\u3000currentview countryCode=" + countryCode);
	            LunarCalendar lunar = LunarCalendar.getInstance();
	            String lunarString = lunar.getDate(Integer.parseInt(dateYear), 
	            		Integer.parseInt(dateMonth) - 1, 
	            		Integer.parseInt(dateDay));
	            current_lunar_cal.setText(lunarString);
				current_lunar_cal.setVisibility(View.VISIBLE);
				current_festival2.setVisibility(View.GONE);
				if (commemText != null && !"".equals(commemText)) {
					current_festival1.setText(commemText);
					current_festival1.setVisibility(View.VISIBLE);
				} else {
					current_festival1.setVisibility(View.GONE);
				}
			} else {
			    current_festival1.setVisibility(View.GONE);
				current_lunar_cal.setVisibility(View.GONE);
				if (commemText != null && !"".equals(commemText)) {
					current_festival2.setText(commemText);
					current_festival2.setVisibility(View.VISIBLE);
				} else {
					current_festival2.setVisibility(View.GONE);
				}
			}
		}
		
		Log.d("DevTest20161215","info string:"+getWeatherInfoString(c, "obsdate2"));

		String firstDayWeek = WeatherUtil.getWeekDay(getWeatherInfoString(c, "secondday"));
		String firstDayWeekPo = rs.getString(rs.getIdentifier(WEEKDAY_PREFIX + firstDayWeek, "string", mContext.getPackageName()));
		// Forecast day labels take only month and day from obsdate2 to obsdate5; the year part is
		// not used.
		String firstDayDate = firstDayWeekPo + ", " + getWeatherInfoString(c, "obsdate2").split("/")[0] 
				+ "/" + getWeatherInfoString(c, "obsdate2").split("/")[1];

		String secondDayWeek = WeatherUtil.getWeekDay(getWeatherInfoString(c, "thirdday"));
		String secondDayPo = rs.getString(rs.getIdentifier(WEEKDAY_PREFIX + secondDayWeek, "string", mContext.getPackageName()));
		Log.d("DevTest", "String:"+getWeatherInfoString(c, "obsdate3"));
		String secondDayDate = secondDayPo + ", " + getWeatherInfoString(c, "obsdate3").split("/")[0] 
				+ "/" + getWeatherInfoString(c, "obsdate3").split("/")[1];

		String thirdDayWeek = WeatherUtil.getWeekDay(getWeatherInfoString(c, "forthday"));
		String thirdDayWeekPo = rs.getString(rs.getIdentifier(WEEKDAY_PREFIX + thirdDayWeek, "string", mContext.getPackageName()));
		String thirdDayDate = thirdDayWeekPo + ", " + getWeatherInfoString(c, "obsdate4").split("/")[0] 
				+ "/" + getWeatherInfoString(c, "obsdate4").split("/")[1];

		String forthDayWeek = WeatherUtil.getWeekDay(getWeatherInfoString(c, "fifthday"));
		String forthDayWeekPo = rs.getString(rs.getIdentifier(WEEKDAY_PREFIX + forthDayWeek, "string", mContext.getPackageName()));
		String forthDayDate = forthDayWeekPo + ", " + getWeatherInfoString(c, "obsdate5").split("/")[0] 
				+ "/" + getWeatherInfoString(c, "obsdate5").split("/")[1];
		
        // Humidity is shown exactly as stored, with no unit or rounding added here.
        String hum = getWeatherInfoString(c, "humidity");
        String uv = getWeatherInfoString(c, "uvindex");
        // Only these five exact English values are turned into string resources; any other
        // spelling, case or spacing shows "--".
        if (uv.equals("High")) {
        	uv_int.setText(R.string.High);
        } else if (uv.equals("Moderate")) {
        	uv_int.setText(R.string.Moderate);
        } else if (uv.equals("Very High")) {
        	uv_int.setText(R.string.veryhigh);
        } else if (uv.equals("Extreme")) {
        	uv_int.setText(R.string.Extreme);
        } else if (uv.equals("Low")) {
        	uv_int.setText(R.string.Low);
        } else {
        	uv_int.setText("--");
        }
        
		// Branches are tested in order and the first match wins. For example, 15 gives THUNDER2,
		// 30 gives HOT, 36 gives NIGHT and 24 gives SNOW1, while 9, 10, 45 and any other unlisted
		// code fall to SUNNY. Parsing numerically means "07" and "7" pick the same type.
		if (todayWeatherIconNum != null) {
			int weatherId = Integer.parseInt(todayWeatherIconNum);
			if (weatherId < 6) {
				background_type = BACKGROUND_TYPE_SUNNY;
			} else if (weatherId == 11) {
				background_type = BACKGROUND_TYPE_FOG;
			} else if (weatherId == 16 || weatherId == 17) {
				background_type = BACKGROUND_TYPE_THUNDER1;
            } else if (weatherId == 15 || weatherId == 41 || weatherId == 42) {
                background_type = BACKGROUND_TYPE_THUNDER2;
            } else if (weatherId == 6 || weatherId == 7 || weatherId == 8 || weatherId==13 || weatherId==14 || weatherId == 12 || weatherId==18) {
                background_type = BACKGROUND_TYPE_RAIN1;
            } else if (weatherId == 39 || weatherId == 40) {
                background_type = BACKGROUND_TYPE_RAIN2;
            } else if (weatherId == 30) {
				background_type = BACKGROUND_TYPE_HOT;
			} else if (weatherId >= 33 && weatherId <= 38) {
				background_type = BACKGROUND_TYPE_NIGHT;
            } else if ((weatherId >= 19 && weatherId <= 29) || weatherId == 31) {
                background_type = BACKGROUND_TYPE_SNOW1;
            } else if (weatherId == 43 || weatherId == 44) {
                background_type = BACKGROUND_TYPE_SNOW2;
            } else if (weatherId == 32) {
				background_type = BACKGROUND_TYPE_WINDY;
            } else {
            	background_type = BACKGROUND_TYPE_SUNNY;
            }
			WeatherUtil.VMwareLog("WeatherDev", "#####background_type-->" 
				+ background_type + "num=" + todayWeatherIconNum);
		}

		// The drawable is found by name, forecast_385_ plus the normalized icon code: for code 08,
		// getForecastIconNum yields 07, so forecast_385_07 is loaded.
		curr_img.setImageBitmap(
				WeatherUtil.readBitMap(mContext, mContext.getResources().getIdentifier(
						"forecast_385_" + getForecastIconNum(
								todayWeatherIconNum), "drawable", mContext.getPackageName())));
		forecast_img1.setImageBitmap(
				WeatherUtil.readBitMap(mContext, mContext.getResources().getIdentifier(
						"forecast_385_" + getForecastIconNum(
								firstWeatherIconNum), "drawable", mContext.getPackageName())));
		forecast_img2.setImageBitmap(
				WeatherUtil.readBitMap(mContext, mContext.getResources().getIdentifier(
						"forecast_385_" + getForecastIconNum(
								secondWeatherIconNum), "drawable", mContext.getPackageName())));
		forecast_img3.setImageBitmap(
				WeatherUtil.readBitMap(mContext, mContext.getResources().getIdentifier(
						"forecast_385_" + getForecastIconNum(
								thirdWeatherIconNum), "drawable", mContext.getPackageName())));
		forecast_img4.setImageBitmap(
				WeatherUtil.readBitMap(mContext, mContext.getResources().getIdentifier(
						"forecast_385_" + getForecastIconNum(
								forthWeatherIconNum), "drawable", mContext.getPackageName())));
		
		current_weather_text.setText(todayWeatherText);
		forecast_date1.setText(firstDayDate);
		forecast_date2.setText(secondDayDate);
		forecast_date3.setText(thirdDayDate);
		forecast_date4.setText(forthDayDate);
		hum_int.setText(hum);
		// Temperatures, wind and rain go through changeTempUnit, which setTemp reuses to redraw
		// just those values.
		changeTempUnit(c);
		
		if(mCityName == null){
	        WeatherUtil.VMwareLog("WeatherDev", "mCityName null so cityName=" + cityName);
			WeatherAppActivity.cityNameTextView.setText(cityName);
		}
		
		// The update time is shown as stored in the row, without formatting.
		WeatherAppActivity.refreshTime.setText(updateTime);
		
		c.close();
    }
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because mContext is only a Context, and starting an
	 * activity from a context that is not an Activity requires it.
	 */
	private void goToUrl(String link) {
		if (link != null) {
			Uri uriUrl = Uri.parse(link);
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
			launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(launchBrowser);
		}
	}
	
	/**
	 * Maps groups of icon codes onto one code: 03, 04 and 05 become 02, and 25 to 29 become 22.
	 * Matching is on exact two-digit strings, so "3" is not remapped. Unlisted codes up to 44 come
	 * back unchanged and codes above 44 become 00. An unlisted string that is not an integer makes
	 * Integer.parseInt throw NumberFormatException, and a null num throws NullPointerException at
	 * the first equals.
	 */
	public static String getForecastIconNum(String num) {
        if (num.equals("03") || num.equals("04") || num.equals("05")) {
			num = "02";
		} else if (num.equals("06") || num.equals("08") || num.equals("09") || num.equals("10")) {
			num = "07";
		} else if (num.equals("12")) {
			num = "18";
		} else if (num.equals("14")) {
			num = "13";
		} else if (num.equals("17")) {
			num = "16";
		} else if (num.equals("21")) {
			num = "20";
		} else if (num.equals("25") || num.equals("26") || num.equals("27")
				|| num.equals("28") || num.equals("29")) {
			num = "22";
		} else if (num.equals("35") || num.equals("36") || num.equals("37") || num.equals("38")) {
			num = "34";
		} else if (num.equals("40")) {
            num = "39";
        } else if (num.equals("42")) {
            num = "41";
        } else if (num.equals("44")) {
            num = "43";
        } else {
            if (Integer.parseInt(num) > 44) {
                num = "00";
            }
        }

		return num;
    }
	
	/**
	 * Re-reads the row for the stored city id and redraws only temperatures, wind, rain and their
	 * units, leaving icons, dates and the background as they were. It does nothing when no city id
	 * is set or no row exists.
	 */
	public void setTemp() {
		if (mCityId == null) {
			return;
		}
		
		ContentResolver r = mContext.getContentResolver();
		Cursor c = r.query(WeatherForecastProvider.CONTENT_URI, 
				null, "cityid=?", new String[]{mCityId}, null);
		if (c.getCount() == 0){
		    c.close();
			return;
		}
		
		changeTempUnit(c);
		
		c.close();
	}
	
	/**
	 * Like setTemp, but redraws only the date line through changeWeekOnOff.
	 */
	public void setWeek() {
		if (mCityId == null) {
			return;
		}
		
		ContentResolver r = mContext.getContentResolver();
		Cursor c = r.query(WeatherForecastProvider.CONTENT_URI, 
				null, "cityid=?", new String[]{mCityId}, null);
		if (c.getCount() == 0){
		    c.close();
			return;
		}
		
		changeWeekOnOff(c);
		
		c.close();
	}
	
	/**
	 * Moves to the first row on every call, so callers never position the cursor themselves and
	 * only row one is read; on an empty cursor it returns null. The column index is looked up by
	 * name on each call.
	 */
	private String getWeatherInfoString(Cursor c, String column) {
		String info = null;
		if (c.moveToFirst()) {
			int columnIndex = c.getColumnIndex(column);
			info = c.getString(columnIndex);
		}
		return info;
	}
	
	/**
	 * Same date and week-number logic as in setData, kept separate so setWeek can redraw
	 * current_date alone.
	 */
	private void changeWeekOnOff(Cursor c) {
		Resources rs = mContext.getResources();
		String todayWeek = WeatherUtil.getWeekDay(getWeatherInfoString(c, "firstday"));
		String todayWeekPo = rs.getString(rs.getIdentifier(WEEKDAY_PREFIX + todayWeek, "string", mContext.getPackageName()));
		String todayDateTmp = getWeatherInfoString(c, "obsdate1");
		String dateYear = todayDateTmp.split("/")[2];
		String dateMonth = todayDateTmp.split("/")[0];
		String dateDay = todayDateTmp.split("/")[1];
		String todayDate = todayWeekPo + ", " + dateMonth + "/" + dateDay;

		GregorianCalendar cal = new GregorianCalendar(Integer.parseInt(dateYear), Integer.parseInt(dateMonth) - 1, Integer.parseInt(dateDay));
		String weekNum = mContext.getString(R.string.current_week, Integer.valueOf(cal.get(Calendar.WEEK_OF_YEAR)));

		if ("On".equals(WeatherUtil.getWeekOnOffFromPrefrence(mContext))) {
			current_date.setText("(" + weekNum + ") " + todayDate);
		} else {
			current_date.setText(todayDate);
		}
	}
	
	/**
	 * Builds both the Fahrenheit and Celsius strings, then picks one set by the temperature
	 * preference: exactly C selects Celsius and any other value Fahrenheit. Wind and rain are
	 * stored in imperial units and converted here, while Celsius temperatures come from their own
	 * columns ending in c rather than from conversion.
	 */
	@SuppressWarnings("deprecation")
	private void changeTempUnit(Cursor c) {
	    WeatherUtil.VMwareLog("WeatherDev", "before change f/c cityName=" 
	            + getWeatherInfoString(c, "cityname"));
	    
	    
		//Windspeed from MPH to KPH (distance) multiple 1.609
		//Rainamount from IN to mm multiple 25.4
		String wind_speed_F;
		String wind_speed_C;
		String rain_mount_F;
		String rain_mount_C;
		
		wind_speed_F = getWeatherInfoString(c, "windspeed");
		// A missing wind speed shows "--" in both unit modes.
		if ( wind_speed_F == null ) {
			wind_speed_F = "--";
			wind_speed_C = "--";
		} else {
			// Converted to a whole number, rounding half up: if string2int reads "10" as 10, then
			// 10 × 1.609 = 16.09 gives 16, and 25 gives 40.225, which becomes 40.
			wind_speed_C = String.valueOf(new BigDecimal(WeatherUtil.string2int(wind_speed_F)
		  					 * 1.609).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
		}
		
		rain_mount_F = getWeatherInfoString(c, "rainamount");
		if ( rain_mount_F == null ) {
			rain_mount_F = "--";
			rain_mount_C = "--";
		} else {
			// Commas become points before parsing, so "0,5" reads like "0.5". If string2double
			// yields 0.5, then 0.5 × 25.4 = 12.7, rounded half up to two decimals, and doubleValue
			// drops the trailing zero, so "12.7" is shown.
			rain_mount_C = String.valueOf(new BigDecimal(WeatherUtil.string2double(rain_mount_F.replace(",", ".")) 
									 * 25.4).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
			
		}
		
		// Concatenation runs even when the column is null, so a missing value shows as "null°F".
		String todayTemp = getWeatherInfoString(c, "todaytemp") + "°F";
		String todayTempC = getWeatherInfoString(c, "todaytempc") + "°C";
        // The low comes first: low 50 and high 68 give "50°/68°", with no unit letter, unlike the
        // current temperature.
        String todayHlTemp = getWeatherInfoString(c,
                "firstlowtemp")
                + "°/"
                + getWeatherInfoString(c, "firsthightemp")
                + "°";
        String todayHlTempC = getWeatherInfoString(c,
                "firstlowtempc")
                + "°/"
                + getWeatherInfoString(c,
                        "firsthightempc") + "°";
		String firstDayTemp = getWeatherInfoString(c, "secondlowtemp")
		        + "°/" 
		        + getWeatherInfoString(c, "secondhightemp")
		        + "°";
		String secondDayTemp = getWeatherInfoString(c, "thirdlowtemp") 
				+ "°/" + getWeatherInfoString(c, "thirdhightemp") + "°";
		String thirdDayTemp = getWeatherInfoString(c, "forthlowtemp") 
				+ "°/" + getWeatherInfoString(c, "forthhightemp") + "°";
		String forthDayTemp = getWeatherInfoString(c, "fifthlowtemp") 
				+ "°/" + getWeatherInfoString(c, "fifthhightemp") + "°";
		
		String firstDayTempC = getWeatherInfoString(c, "secondlowtempc") 
				+ "°/" + getWeatherInfoString(c, "secondhightempc") + "°";
		String secondDayTempC = getWeatherInfoString(c, "thirdlowtempc") 
				+ "°/" + getWeatherInfoString(c, "thirdhightempc") + "°";
		String thirdDayTempC = getWeatherInfoString(c, "forthlowtempc") 
				+ "°/" + getWeatherInfoString(c, "forthhightempc") + "°";
		String forthDayTempC = getWeatherInfoString(c, "fifthlowtempc") 
				+ "°/" + getWeatherInfoString(c, "fifthhightempc") + "°";
			
        if ("C".equals(WeatherUtil.getTempCFFromPrefrence(mContext))) {
			current_temp.setText(todayTempC);
			forecast_temp1.setText(firstDayTempC);
			forecast_temp2.setText(secondDayTempC);
			forecast_temp3.setText(thirdDayTempC);
			forecast_temp4.setText(forthDayTempC);
            current_hl_temp.setText(todayHlTempC);
            wind_int.setText(wind_speed_C);
            // A stored "0.00" is shown as-is rather than the converted value
            if (rain_mount_F.equals("0.00")) {
                // Converting would print "0.0": 0 × 25.4 rounded to two places and turned back
                // into a double loses the second zero.
                rain_int.setText("0.00");
            } else {
                rain_int.setText(rain_mount_C);
            }
            wind_unit.setText(R.string.wind_unit_C);
            rain_unit.setText(R.string.rain_unit_C);
		} else {
			current_temp.setText(todayTemp);
			forecast_temp1.setText(firstDayTemp);
			forecast_temp2.setText(secondDayTemp);
			forecast_temp3.setText(thirdDayTemp);
			forecast_temp4.setText(forthDayTemp);
            current_hl_temp.setText(todayHlTemp);
            wind_int.setText(wind_speed_F);
            // Fahrenheit mode shows the stored wind and rain strings unconverted, keeping a
            // decimal comma if the row has one.
            rain_int.setText(rain_mount_F);
            wind_unit.setText(R.string.wind_unit_F);
            rain_unit.setText(R.string.rain_unit_F);
		}
	}
	
	/**
	 * Both stay 0 until setData parses a row, and keep the last values when a later call finds
	 * none.
	 */
	public double getLon() {
		return mLon;
	}
	
	public double getLat() {
		return mLat;
	}

}
