/*
 * Forwards AdMob load callbacks to its GoogleMobAD. Success is reported once per listener, while
 * every failure is logged with a readable reason and then reported.
 */
package com.android.drarevan.advertisement.refactor;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class GoogleMobAdListener extends AdListener {

	private GoogleMobAD advertisement;
	/**
	 * Set after the first success, so reloads through refreshGoogleAd do not call onGoogleAdLoaded
	 * again.
	 */
	protected boolean adsHasNotified = false;
	private static String TAG="GoogleMobAdListener";
	public GoogleMobAdListener(GoogleMobAD advertisement) {
		this.advertisement = advertisement;
	}

	@Override
	public void onAdLoaded() {
		if (!adsHasNotified) {
			advertisement.onGoogleAdLoaded();
			adsHasNotified=true;
		}
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		Log.d(TAG, getErrorReason(errorCode));
		advertisement.onGoogleAdLoadFailed();
	}

	/**
	 * Codes outside the four listed give an empty reason.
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
