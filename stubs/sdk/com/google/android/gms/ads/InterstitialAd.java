// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.InterstitialAd.
// A plain stand-in written for this project: loadAd makes it loaded at once, and show() reports
// onAdClosed straight away without showing anything.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        Log.d("InterstitialAd", "ad unit " + adUnitId);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.d("InterstitialAd", "show");
        loaded = false;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
