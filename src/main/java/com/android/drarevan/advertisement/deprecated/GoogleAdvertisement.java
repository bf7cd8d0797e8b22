/*
 * Wraps a play-services banner AdView in the AdBase contract. The constructor builds the view and
 * starts one load. The ad listener records the first success and notifies the LiteAdListener once,
 * or logs a failure. checkAdLoaded, handleRefresh and the lifecycle calls forward to the AdView,
 * reusing the same request for every reload.
 */
package com.android.drarevan.advertisement.deprecated;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class GoogleAdvertisement extends AdBase {

    private AdView bannerView;
    private AdListener mAdListener;
    boolean isAdLoadFailed = false;
    String mBannerApid;

    // A reference to the AdRequest object
    private AdRequest adRequest;
    private static String TAG = "MiAds";

    public GoogleAdvertisement(Context context, LiteAdListener listener, String apid) {
        // Must run first: it sets mContext, which initAdsView uses, and fixes the shared placement
        // size once.
        super(context, listener);
        mBannerApid = apid;
        initAdsView();
    }

    protected void initAdsView() {
        // Create the BannerView
        bannerView = new AdView(mContext);
        bannerView.setAdSize(AdSize.BANNER);
        bannerView.setAdUnitId(mBannerApid);
        adsHasLoaded = false;

        mAdListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                // Only the first success notifies the listener; loads triggered later by
                // handleRefresh find adsHasLoaded already true and stay silent.
                if (!adsHasLoaded) {
                    adsHasLoaded = true;
                    if (mListener != null) {
                        mListener.onAdLoaded();
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(TAG, getErrorReason(errorCode));
                // Never reset, so after one failure each checkAdLoaded call made before a success
                // reloads.
                isAdLoadFailed = true;
            }
        };
        // Attach the listener to the BannerView object.
        bannerView.setAdListener(mAdListener);
        // Fetch and load a Banner ad
        adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
                .build();
        bannerView.loadAd(adRequest);
    }

    @Override
    public void handleRefresh() {
        bannerView.loadAd(adRequest);
    }

    @Override
    public void restoreAdView() {
        checkAdLoaded();
    }

    @Override
    public void checkAdLoaded() {
        // A reload is issued only when no load has succeeded and one has failed, so a first
        // request that is still pending is not duplicated.
        if (!adsHasLoaded && isAdLoadFailed) {
            handleRefresh();
        }
    }

    @Override
    public View getAdView() {
        return bannerView;
    }

    @Override
    public void handlePause() {
        bannerView.pause();
    }

    @Override
    public void handleResume() {
        bannerView.resume();
    }

    @Override
    public void handleDestroy() {
        bannerView.destroy();
    }

    /**
     * Maps the four known codes to text for the log; any other code yields an empty string.
     */
    private String getErrorReason(int errorCode) {
        String errorReason = "";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
        }
        return errorReason;
    }

}
