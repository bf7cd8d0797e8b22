/*
 * Runs weather-server requests on a background HandlerThread, parses each XML reply with a SAX
 * handler, and reports success, failure or timeout to registered listeners on the thread that
 * built the provider. Each request method first arms a 30-second Timer through startTimer. It then
 * posts a Runnable to the worker queue that fills a URL template, fetches and parses the reply
 * with getCityWeather, and sends a typed message with sendMsg. The shared volatile timeOut flag
 * decides who reports: if the timer fires first it sends the timeout message and the worker later
 * only resets the flag; otherwise the worker sends the result message. taskHandler turns each
 * message's type string into a call on the matching listener.
 */
package com.drarevan.weatherapp.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.drarevan.weatherapp.util.WeatherUtil;

import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * This class is used for network procedure send request and parse the response.
 *
 */
public class WeatherActionProvider{
	private static final String TAG = "WeatherActionProvider";
	/**
	 * Request timeout in milliseconds: 30 * 1000 = 30000, so the timeout message goes out 30
	 * seconds after a request is armed unless the worker cancels the timer first.
	 */
	private static final int TIMEOUT_INTER = 30 * 1000;
	
	public static String ACTION_TYPE_GPS_UPDATE_CURRENT = "GPSUpdateWeather";
	public static String ACTION_TYPE_GPS_UPDATE_CURRENT_ERROR = "GPSUpdateWeatherError";
	public static String ACTION_TYPE_GPS_UPDATE_CURRENT_TIMEOUT = "GPSUpdateWeatherTimeout";
	
	public static String ACTION_TYPE_UPDATE_CURRENT = "UpdateWeather";
	public static String ACTION_TYPE_UPDATE_CURRENT_ERROR = "UpdateWeatherError";
	public static String ACTION_TYPE_UPDATE_CURRENT_TIMEOUT = "UpdateWeatherTimeout";
	
	public static String ACTION_TYPE_SEARCH = "Search";
	public static String ACTION_TYPE_SEARCH_ERROR = "SearchError";
	public static String ACTION_TYPE_SEARCH_TIMEOUT = "SearchTimeout";
	
	public static String ACTION_TYPE_NEARBY_UPDATE = "NearbyUpdate";
	public static String ACTION_TYPE_NEARBY_UPDATE_ERROR = "NearbyUpdateError";
	public static String ACTION_TYPE_NEARBY_UPDATE_TIMEOUT = "NearbyUpdateTimeout";
	
	public static String ACTION_TYPE_WIDGET_UPDATE = "WidgetAutoUdpate";
	
	/**
	 * Templates filled by String.format: %s takes the city id or the URL-encoded search text and
	 * %d the language id; the dynamic one takes latitude and longitude rounded to two decimals, so
	 * 31.2304 becomes 31.23.
	 */
	public final static String updateLink = "http://weather-feed.example/widget/partner/weather-data.asp?location=%s&LangId=%d&xmlVersion=5";
	public final static String searchLink = "http://weather-feed.example/widget/partner/city-find.asp?location=%s&LangId=%d";
	public final static String dynamicLink = "http://weather-feed.example/widget/partner/weather-data.asp?latitude=%.2f&longitude=%.2f&Langid=%d&xmlVersion=5";
	
	/**
	 * Timer of the most recent request; startTimer cancels and replaces it, so only the latest
	 * request can still time out.
	 */
	private Timer timer;
	/**
	 * One listener per kind; a setter replaces the previous one, and while a field is null its
	 * events are dropped.
	 */
	private OnUpdateActionListener actionUpdateListener = null;
	private OnGPSUpdateActionListener actionGPSUpdateListener = null;
	private OnNearbyListener nearbyListener = null;
	private OnlineSearchListener onlineSearchListener = null;
	private OnUpdateWidgetListener widgetUpdateListener = null;
	
	/**
	 * Static, so every instance shares one worker queue; each new instance starts a fresh
	 * HandlerThread and repoints all instances at it.
	 */
	private static Handler sWorkerQueue;
	private static HandlerThread sWorkerThread;
	static Timer errorIconTimer ;
	
