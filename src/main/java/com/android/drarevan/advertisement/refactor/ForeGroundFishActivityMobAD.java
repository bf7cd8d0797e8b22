/*
 * Shows an ad at the bottom centre of a caller-supplied layout in an ordinary Activity. It reuses
 * SettingMobAD's lifecycle wiring but replaces its footer placement. The Activity must implement
 * IADListenerContainer and forwards resume, pause and destroy here. The first successful load and
 * each later resume attach the ad view to the layout given to setAdvertisementParent, so that
 * layout must be set before loading completes.
 */
package com.android.drarevan.advertisement.refactor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ForeGroundFishActivityMobAD extends SettingMobAD {
	private ViewGroup mLayout;
	private Activity activity;
	private boolean isAdLoaded = false;
	private boolean isAdLoadFailed = false;
	private int currentAdSize;

	public ForeGroundFishActivityMobAD(Context aplicationContext, String appUnitId, int advertisementSize) {
		super(aplicationContext, appUnitId, advertisementSize);
		currentAdSize=advertisementSize;
	}
	@Override
	public void setSettingListener(Context context) {
		this.activity=(Activity) context;
		((IADListenerContainer)context).setListener(this);
	}
	@Override
	public void setAdvertisementParent(ViewGroup layout) {
		mLayout=layout;
	}
	@Override
	public void onResume() {
		// When a load failed and none has succeeded, resuming retries with the stored request
		// instead of showing.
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
	public void showAdvertisement() {
		ViewGroup viewgroup = (ViewGroup)super.getGoogleAdView().getParent();
		if(viewgroup!=null){
			viewgroup.removeView(super.getGoogleAdView());//remove ad from previous layout 
		}
		// Any size other than the two constants keeps the banner's 320x50 dp. The dp values are
		// converted with the layout's display metrics, e.g. 300 dp at density 1.5 gives 450 px.
		int ad_width=320;
		int ad_height=50;
		if(currentAdSize==BANNERSIZE){
			 ad_width = 320;
             ad_height = 50;
		}
		else if(currentAdSize==MEDIUMSIZE){
			ad_width = 300;
			ad_height = 250;
		}
		int advertisementWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ad_width, mLayout.getResources().getDisplayMetrics());
		int advertisementHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ad_height, mLayout.getResources().getDisplayMetrics());
		// The bottom and centre rules only take effect when mLayout is a RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(advertisementWidth,advertisementHeight);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		super.getGoogleAdView().setLayoutParams(layoutParams);
		mLayout.addView(super.getGoogleAdView());
	}
}
