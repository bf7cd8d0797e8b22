/*
 * Helpers around the floating ad: a lazily created single instance posts state codes to AdsView's
 * main-thread handler, turns the AdsView.isAdsNeedShow flag into one show request, and reads the
 * API level (0 if it is not numeric) and network connectivity.
 */
package com.android.drarevan.advertisement.deprecated;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Message;

public class AdUtil {
    private static AdUtil instance = null;

    /**
     * Silently drops the code until an AdsView exists, because that constructor creates the
     * handler.
     */
    public void sendMsgToAd(int state) {
        if (AdsView.mHandle != null) {
            Message msg = new Message();
            msg.what = state;
            AdsView.mHandle.sendMessage(msg);
        }
    }

    public void startShowAd() {
        if (AdsView.isAdsNeedShow) {
            if (AdsView.mHandle != null) {
                // Cleared before posting, so further calls stay silent until a RESUMEAD message
                // sets the flag again.
                AdsView.isAdsNeedShow = false;
                sendMsgToAd(AdsView.SHOWAD);
            }
        }
    }

    private AdUtil() {
    }

    public static AdUtil getInstance() {
        if (instance == null) {
            instance = new AdUtil();
        }
        return instance;
    }

    public int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return version;
    }

    public boolean isNetworkAvailable(Context appContext) {
        ConnectivityManager cm = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return ((info != null) && info.isConnected());
    }

}