	/**
	 * Internal codes passed from taskHandler to the do*Action methods to pick the success, error
	 * or timeout callback.
	 */
	private int ACTION_UPDATE = 0;
	private int ACTION_UPDATE_ERROR = 1;
	private int ACTION_UPDATE_TIMEOUT = 2;
	private int ACTION_SEARCH = 3;	
	
	/**
	 * appId names the worker thread. getLooper waits until the started thread has its Looper, and
	 * the Handler built on it runs posted work one at a time, in order, on that thread.
	 */
	public WeatherActionProvider(Context context, String appId) {
		sWorkerThread = new HandlerThread(appId);
		sWorkerThread.start();
		if(sWorkerThread != null && sWorkerThread.getLooper() != null)
		{
			sWorkerQueue = new Handler(sWorkerThread.getLooper());
		}
	}
	
	/**
	 * Interrupts the shared worker thread, which belongs to the most recently constructed
	 * instance.
	 */
	public void killThread(){
		WeatherUtil.VMwareLog("Mira", "run in killThread");
		sWorkerThread.interrupt();
	}
	
	/**
	 * This method is to refresh weather infomation from the weather server by city id.
	 * 
	 * @param context
	 * @param cityId
	 * @param type
	 */
	public void refreshWeatherInfo(final Context context, final String cityId,
			final String type) {

		// The timeout is armed before the work is queued, so the 30-second window also covers time
		// spent waiting on the worker queue.
		startTimer(TIMEOUT_INTER, type, context, cityId);
		// This request keeps its own Timer because a later startTimer call replaces the field, and
		// cancelling the field would stop the newer request's timeout instead.
		final Timer requestTimer = timer;
		WeatherUtil.VMwareLog("Orin", "refreshWeatherInfo startTimer" );

		// Clears queued worker messages with what code 0 before adding this request.
		sWorkerQueue.removeMessages(0);
		sWorkerQueue.post(new Runnable(){
			@Override
			public void run(){
				WeatherUtil.VMwareLog("Orin","refreshWeatherInfo run");
				Boolean status=true;
				try{
					int langId = WeatherUtil.getSysLanguageId();
					URL url = new URL(String.format(updateLink, cityId,langId));
					
					WeatherUtil.VMwareLog(TAG,"Update weather url---->"+String.format(updateLink, cityId,langId));
					// getCityWeather returns true only when the reply was fetched and fully
					// parsed; any exception yields false.
					status = getCityWeather(url, context, type, cityId);
					WeatherUtil.VMwareLog("Orin","status="+status);
				}catch (MalformedURLException e){				
					e.printStackTrace();
				}

				
				// If the timer already fired, it has sent the timeout message, so the worker only
				// clears the flag for the next request; otherwise the worker reports the result
				// itself.
				if (false == timeOut) { // timer not time out 
					WeatherUtil.VMwareLog("Orin","timenotout.....type="+type+"; status： "+ status);
					// Success is reported under the nearby, widget or current-update type that
					// matches the request. A failure is reported as a nearby error for nearby
					// requests and as a current-update error for all others, widget requests
					// included.
					if( status ){						
					   if(ACTION_TYPE_NEARBY_UPDATE.equals(type)){
						  sendMsg(ACTION_TYPE_NEARBY_UPDATE, cityId);
					   }else if(ACTION_TYPE_WIDGET_UPDATE.equals(type)){
						   sendMsg(ACTION_TYPE_WIDGET_UPDATE, cityId);
					   }else{
						 sendMsg(ACTION_TYPE_UPDATE_CURRENT, cityId);
					   }					   					
					}
					else if(ACTION_TYPE_NEARBY_UPDATE.equals(type)) sendMsg(ACTION_TYPE_NEARBY_UPDATE_ERROR, cityId);
					else sendMsg(ACTION_TYPE_UPDATE_CURRENT_ERROR, cityId);
				} else{
					WeatherUtil.VMwareLog("Orin", "timeout.....to change to false");
					timeOut = false;
				}
				
				// Stops this request's timer whether or not it already fired.
				requestTimer.cancel();
			}
		    });		
	}

