/*
 * Wraps one AdMob AdView. The constructors create it, set its size, unit id and a
 * GoogleMobAdListener, and start loading at once, so subclasses receive onGoogleAdLoaded or
 * onGoogleAdLoadFailed through that listener. Subclasses then drive the view's pause, resume and
 * destroy, and may reload with the stored request through refreshGoogleAd.
 */
package com.android.drarevan.advertisement.refactor;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public abstract class GoogleMobAD extends AbstractAD{
	private AdRequest adRequest;
	private AdView advertisementView; 
	private static String TAG="GoogleMobAD";
	public GoogleMobAD(Context context, String appUnitId){
		this(context,appUnitId,BANNERSIZE);
	}
	public GoogleMobAD(Context context, String appUnitId,int advertisementSize) {
		super(context, appUnitId);
		advertisementView = new AdView(context);
		initAdvertisementView(context, appUnitId, advertisementSize);
		startAdmobLoadAd();
	}
	/**
	 * advertisementType must be ADMOBAD or ADMOBMEDIATORAD; the mediator variant needs an Activity
	 * as context because of the cast.
	 */
	public GoogleMobAD(Context context, String appUnitId, int advertisementSize,int advertisementType) {
		super(context, appUnitId);
		if(advertisementType==ADMOBAD){
			advertisementView = new AdView(context);
		}else if(advertisementType==ADMOBMEDIATORAD){
			advertisementView = new AdView((Activity)context);
		}
		initAdvertisementView(context, appUnitId, advertisementSize);
		if(advertisementType==ADMOBAD){
			startAdmobLoadAd();
		}else if(advertisementType==ADMOBMEDIATORAD){
			startLoadAdmobMediatorAd();
		}
	}
	private void initAdvertisementView(Context context, String appUnitId,int advertisementSize) {
		// A size other than the two constants leaves the ad size unset.
		if(advertisementSize==BANNERSIZE){
			advertisementView.setAdSize(AdSize.BANNER);
		}else if(advertisementSize==MEDIUMSIZE){
			advertisementView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		}
		advertisementView.setAdUnitId(appUnitId);
		advertisementView.setAdListener(new GoogleMobAdListener(this));
	}
	protected void startAdmobLoadAd() {
		adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        .addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
		.build();
		advertisementView.loadAd(adRequest);
	}
	/**
	 * Mediated loading issues the same request as a plain load.
	 */
	protected void startLoadAdmobMediatorAd(){
		startAdmobLoadAd();
	}
	protected void onGoogleAdPause(){
		advertisementView.pause();
	}
	protected void onGoogleAdResume(){
		advertisementView.resume();
	}
	protected void onGoogleAdDestroy(){
		advertisementView.destroy();
	}
	protected abstract void onGoogleAdLoaded();
	protected abstract void onGoogleAdLoadFailed();
	protected AdView getGoogleAdView(){
		return advertisementView;
	}
	/**
	 * Reissues the request built when the constructor started loading, so a retry needs no new
	 * builder.
	 */
	protected void refreshGoogleAd(){
		advertisementView.loadAd(adRequest);
	}
}
