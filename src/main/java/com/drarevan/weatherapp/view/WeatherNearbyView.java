/*
 * Builds and keeps up to date a list of up to six cities near a chosen city, shown in a layout
 * that the constructor inflates. setData reads the chosen city's coordinates, admin area and
 * country from the forecast provider. It fills nearbyList and cityIdList through up to three
 * widening getNearbyList queries, binds them to a SimpleAdapter, and starts a refresh when the
 * header name changes. updateNearbyData then refreshes the cities one at a time through a
 * WeatherActionProvider; each success, error or timeout callback advances updatePos and requests
 * the next id, and a success also rewrites the matching row through updateNearbyCity. setData must
 * run before any refresh callback arrives, because updateNearbyCity notifies the adapter that
 * setData creates.
 */
package com.drarevan.weatherapp.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.drarevan.weatherapp.R;
import com.drarevan.weatherapp.network.WeatherActionProvider;
import com.drarevan.weatherapp.provider.WeatherCityNameLocalProvider;
import com.drarevan.weatherapp.provider.WeatherForecastProvider;
import com.drarevan.weatherapp.provider.WeatherNearbyProvider;
import com.drarevan.weatherapp.util.WeatherUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherNearbyView {
	public static String TAG = "WeatherNearbyView";
	/**
	 * Static, so every instance shares it and the latest constructor call overwrites it.
	 */
	static Context mContext;  
	public Boolean needUpdate = false;
       
	View currView;
	private LinearLayout nearbyTagLayout;
	private LinearLayout nearbyListLayout;
	private RelativeLayout nearbyBg;
    private WeatherActionProvider actionNearbyUpdateProvider;
    private WeatherActionProvider.OnNearbyListener nearbyListener;
    /**
     * Created by setData and replaced on each call that finds forecast data; null until then.
     */
    private SimpleAdapter adapter = null;  
    ListView listView;  
    String mCityId;
   
    private String oldCityName;
    /**
     * Holds the row most recently built by getNearbyList; a new map is made for every row.
     */
    private Map<String, Object> nearbyMap;
    /**
     * Holds city ids in the same order as the rows of nearbyList; the refresh sequence walks it by
     * updatePos.
     */
    private List<String> cityIdList = new ArrayList<String>();
    private List<Map<String, Object> > nearbyList = new ArrayList<Map<String, Object>>();
    /**
     * Index into cityIdList of the city whose refresh was last requested.
     */
    private int updatePos;


	/**
	 * Inflates the layout with no parent and wires the click handlers and the refresh listener;
	 * the list stays empty until setData runs.
	 */
	public WeatherNearbyView(Context context, String cityId) {
		mContext = context;
		mCityId = cityId;
		currView = LayoutInflater.from(mContext).inflate(R.layout.weather_nearby, null);

		initActionProvider();
	}

	public View getView() {
		return currView;    
	}
	
	public String getCityId(){
		return mCityId;
	}
	
    private void initActionProvider() {
		nearbyTagLayout = (LinearLayout)currView.findViewById(R.id.nearbyTag_layout);
		nearbyTagLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		nearbyListLayout = (LinearLayout)currView.findViewById(R.id.nearbyList_layout);
		nearbyListLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Background clicks go to the listener set through setOnNearbyBgListener, if one is set.
		nearbyBg = (RelativeLayout)currView.findViewById(R.id.nearbyBg_layout);
		nearbyBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nearbyBgListener != null) {
					nearbyBgListener.doClicked();
				}
			}
		});  
		    	
		actionNearbyUpdateProvider = new WeatherActionProvider(mContext, TAG);
		// Every outcome moves on to the next city, so one failed or slow city does not stop the
		// chain; the timeout path also kills the provider's thread first.
		nearbyListener = new WeatherActionProvider.OnNearbyListener() {
			@Override
			public void doNearbyUpdate(String cityId) {
				updateNearbyCity(cityId);
				getNextCityInfo();
			}

			@Override
			public void doNearbyUpdateError(String cityId) {
				getNextCityInfo();
			}

			@Override
			public void doNearbyUpdateTimeout(String cityId) {
				actionNearbyUpdateProvider.killThread();
				getNextCityInfo();
			}
		};
		actionNearbyUpdateProvider.setOnNearbyListener(nearbyListener);
    }	
	
	/**
	 * Rebuilds one row from the stored forecast after a successful refresh, taking the name from
	 * the local name table first and falling back to the forecast's cityname; with no forecast row
	 * the list is left unchanged.
	 */
	private void updateNearbyCity(String cityId){
		ContentResolver cr = mContext.getContentResolver();

		Cursor c2 = cr.query(WeatherCityNameLocalProvider.CONTENT_URI, null,
				"cityid=?",
				new String[] { cityId }, null);
		String updateName = null;
		if (c2.getCount() == 0) {
			updateName = null;
		} else {
			c2.moveToFirst();
			updateName = getWeatherInfoString(c2, "cityname");
		}
		c2.close();
		Cursor c = cr.query(WeatherForecastProvider.CONTENT_URI, null,
				"cityid=?",
				new String[] { cityId }, null);
		if (c.getCount() != 0) {
			c.moveToFirst();
			if (updateName == null)
				updateName = getWeatherInfoString(c, "cityname");
			String url = getWeatherInfoString(c, "todayweatherurl");
			String iconNum = getWeatherInfoString(c, "todayweathericonpath");
			String weatherText = getWeatherInfoString(c, "todayweathertext");
	    	String tempF = getWeatherInfoString(c, "firstlowtemp") +
	    				"°F" +
	    				"/" +
	    				getWeatherInfoString(c, "firsthightemp") +
	    				"°F";
	    	String tempC = getWeatherInfoString(c, "firstlowtempc") +
	    				"°C" +
	    				"/" +
	    				getWeatherInfoString(c, "firsthightempc") +
	    				"°C";
	    	// Shows low/high in Fahrenheit unless the preference is exactly "C"; for example, a
	    	// low of 50 and a high of 68 give "50°F/68°F".
	    	String temp = tempF;
			if("C".equals(WeatherUtil.getTempCFFromPrefrence(mContext))) {
				temp = tempC;
			}
			// Looks up the icon by resource name; getIdentifier returns 0 when no drawable has
			// that name.
			int weatherIconId = mContext.getResources().getIdentifier("forecast_385_"+ WeatherCurrentView.getForecastIconNum(iconNum), 
					"drawable", mContext.getPackageName());  
			Map<String, Object> tmpMap = new HashMap<String, Object>();
			tmpMap.put("cityid", cityId);
	    	tmpMap.put("cityname", updateName);   
	    	tmpMap.put("icon", weatherIconId);  
	    	tmpMap.put("details", weatherText);  
	    	tmpMap.put("temp", temp); 
	    	tmpMap.put("url", url); 
	    	
	    	// Replaces only the first row whose cityid matches by reference or equals; if no row
	    	// matches, the new map is dropped, but the adapter is still notified.
	    	for(int i=0; i<nearbyList.size(); i++){
	    		Object listCityId = nearbyList.get(i).get("cityid");
	    		if(listCityId == cityId || (cityId != null && cityId.equals(listCityId))){
					nearbyList.set(i, tmpMap);
					break;
	    		}
	    	}
	    	adapter.notifyDataSetChanged();
	    	
			c.close();
		} else {
			c.close();
		}
	}
	
	/**
	 * Once updatePos reaches the size of cityIdList, no further request is sent and the chain
	 * ends.
	 */
	private void getNextCityInfo(){
		updatePos++;
		if(updatePos < cityIdList.size()){
			String nextId = cityIdList.get(updatePos).toString();
			actionNearbyUpdateProvider.refreshWeatherInfo(mContext, nextId,
					WeatherActionProvider.ACTION_TYPE_NEARBY_UPDATE);
		}
	}	
    
    /**
     * A null cityId, or no forecast row for it, returns without touching the list, the header or
     * the adapter.
     */
    public void setData(String cityId, String cityShowName){
    	if(cityId != null){
			ContentResolver cr = mContext.getContentResolver();
			Cursor c = cr.query(WeatherForecastProvider.CONTENT_URI, null,
					"cityid=?",
					new String[] { cityId }, null);
			if (c.getCount() == 0) {
				c.close();
				return;
			} else {
				nearbyList.clear();
				cityIdList.clear();
				c.moveToFirst();
				final String currLon = getWeatherInfoString(c, "longitude");
				final String currLat = getWeatherInfoString(c, "latitude");
				final String cityName = cityShowName + " ";
				final String currCountryCode = getWeatherInfoString(c, "country");
				final String currAdminArea = getWeatherInfoString(c, "adminarea");
				TextView nearbyCityTextView = (TextView)currView.findViewById(R.id.nearby_list_view_tag);
				// Saves the previous header text before overwriting it, so the end of the method
				// can tell whether the shown city changed.
				oldCityName = nearbyCityTextView.getText().toString();
				nearbyCityTextView.setText(cityName);
				c.close();
				// Bounds a box of ±15 degrees for the third tier; for example, a longitude of 10
				// gives 25 and -5. A null or non-numeric coordinate makes parseDouble throw.
				final double lonLimitMax = Double.parseDouble(currLon)+15;
				final double lonLimitMin = Double.parseDouble(currLon)-15;
				final double latLimitMax = Double.parseDouble(currLat)+15;
				final double latLimitMin = Double.parseDouble(currLat)-15;				
				
				String[] proj = new String[] { 
			    		  "cityid", 
			    		  "cityname",
					};
				// Up to six cities: same admin area first, then same country, then a 15 degree box
				String selection = "adminarea=? and cityid!=?";
				String[] selectionArgs = new String[] {currAdminArea, cityId};
				// Order by squared distance from the current city
				String sortOrder = "((lon-(" + currLon + "))*(lon-(" + currLon + "))+(lat-("
									 + currLat + "))*(lat-(" + currLat + ")))";				
				getNearbyList(cityId, proj, selection, selectionArgs, sortOrder);

				// A later tier runs only when the earlier ones left fewer than six rows, and
				// getNearbyList adds only as many rows as slots remain.
				if(nearbyList.size() < 6){
					selection = "adminarea!=? and country=? and cityid!=?";
					selectionArgs = new String[] {currAdminArea, currCountryCode, cityId};
					getNearbyList(cityId, proj, selection, selectionArgs, sortOrder);					
				}

				if(nearbyList.size() < 6){
					// The arguments follow the placeholders in order: lon below the maximum, lon
					// above the minimum, lat above the minimum, lat below the maximum, then the
					// excluded id.
					selection = "adminarea!=? and country!=? and lon<( ? ) and lon >(?) and lat>( ? ) and lat<( ? ) and cityid!=?";
					selectionArgs = new String[] { currAdminArea, currCountryCode,
							String.valueOf(lonLimitMax), String.valueOf(lonLimitMin), String.valueOf(latLimitMin),String.valueOf(latLimitMax), cityId};
					getNearbyList(cityId, proj, selection, selectionArgs, sortOrder);					
				}
				
		    	// Binds four of the row keys to views; cityid and url stay in each map for
		    	// updateNearbyCity and for item clicks.
		    	adapter = new SimpleAdapter(mContext,
		    			nearbyList,
		    			R.layout.weather_nearby_item,
		    			new String[] {"cityname", "icon", "details", "temp"}, 
		    			new int[] {R.id.nearby_list_item_city_name, R.id.nearby_list_item_weather_icon, R.id.nearby_list_item_weather_info, R.id.nearby_list_item_weather_temp});    
		    	
		    	listView = (ListView) currView.findViewById(R.id.nearby_list);  
		        listView.setAdapter(adapter);
				// Opens the row's forecast URL, skipping a null, empty or single-space value.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){  
		            @Override
		            public void onItemClick(AdapterView<?> parent, View view,
		                    int position, long id) {  
		            	Object urlValue = nearbyList.get(position).get("url");
		            	String cityUrl = urlValue != null ? urlValue.toString() : null;
		            	if(cityUrl != null && !"".equals(cityUrl) && !" ".equals(cityUrl)){
				            goToUrl(cityUrl);
		            	}
		            }  
		        });
				
				// Both strings carry the same trailing space, so calling setData again with the
				// same name does not restart the refresh chain.
				if(!oldCityName.equals(cityName)){
					updateNearbyData();
				}
			}
    	}
    }
    
    /**
     * Appends rows from the cursor in sort order, up to 6 minus the current size; for example,
     * with 4 rows already listed and 10 matches, it takes the first 2. Each row's name comes from
     * the local name table, or from the forecast when that table has none. A city with no forecast
     * row gets the loading icon and empty text, temperature and URL.
     */
    public void getNearbyList(String curCityId, String[] proj, String selection, String[] selectionArgs, String sortOrder){
		ContentResolver cr = mContext.getContentResolver();
		Cursor c = cr.query(WeatherNearbyProvider.CONTENT_URI, proj, selection, selectionArgs, sortOrder);
		if (c.getCount() == 0) {
			c.close();
			return;
		} else {
			// With six or more rows already listed, needNum is zero or less and the loop below
			// does not run.
			int needNum = 6-nearbyList.size();
			int limitNum = 0;
			if(c.getCount() <= needNum){
				limitNum = c.getCount();
			}else{
				limitNum = needNum;
			} 				
			WeatherUtil.VMwareLog("Casey", "the count of cursor: "+ c.getCount() + "; need Num: " +needNum + "; limit Num: "  + limitNum);
			for (int rowPos = 0; rowPos < limitNum; rowPos++) {
				c.moveToPosition(rowPos);
				String tmpCityId = getWeatherInfoString(c, "cityid");
				
				Cursor c2 = cr.query(WeatherCityNameLocalProvider.CONTENT_URI, null,
						"cityid=?",
						new String[] { tmpCityId }, null);
				String name = null;
				if(c2.getCount() == 0) {
					name = null;
				} else {
					c2.moveToFirst();
					name = getWeatherInfoString(c2, "cityname");
				}
				c2.close();				
				
				// These defaults stay in place when the forecast query finds no row for the city.
				String temp = "";
				int weatherIconId = R.drawable.refresh_loading_01;
				String weatherText = "";
				String cityUrl = "";
				
				Cursor tmpCursor = cr.query(WeatherForecastProvider.CONTENT_URI, null,
						"cityid=?",
						new String[] { tmpCityId }, null);
				if(tmpCursor.getCount() > 0){		
					tmpCursor.moveToFirst();
					if (name == null)
						name = getWeatherInfoString(tmpCursor, "cityname");
					String iconNum = getWeatherInfoString(tmpCursor, "todayweathericonpath");
					weatherText = getWeatherInfoString(tmpCursor, "todayweathertext");
					cityUrl = getWeatherInfoString(tmpCursor, "todayweatherurl");
	    	    	String tempFString = getWeatherInfoString(tmpCursor, "firstlowtemp") +
	    	    				"°F" +
	    	    				"/" +
	    	    				getWeatherInfoString(tmpCursor, "firsthightemp") +
	    	    				"°F";
	    	    	String tempCString = getWeatherInfoString(tmpCursor, "firstlowtempc") +
	    	    				"°C" +
	    	    				"/" +
	    					getWeatherInfoString(tmpCursor, "firsthightempc") +
	    	    				"°C";
					if("C".equals(WeatherUtil.getTempCFFromPrefrence(mContext))) {
						temp = tempCString;
					}
					else{
						temp = tempFString;
					}
					weatherIconId = mContext.getResources().getIdentifier("forecast_385_"+ WeatherCurrentView.getForecastIconNum(iconNum),
					"drawable", mContext.getPackageName());  
				}
				tmpCursor.close();	    	
				
		    	nearbyMap = new HashMap<String, Object>();
				nearbyMap.put("cityid", tmpCityId);
				nearbyMap.put("cityname", name);
				nearbyMap.put("icon", weatherIconId);  
				nearbyMap.put("details", weatherText);  
				nearbyMap.put("temp", temp); 
				nearbyMap.put("url", cityUrl);
				nearbyList.add(nearbyMap);
				cityIdList.add(tmpCityId);								
			}
			c.close();
		}
    }
    
    /**
     * Restarts the sequence at index 0; with an empty list, no request is sent.
     */
    public void updateNearbyData(){
		updatePos = 0;
		if(!cityIdList.isEmpty()){
			String id = cityIdList.get(updatePos).toString();
			actionNearbyUpdateProvider.refreshWeatherInfo(mContext, id,
					WeatherActionProvider.ACTION_TYPE_NEARBY_UPDATE);
		}
    }
	
    /**
     * Reads the named column from the cursor's current row, so the caller must have moved the
     * cursor to a row first.
     */
    private String getWeatherInfoString(Cursor c, String column) {
    	int index = c.getColumnIndex(column);
    	return c.getString(index);
    }
    
    private void goToUrl (String weatherUrl) {
    	if(weatherUrl != null && !"".equals(weatherUrl) && !" ".equals(weatherUrl)){
			Uri uriUrl = Uri.parse(weatherUrl);
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
			// The new-task flag lets startActivity work when mContext is not an activity.
			launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(launchBrowser);
    	}
	}
    
	/**
	 * Callback for clicks on the background layout, set through setOnNearbyBgListener.
	 */
	public interface OnNearbyBgListener {
		public void doClicked();
	}

	private OnNearbyBgListener nearbyBgListener = null;
	
	public void setOnNearbyBgListener(OnNearbyBgListener l) {
		this.nearbyBgListener = l;
	}  	
}
