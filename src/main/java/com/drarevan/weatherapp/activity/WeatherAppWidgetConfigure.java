/*
 * Confirms or rejects placing the weather widget and, when it is accepted, drives its hourly
 * refresh. onCreate counts the provider's placed widgets and asks WidgetUtil for a city id.
 * Exactly one widget with a city is accepted, updated at once and given a repeating timer, while
 * more widgets or no city give a toast and RESULT_CANCELED. The TimerTask runs on the Timer's own
 * thread and only posts message 1, so the handler does the update on the thread that built it. The
 * handler stops the timer once no widgets remain.
 */
package com.drarevan.weatherapp.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.drarevan.weatherapp.R;
import com.drarevan.weatherapp.util.WeatherUtil;
import com.drarevan.weatherapp.util.WidgetUtil;

import java.util.Timer;
import java.util.TimerTask;

public class WeatherAppWidgetConfigure extends Activity {


	/**
	 * Stays at its default 0 when the intent has no extras, as with the intent the provider's
	 * onUpdate sends.
	 */
	int mAppWidgetId;
	Context mContext = null;

	@Override
	protected void onCreate( Bundle savedInstanceState ) 
	{

		mContext = getApplicationContext();
		if (mContext!=null){

			Intent configureIntent = getIntent();

			//get the app widget id from the AppWidgetManager.EXTRA_APPWIDGET_ID extra
			Bundle extras = configureIntent.getExtras();
			if (extras != null) {
				mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 
						AppWidgetManager.INVALID_APPWIDGET_ID);
			}    

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance( mContext );

			ComponentName thisWidget = new ComponentName( mContext, WeatherAppWidgetProvider.class );  

			int appwidgetids[] = appWidgetManager.getAppWidgetIds( thisWidget );

			//it would return null if there is no city added

			String cityID = WidgetUtil.getCityIdForWidget(mContext);
			WeatherUtil.VMwareLog("Dana", "WeatherAppWidgetConfigure widget num: "+appwidgetids.length
					+"; the first cityid: "+cityID);

			if (appwidgetids.length == 1 && null != cityID) {
				WeatherUtil.VMwareLog("Dana", "will update widget and start timer");

				WidgetUtil.updateWidget(mContext, cityID);

				// The first run waits 5000 ms and then repeats every 60 * 60 * 1000 = 3,600,000
				// ms, one hour. The Timer thread keeps running after finish(), so the refresh
				// continues until the handler cancels it.
				timer.schedule(task, 5000, 60 * 60 * 1000); // startup auto update weather info

				Intent resultValue;					
				resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
				setResult( RESULT_OK, resultValue );

				finish();
				super.onCreate(savedInstanceState);

			}else if( appwidgetids.length > 1){
				Toast.makeText(mContext, R.string.widget_added, Toast.LENGTH_SHORT).show();

				Intent resultValue;					
				resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
				setResult( RESULT_CANCELED, resultValue );
				// Only the accepting branch schedules the timer; here its thread is ended.
				timer.cancel();

				finish();
				super.onCreate(savedInstanceState);
			}else{
				// Reached with one widget but no city, or with no widgets at all.
				Toast.makeText(mContext, R.string.no_city, Toast.LENGTH_SHORT).show();

				Intent resultValue;					
				resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
				setResult( RESULT_CANCELED, resultValue );
				timer.cancel();

				finish();
				super.onCreate(savedInstanceState);
			}

		}
	}


	Timer timer = new Timer();
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance( mContext );
				ComponentName thisWidget = new ComponentName( mContext, WeatherAppWidgetProvider.class );  
				int appwidgetids[] = appWidgetManager.getAppWidgetIds( thisWidget );
				// When every widget has been removed, the task and timer are cancelled and nulled.
				// The null check makes a message queued before the cancel skip this cleanup
				// instead of calling on a null timer.
				if (appwidgetids.length == 0) {

					if (timer!=null){
						task.cancel();
						task = null;
						timer.purge();
						timer.cancel();
						timer = null;
					}
					break;
				}

				WeatherUtil.VMwareLog("Dana", "It's time to auto-update widget");

				String cityID = WidgetUtil.getCityIdForWidget(mContext);
				WidgetUtil.widgetAutoUpdate(mContext, cityID);

				break;

			}
			super.handleMessage(msg);
		}
	};

	TimerTask task = new TimerTask() {
		public void run() {
			WeatherUtil.VMwareLog("Dana", "timertask run");
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};

}