	public void refreshWeatherByDynamic(final Context context, final double latitude, 
			final double longitude, final String type) {
		
		// GPS requests have no city id, so "-1" is passed as the id to startTimer and
		// getCityWeather.
		startTimer(TIMEOUT_INTER, type, context, "-1");
		final Timer requestTimer = timer;
		WeatherUtil.VMwareLog("Orin", "refreshWeatherByDynamic startTimer" );

		sWorkerQueue.removeMessages(0);
		sWorkerQueue.post(new Runnable(){
			@Override
			public void run(){
				WeatherUtil.VMwareLog("Orin","refreshWeatherByDynamic run");
				Boolean status=true;
				try{
					int langId = WeatherUtil.getSysLanguageId();
					// Locale.US keeps a dot as the decimal separator; under a locale such as
					// German, %.2f would print 31,23 and change the query.
					URL url = new URL(String.format(Locale.US, dynamicLink, latitude,longitude,langId));
					
					WeatherUtil.VMwareLog("Orin", "ByDynamic Update weather url---->"+String.format(dynamicLink, latitude,longitude,langId));
					status = getCityWeather(url, context, type, "-1");
				}catch (MalformedURLException e){				
					e.printStackTrace();
				}

				// Cancelled before the flag check, so from here on the timeout task will not
				// start.
				requestTimer.cancel();
				if (false == timeOut) { // timer not time out 
					WeatherUtil.VMwareLog("Orin","dynamic timenotout.....type="+type);
					// On success only a GPS-type request sends a message, and it carries the id
					// from WeatherUtil.getDynamicCityIdFromPrefrence rather than "-1". Any failure
					// sends the GPS error with value "gps".
					if( status ){						
					   if(ACTION_TYPE_GPS_UPDATE_CURRENT.equals(type)){
						  sendMsg(ACTION_TYPE_GPS_UPDATE_CURRENT, WeatherUtil.getDynamicCityIdFromPrefrence(context));
					   }
					}
					else sendMsg(ACTION_TYPE_GPS_UPDATE_CURRENT_ERROR, "gps");
				} else{
					WeatherUtil.VMwareLog("Orin", "dynamic timeout...to modify false");
					timeOut = false;
				}

			}
		}); 
	}
	
	/**
	 * Written by the Timer thread and read and reset by the worker thread; volatile makes the
	 * timer's write visible to the worker.
	 */
	private volatile boolean timeOut = false;	
	
	/**
	 * Returns true if the first character of the string is an English (ASCII) letter.
	 */
	private boolean detecEN(String str) {
		boolean ret=true;
		if(str ==null || str.length()<1)
			ret = false;
		else{
			// "London" gives true, while a name whose first character has a code of 128 or above,
			// such as a Chinese name, gives false.
			ret = str.charAt(0) < 128 && Character.isLetter(str.charAt(0));
		}
		return ret;
	}
	
