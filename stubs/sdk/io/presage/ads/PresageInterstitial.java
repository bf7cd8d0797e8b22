// Stand-in for the Presage SDK class io.presage.ads.PresageInterstitial and its
// PresageInterstitialCallback.
// A plain stand-in written for this project: load always reports onAdNotAvailable.
package io.presage.ads;

import android.content.Context;

public class PresageInterstitial {
    private PresageInterstitialCallback callback;

    public PresageInterstitial(Context context, String adUnitId) {
    }

    public void setPresageInterstitialCallback(PresageInterstitialCallback callback) {
        this.callback = callback;
    }

    public void load(int adsToPrecache) {
        if (callback != null) {
            callback.onAdNotAvailable();
        }
    }

    public interface PresageInterstitialCallback {
        void onAdAvailable();

        void onAdNotAvailable();

        void onAdLoaded();

        void onAdDisplayed();

        void onAdClosed();

        void onAdError(int errorCode);
    }
}
