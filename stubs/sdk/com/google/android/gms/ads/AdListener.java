// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdListener.
// A plain stand-in written for this project: every callback does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
