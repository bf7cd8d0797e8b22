/*
 * Shows the ad in a floating system window at the top centre of the screen, sliding and fading it
 * in or out. Host callbacks through IPreviewADListener post SHOWAD, HIDEAD or HIDEADWITHANIMATION
 * messages to a main-looper Handler, which sets a State. State calls onStateChanged only when the
 * value changes, and that method picks show, retry, animated hide or immediate hide. Showing waits
 * for a loaded ad: if loading is still pending, onGoogleAdLoaded shows the ad later when the state
 * is already SHOW. Each hide reloads the ad and detaches the view and window.
 */
package com.android.drarevan.advertisement.refactor;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

@SuppressLint("NewApi")
public class PreviewMobAD extends GoogleMobAD implements IPreviewADListener, StateChangedListener{
	public static int mLayoutHeight;
	public static int mLayoutWidth;
	private boolean isAddToWm = false;
	private boolean isHideNeedAnimation=false;
	private LinearLayout linearLayout;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWindowLayoutParams=new WindowManager.LayoutParams();
	private boolean isAdLoaded=false;
	private boolean isAdLoadFailed=false;
	private Context context;
	private boolean previewStatus=false;
	private boolean renderableStatus=false;
	private boolean isHideAnimationRunning=false;
	private State mVisibilityState;
	/**
	 * Static, so each new instance replaces the handler that every instance's sendMsgToPreview
	 * posts to.
	 */
	public static Handler mHandle;
	public  static int SHOWAD=0;
	public  static int HIDEAD=1;
	public  static int HIDEADWITHANIMATION=2;
	public static boolean isAdsNeedShow=false;