	/**
	 * This method is to get the search result from the weather server by city name.
	 */
	public void searchCityList(final Context context, final String cityName,
			final int paramInt, final String type, final int langid) {
		
		// Search has no city id, so null is passed; its timeout message carries "timeout" instead.
		startTimer(TIMEOUT_INTER, type, context, null);
		final Timer requestTimer = timer;
		sWorkerQueue.removeMessages(0);
		sWorkerQueue.post(new Runnable(){
			@Override
			public void run(){
				Boolean status=true;
				int langid_en = 1;
				try{
					URL url;
					// Names starting with an English letter are searched with language id 1; all
					// others, Chinese names among them, use the caller's langid.
					if (detecEN(cityName)){
						// URLEncoder turns spaces into plus signs and other non-safe bytes into
						// percent escapes, so "New York" is sent as New+York.
						url = new URL(String.format(searchLink, URLEncoder.encode(cityName, "UTF-8"), langid_en));
					}
					else{
						url = new URL(String.format(searchLink, URLEncoder.encode(cityName, "UTF-8"), langid));
					}
				
					WeatherUtil.VMwareLog(TAG,"Search url---->"+String.format(searchLink, cityName,langid));
					status = getCityWeather(url, context, type, null);
					
				}catch (MalformedURLException e){				
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				// Success is reported only when type is ACTION_TYPE_SEARCH, with the searched name
				// as the value; a failure always sends the search error.
				if (false == timeOut) { // timer not time out;
					if( status ){
						if(ACTION_TYPE_SEARCH.equals(type)){
							sendMsg(ACTION_TYPE_SEARCH, cityName);
						}
					}
					else sendMsg(ACTION_TYPE_SEARCH_ERROR, cityName);
				} else{
					timeOut = false;
				}
				
				requestTimer.cancel();
			}
		    });

	}
	
	/**
	 * Fetches url, decodes the body as UTF-8 and feeds it through a SAX parser to a
	 * WeatherForecastProviderHandler built from context and type; cityId is not used. Returns true
	 * only if the fetch and parse complete, and false on any exception, which is logged.
	 */
	public Boolean getCityWeather(URL url,Context context,String type,String cityId) throws MalformedURLException{
		Boolean b =false;
		try {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// The handler matches localName, which a parser fills in only when namespace-aware.
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		try {
			// Turning off external general and parameter entities keeps the parser from loading
			// resources named in the reply's DTD.
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// the parser does not support these features; parse anyway
		}
		WeatherForecastProviderHandler wbh = new WeatherForecastProviderHandler(context, type);
        xr.setContentHandler(wbh);
        // The reader is closed in the finally block even when parse throws; the exception then
        // reaches the outer catch and the method returns false.
        InputStreamReader isr = new InputStreamReader(url.openStream(), "UTF-8");
        InputSource is = new InputSource(isr);
        try {
            xr.parse(is); 
        } finally {
            isr.close();
        }
		b=true;
		} catch (Exception e) {
			Log.e(TAG, "getCityWeather error:"+e.toString());
			b=false;
		}
		return b;		
	}
	
	/**
	 * Arms a one-shot timeout for the next request, cancels the previous request's timer and clears
	 * timeOut. If the task fires first, it sets timeOut and sends the matching timeout message.
	 * "UpdateCityList", "GPSUpdateCityList" and any type not listed send nothing.
	 */
	public void startTimer(long time, final String type, final Context context, final String cityId) {
		timeOut = false;
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		// The task runs on the Timer's own thread; sendMsg hands its message to taskHandler, so
		// listener callbacks still run on the handler's thread.
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				WeatherUtil.VMwareLog("Timer", "Open URL timeout!!!!!! type="+type); 
				timeOut = true;
				if ("UpdateCityList".equals(type));
				else if (ACTION_TYPE_UPDATE_CURRENT.equals(type)){
					sendMsg(ACTION_TYPE_UPDATE_CURRENT_TIMEOUT, cityId);
				}else if ("GPSUpdateCityList".equals(type));
				else if (ACTION_TYPE_NEARBY_UPDATE.equals(type)){
					sendMsg(ACTION_TYPE_NEARBY_UPDATE_TIMEOUT, "timeout");					
				}else if (ACTION_TYPE_GPS_UPDATE_CURRENT.equals(type)){
					sendMsg(ACTION_TYPE_GPS_UPDATE_CURRENT_TIMEOUT, cityId);
				}else if (ACTION_TYPE_SEARCH.equals(type)){
					sendMsg(ACTION_TYPE_SEARCH_TIMEOUT, "timeout");
				}
			}
			
		};

