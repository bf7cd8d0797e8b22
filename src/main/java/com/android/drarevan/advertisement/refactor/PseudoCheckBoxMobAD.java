/*
 * Places the ad into a caller-supplied layout in an Activity that implements IADListenerContainer
 * and forwards its lifecycle here. The first successful load and every later resume move the ad
 * view into that layout, detaching it from any previous parent first. The layout must be set with
 * setAdvertisementParent before loading completes.
 */
package com.android.drarevan.advertisement.refactor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public class PseudoCheckBoxMobAD extends GoogleMobAD implements ISettingADListener {
	private ViewGroup mLayout;
	private Activity activity;
	private boolean isAdLoaded = false;
	private boolean isAdLoadFailed = false;

	public PseudoCheckBoxMobAD(Context aplicationContext, String appUnitId, int advertisementSize) {
		super(aplicationContext, appUnitId, advertisementSize);
	}
	public void setSettingListener(Context context) {
		this.activity=(Activity) context;
		((IADListenerContainer)context).setListener(this);
	}
	public void setAdvertisementParent(ViewGroup layout) {
		mLayout=layout;
	}
	@Override
	public void onResume() {
		// Retries with the stored request only when a load failed and none succeeded; otherwise it
		// resumes the view and re-attaches it if loaded.
		if(!isAdLoaded&&isAdLoadFailed){
			super.refreshGoogleAd();
		}else{
			super.onGoogleAdResume();
			if(isAdLoaded){
				showAdvertisement();
			}
		}
	}
	@Override
	public void onPause() {
		super.onGoogleAdPause();
	}
	@Override
	public void onDestroy() {
		super.onGoogleAdDestroy();
	}
	@Override
	protected void onGoogleAdLoaded() {
		if(!isAdLoaded){
			isAdLoaded=true;
			showAdvertisement();
		}
	}
	@Override
	protected void onGoogleAdLoadFailed() {
		isAdLoadFailed=true;
	}
	@SuppressLint("NewApi")
	private void showAdvertisement() {
		ViewGroup viewgroup = (ViewGroup)super.getGoogleAdView().getParent();
		if(viewgroup!=null){
			viewgroup.removeView(super.getGoogleAdView());//remove ad from previous layout 
		}
        mLayout.addView(super.getGoogleAdView());

	}
}
