/*
 * Attaches the ad below the list of a PreferenceActivity that implements IADListenerContainer and
 * forwards resume, pause and destroy here. The first successful load and each later resume rebuild
 * a wrapper LinearLayout around the ad view. On Honeycomb and later the wrapper becomes the list
 * footer; earlier versions add it beside the ListView in the list's parent. setSettingListener
 * must be called before loading completes, because placement reads the stored activity.
 */
package com.android.drarevan.advertisement.refactor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

public class SettingMobAD extends GoogleMobAD implements ISettingADListener {
	private LinearLayout mLayout;
	private PreferenceActivity preferenceActivity;
	private boolean isAdLoaded = false;
	private boolean isAdLoadFailed = false;
	public SettingMobAD(Context aplicationContext, String appUnitId){
		super(aplicationContext,appUnitId);
	}
	public SettingMobAD(Context aplicationContext,String appUnitId, int advertisementSize) {
		super(aplicationContext, appUnitId,advertisementSize);
	}
	public SettingMobAD(Context context, String appUnitId,
			int advertisementSize, int advertisementType) {
		super(context,appUnitId, advertisementSize, advertisementType);
	}
	public void setSettingListener(Context context) {
		this.preferenceActivity=(PreferenceActivity) context;
		((IADListenerContainer)context).setListener(this);
	}
	@Override
	public void onResume() {
		// Retries after a failed load with no success; otherwise it resumes the view and places it
		// again when loaded.
		if(!isAdLoaded&&isAdLoadFailed){
			super.refreshGoogleAd();
		}else{
			super.onGoogleAdResume();
			if(isAdLoaded){
				addAdToFooter();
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
	/**
	 * Does nothing: the parent is always taken from the PreferenceActivity.
	 */
	public void setAdvertisementParent(ViewGroup layout) {
	}
	@Override
	protected void onGoogleAdLoaded() {
		if(!isAdLoaded){
			isAdLoaded=true;
			addAdToFooter();
		}
	}
	@Override
	protected void onGoogleAdLoadFailed() {
		isAdLoadFailed=true;
	}
	@SuppressLint("NewApi")
	private void addAdToFooter() {
		// The ad's current parent is the previous wrapper, if any; the older-version branch uses
		// it to tell a first placement from a repeat.
		ViewGroup viewgroup = (ViewGroup)super.getGoogleAdView().getParent();
		if(viewgroup!=null){
			viewgroup.removeView(super.getGoogleAdView());//remove ad from previous layout 
		}
		mLayout = new LinearLayout(preferenceActivity.getBaseContext());
		mLayout.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			// Width is fixed at 320 dp, e.g. 480 px at density 1.5.
			WindowManager.LayoutParams mWindowLayoutParams=new WindowManager.LayoutParams();
			int advertisementWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320,mLayout.getResources().getDisplayMetrics());
			mWindowLayoutParams.width=advertisementWidth;
			super.getGoogleAdView().setLayoutParams(mWindowLayoutParams);
			mLayout.addView(super.getGoogleAdView());
			preferenceActivity.setListFooter(mLayout);
		}else{
			PreferenceScreen screen = preferenceActivity.getPreferenceScreen();
			// The blank preference is added once; a later call replaces the previous wrapper.
			if(viewgroup==null){
				screen.addPreference(new Preference(preferenceActivity));
			}else{
				((ViewGroup)viewgroup.getParent()).removeView(viewgroup);
			}
			mLayout.setBackgroundColor(Color.TRANSPARENT);
			mLayout.addView(super.getGoogleAdView());
			ListView mListView = preferenceActivity.getListView();
			// Adding the wrapper to the ListView's parent puts the ad next to the list rather than
			// inside it.
			ViewGroup mViewGroup = (ViewGroup)mListView.getParent();
			mViewGroup.addView(mLayout);
		}
	}
}
