package com.drarevan.weatherapp.activity;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception with its stack trace, then hands it on to the given handler, or,
 * given null, to the default handler that stood before this one (before the first of these, when
 * one already stands there). It never ends the process itself.
 */
public class ChewbaccaUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "WeatherApp";

	private final Context mContext;
	private final Thread.UncaughtExceptionHandler mNext;

	public ChewbaccaUncaughtExceptionHandler(Context context, Thread.UncaughtExceptionHandler next) {
		mContext = context;
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		mNext = next != null ? next : before instanceof ChewbaccaUncaughtExceptionHandler
				? ((ChewbaccaUncaughtExceptionHandler) before).mNext : before;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "Uncaught exception in thread " + thread.getName() + " of "
				+ mContext.getPackageName(), ex);
		if (mNext != null) {
			mNext.uncaughtException(thread, ex);
		}
	}
}
