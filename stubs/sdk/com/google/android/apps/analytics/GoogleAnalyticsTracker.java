// Stand-in for the Google Analytics SDK class
// com.google.android.apps.analytics.GoogleAnalyticsTracker.
// A plain stand-in written for this project: it only logs.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {
    private static final String TAG = "GoogleAnalyticsTracker";
    private static GoogleAnalyticsTracker instance;

    private GoogleAnalyticsTracker() {
    }

    public static synchronized GoogleAnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new GoogleAnalyticsTracker();
        }
        return instance;
    }

    public void startNewSession(String accountId, int dispatchPeriod, Context context) {
        Log.d(TAG, "startNewSession " + accountId);
    }

    public void trackPageView(String pageUrl) {
        Log.d(TAG, "trackPageView " + pageUrl);
    }

    public void stopSession() {
        Log.d(TAG, "stopSession");
    }
}