	public PreviewMobAD(Context context, String appUnitId, IADListenerContainer container,int advertisementSize) {
		super(context, appUnitId,advertisementSize);
		this.context=context;
		linearLayout = new LinearLayout(context);
		mVisibilityState=new State();
		mVisibilityState.addListener(this);
		initFloatWindowLayoutParams();
		// Messages are handled on the main thread; any what other than SHOWAD or HIDEAD counts as
		// an animated hide.
		mHandle=new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				if(msg.what == SHOWAD){
					mVisibilityState.setState(State.SHOW);
				} else{
					if(msg.what == HIDEAD){
						setHideNeedAnimation(false);
					}else{
						setHideNeedAnimation(true);
					}
					mVisibilityState.setState(State.HIDE);
				}
			};
		};
		container.setListener(this);
	}
	private void setHideNeedAnimation(boolean isNeedAnimation){
		isHideNeedAnimation=isNeedAnimation;
	}
	private boolean getHideNeedAnimation(){
		return isHideNeedAnimation;
	}
	@Override
	public void onStateChanged(int currentState) {
		if(currentState==State.SHOW){
			// Only a failed load with no success triggers a retry. While loading is pending,
			// showFloatingWindow does nothing and onGoogleAdLoaded shows the ad later.
			if(!isAdLoaded&&isAdLoadFailed){
				super.refreshGoogleAd();
			}else{
				showFloatingWindow();
			}
		}else{
			if(getHideNeedAnimation()){
				hideFloatingWindowWithAnimation();
			}else{
				hideFloatingWindowImmediately();
			}
		}
	}
	private void initFloatWindowLayoutParams(){
		mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE; 
		mWindowLayoutParams.format = PixelFormat.RGBA_8888;  
		// Not focusable and not touch-modal, so touches outside the ad window pass to whatever is
		// behind it and key input is not taken.
		mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mWindowLayoutParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
		mWindowLayoutParams.x = WindowManager.LayoutParams.WRAP_CONTENT ;
		mWindowLayoutParams.y = WindowManager.LayoutParams.WRAP_CONTENT ;
		mWindowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT; 
	}
	@Override
	public void onPreviewStateChanged(boolean status) {
		previewStatus=status;
		if(!status){
			sendMsgToPreview(HIDEAD);
		}
	}
	@Override
	public void onVisibilityStateChanged(boolean status) {
		// A visible preview only arms renderableStatus. The ad is shown on the next render
		// callback, which consumes the flag, e.g. visible then rendered twice shows once.
		if(status&&previewStatus){
			renderableStatus=true;
		}else{
			sendMsgToPreview(HIDEAD);
		}
	}
	@Override
	public void onRenderableStateChanged() {
		if(renderableStatus){
			renderableStatus=false;
			sendMsgToPreview(SHOWAD);
		}
	}
	private void sendMsgToPreview(int type){
		Message msg=new Message();
		msg.what=type;
		mHandle.sendMessage(msg);
	}

	@Override
	protected void onGoogleAdLoaded() {
		isAdLoaded=true;
		if(mVisibilityState.currentState()==State.SHOW){
			showFloatingWindow();
		}
	}
	@Override
	protected void onGoogleAdLoadFailed() {
		isAdLoadFailed=true;
	}
	void showFloatingWindow() {
		super.getGoogleAdView();
		if(isAdLoaded){
			View bannerView = super.getGoogleAdView(); 
			// Still attached when shown again during the animated hide, whose later frames are
			// then skipped.
			isHideAnimationRunning=false;
			if(bannerView.getParent()==null)
				linearLayout.addView(bannerView,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			// The window is added once and tracked by isAddToWm, so releaseAdvertisement removes
			// it exactly once.
			if (!isAddToWm) {
				mWindowManager.addView(linearLayout, mWindowLayoutParams);
				isAddToWm=true;
			}
			// Window size is fixed at 320x50 dp whatever the ad size, e.g. density 2.0 gives
			// 640x100 px.
			mLayoutWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, linearLayout.getResources().getDisplayMetrics());
			mLayoutHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, linearLayout.getResources().getDisplayMetrics());
			mWindowLayoutParams.width=mLayoutWidth;
			mWindowLayoutParams.height=mLayoutHeight;
			linearLayout.setVisibility(View.VISIBLE);
			mWindowManager.updateViewLayout(linearLayout,mWindowLayoutParams);
			// Over 800 ms the offset goes from 0 to 1. Alpha follows it and the ad's Y moves from
			// -mLayoutHeight to 0, sliding it down into view.
			offsetAnimator =	ValueAnimator.ofFloat( 0, 1);
			offsetAnimator.addUpdateListener(offsetAnimatorUpdateListener);
			offsetAnimator.setDuration(800);
			offsetAnimator.setInterpolator(INTERPOLATOR);
			offsetAnimator.start();
		}
	}
	void hideFloatingWindowWithAnimation() {
		if(isAdLoaded){
			isHideAnimationRunning=true;
			disoffsetAnimator = ValueAnimator.ofFloat(1, 0); 
			disoffsetAnimator.addUpdateListener(disappareAnimatorUpdateListener);
			disoffsetAnimator.setDuration(800);
			disoffsetAnimator.setInterpolator(INTERPOLATOR);
			disoffsetAnimator.start();
		}
	}
	void hideFloatingWindowImmediately() {
		if(isAdLoaded){
			if(offsetAnimator!=null)
				offsetAnimator.cancel();
			if(disoffsetAnimator!=null)
				disoffsetAnimator.cancel();
			// Reloading before detaching requests a new ad for the next show.
			super.refreshGoogleAd();
			releaseAdvertisement();
		}
	}
	/**
	 * Detaches the ad and hides the wrapper; the window is removed only if it was added.
	 */
	private void releaseAdvertisement(){
		final View bannerView = super.getGoogleAdView();
		super.onGoogleAdPause();
		linearLayout.removeView(bannerView);
		linearLayout.setVisibility(View.GONE);
		if(isAddToWm){
			mWindowManager.removeView(linearLayout);
			isAddToWm=false;
		}
	}
	private ValueAnimator disoffsetAnimator;
	private ValueAnimator offsetAnimator;
	/**
	 * Decelerates with factor 1.5, so both slide animations move fast at first and slow near the
	 * end.
	 */
	public static final Interpolator INTERPOLATOR = new DecelerateInterpolator(1.5f);
	private ValueAnimator.AnimatorUpdateListener offsetAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			updateViewPosition((Float) animation.getAnimatedValue());
		}
	};
	private ValueAnimator.AnimatorUpdateListener disappareAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			updateDisappareViewPosition((Float) animation.getAnimatedValue());
		}
	};
	private void updateDisappareViewPosition(float offset){
		if(isHideAnimationRunning){
			mWindowLayoutParams.alpha = offset;
			// Y runs from 0 down to -mLayoutHeight, e.g. a height of 100 px and an offset of 0.4
			// give -60.
			super.getGoogleAdView().setY(( (int) ( mLayoutHeight*offset-mLayoutHeight)));
			mWindowManager.updateViewLayout(linearLayout, mWindowLayoutParams);
			// The decelerating curve approaches 0 slowly, so the release happens once the offset
			// falls to 0.1 rather than on the last frame. Clearing the flag stops later frames
			// from releasing again.
			if(offset<=0.1f){
				isHideAnimationRunning=false;
				super.refreshGoogleAd();
				releaseAdvertisement();
			}
		}
	}
	private void updateViewPosition(float offset){
		mWindowLayoutParams.alpha = offset;
		super.getGoogleAdView().setY(( mLayoutHeight*offset-mLayoutHeight));
		mWindowManager.updateViewLayout(linearLayout, mWindowLayoutParams);
	}
}