		// Scheduled with a single delay, the task runs at most once, time milliseconds later.
		timer.schedule(task, time);
	}
	
	/**
	 * Precondition: startTimer has run at least once, because timer is null until then.
	 */
	public void stopTimer() {
		timer.cancel();
	}
	
	/**
	 * The handler for the message.
	 */
	private Handler taskHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle data = msg.getData();
			// Matches the "type" string from sendMsg to a listener family and outcome; the widget
			// type has only a success case, and unknown types are ignored.
			if(ACTION_TYPE_UPDATE_CURRENT.equals(data.getString("type"))) {
				doUpdateAction(ACTION_UPDATE, data.getString("value"));
			} else if(ACTION_TYPE_UPDATE_CURRENT_ERROR.equals(data.getString("type"))) { 
				doUpdateAction(ACTION_UPDATE_ERROR, data.getString("value"));
			} else if(ACTION_TYPE_UPDATE_CURRENT_TIMEOUT.equals(data.getString("type"))) { 
				doUpdateAction(ACTION_UPDATE_TIMEOUT, data.getString("value"));
			}  else if(ACTION_TYPE_GPS_UPDATE_CURRENT.equals(data.getString("type"))) { 
				doGPSUpdateAction(ACTION_UPDATE, data.getString("value"));
			}  else if(ACTION_TYPE_GPS_UPDATE_CURRENT_ERROR.equals(data.getString("type"))) { 
				doGPSUpdateAction(ACTION_UPDATE_ERROR, data.getString("value"));
			}  else if(ACTION_TYPE_GPS_UPDATE_CURRENT_TIMEOUT.equals(data.getString("type"))) { 
				doGPSUpdateAction(ACTION_UPDATE_TIMEOUT, data.getString("value"));
			} else if(ACTION_TYPE_NEARBY_UPDATE.equals(data.getString("type"))) {
				doNearbyUpdateAction(ACTION_UPDATE, data.getString("value"));
			} else if(ACTION_TYPE_NEARBY_UPDATE_ERROR.equals(data.getString("type"))) { 
				doNearbyUpdateAction(ACTION_UPDATE_ERROR, data.getString("value"));
			} else if(ACTION_TYPE_NEARBY_UPDATE_TIMEOUT.equals(data.getString("type"))) { 
				doNearbyUpdateAction(ACTION_UPDATE_TIMEOUT, data.getString("value"));
			} else if(ACTION_TYPE_SEARCH.equals(data.getString("type"))) { 
				doOnlineSearchUpdateAction(ACTION_UPDATE, data.getString("value"));
			}else if(ACTION_TYPE_SEARCH_ERROR.equals(data.getString("type"))) { 
				doOnlineSearchUpdateAction(ACTION_UPDATE_ERROR, data.getString("value"));
			} else if(ACTION_TYPE_SEARCH_TIMEOUT.equals(data.getString("type"))) { 
				doOnlineSearchUpdateAction(ACTION_UPDATE_TIMEOUT, data.getString("value"));
			} else if(ACTION_TYPE_WIDGET_UPDATE.equals(data.getString("type"))) { 
				doWidgetUpdate(ACTION_UPDATE, data.getString("value"));
			}
		};
	};
	
	private void sendMsg(String type, String value) {
		// Packs type and value under the keys "type" and "value" that handleMessage reads back;
		// the worker and Timer threads can call it because sendMessage only queues the message.
		Message message = new Message();
		Bundle data = new Bundle();
		data.putString("type", type);
		data.putString("value", value);
		message.setData(data);
		taskHandler.sendMessage(message);
	}
	
	/**
	 * Widget listeners get success only; a failed widget refresh arrives as an update error
	 * through doUpdateAction.
	 */
	private void doWidgetUpdate(int updateType, String value){
		if(widgetUpdateListener != null){
			if(updateType == ACTION_UPDATE){
				widgetUpdateListener.doUpdate(value);
			}
		}
	}
	
	public void setOnWidgetActionListener(OnUpdateWidgetListener listener){
		widgetUpdateListener = listener;
	}
	
	private void doUpdateAction(int updateType, String value){
		if(actionUpdateListener != null){
			if(updateType == ACTION_UPDATE){
				actionUpdateListener.doUpdate(value);
			} else if(updateType == ACTION_UPDATE_ERROR){
				actionUpdateListener.doUpdateError(value);
			} else if(updateType == ACTION_UPDATE_TIMEOUT){
				actionUpdateListener.doUpdateTimeout(value);
			}else if(updateType == ACTION_SEARCH){
				actionUpdateListener.doSearch();
			}
		}
	}
	
	public void setOnUpdateActionListener(OnUpdateActionListener listener){
		actionUpdateListener = listener;
	}
	
	private void doGPSUpdateAction(int updateType, String value){
		if(actionGPSUpdateListener != null){
			if(updateType == ACTION_UPDATE){
				actionGPSUpdateListener.doGPSUpdate(value);
			} else if(updateType == ACTION_UPDATE_ERROR){
				actionGPSUpdateListener.doGPSUpdateError(value);
			} else if(updateType == ACTION_UPDATE_TIMEOUT){
				actionGPSUpdateListener.doGPSUpdateTimeout(value);
			}
		}
	}
	
	public void setOnGPSUpdateActionListener(OnGPSUpdateActionListener listener){
		actionGPSUpdateListener = listener;
	}
	
	private void doOnlineSearchUpdateAction(int updateType, String cityName){
		if(onlineSearchListener != null){
			if(updateType == ACTION_UPDATE){
				onlineSearchListener.doOnlineSearchUpdate(cityName);
			} else if(updateType == ACTION_UPDATE_ERROR){
				onlineSearchListener.doOnlineSearchError(cityName);
			} else if(updateType == ACTION_UPDATE_TIMEOUT){
				onlineSearchListener.doOnlineSearchTimeout(cityName);
			}
		}
	}
	
	public void setOnlineSearchListener(OnlineSearchListener listener){
		onlineSearchListener = listener;
	}
	
	private void doNearbyUpdateAction(int updateType, String cityName){
		if(nearbyListener != null){
			if(updateType == ACTION_UPDATE){
				nearbyListener.doNearbyUpdate(cityName);
			} else if(updateType == ACTION_UPDATE_ERROR){
				nearbyListener.doNearbyUpdateError(cityName);
			} else if(updateType == ACTION_UPDATE_TIMEOUT){
				nearbyListener.doNearbyUpdateTimeout(cityName);
			}
		}
	}
	
	public void setOnNearbyListener(OnNearbyListener listener){
		nearbyListener = listener;
	}
	
	/**
	 * Callbacks receive the searched city name, except on timeout, where the value is the literal
	 * "timeout".
	 */
	public static interface OnlineSearchListener {		
		void doOnlineSearchUpdate(String cityName);
		void doOnlineSearchError(String cityName);
		void doOnlineSearchTimeout(String cityName);
	}
	
	/**
	 * For requests from refreshWeatherInfo, each callback receives the requested city id.
	 */
	public static interface OnUpdateActionListener{
		void doSearch();
		void doUpdate(String cityId);
		void doUpdateError(String cityId);
		void doUpdateTimeout(String cityId);
	}
	
	/**
	 * Success receives the id read from preferences, error receives "gps", and timeout receives
	 * "-1", the id refreshWeatherByDynamic passes to startTimer.
	 */
	public static interface OnGPSUpdateActionListener{
		void doGPSUpdate(String value);
		void doGPSUpdateError(String value);
		void doGPSUpdateTimeout(String value);
	}
	
	/**
	 * Success and error receive the requested city id, while timeout receives the literal
	 * "timeout".
	 */
	public static interface OnNearbyListener{
		void doNearbyUpdate(String cityId);
		void doNearbyUpdateError(String cityId);
		void doNearbyUpdateTimeout(String cityId);
	}
	
	/**
	 * Fired only after a successful widget-type refresh, with that request's city id.
	 */
	public static interface OnUpdateWidgetListener{
		void doUpdate(String cityId);
	}
}
