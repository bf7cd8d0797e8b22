/*
 * Shows an ad banner as a floating overlay window that slides in at the top, stays for three
 * seconds and slides out. Other code drives it by posting codes to the static main-thread handler.
 * SHOWAD and the two hide codes move a State between SHOW and HIDE, and only real changes reach
 * onStateChanged, while RESUMEAD merely arms isAdsNeedShow for AdUtil.startShowAd. A show fetches
 * the ad from the host, attaches it and the window, then starts the slide-in. The last frame of
 * the slide-in schedules a timer task that posts the animated hide, and the fade ends by
 * refreshing the ad and removing the window.
 */
package com.android.drarevan.advertisement.deprecated;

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

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class AdsView extends LinearLayout implements View.OnClickListener,
        StateChangedListener, LiteAdListener {
    private static final String TAG = "FloatingView";
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowLayoutParams = new WindowManager.LayoutParams();
    /**
     * Tracks whether this view is currently in the window manager, so the window is added once per
     * show and removed only while present.
     */
    private boolean isAddToWm = false;
    private State mVisibilityState;
    private ValueAnimator offsetAnimator;
    private ValueAnimator disoffsetAnimator;
    public static final Interpolator INTERPOLATOR = new DecelerateInterpolator(
            1.5f);
    private HideFloatingWindowTimerTask hideAdsTask;
    private Timer hideAdstimer;
    // could get the real size of the ads view
    public static int mLayoutWidth, mLayoutHeight;
    private AdvertisementHost mWallPaperService;
    private boolean isHideAnimationRunning = false;
    private AdBase mAdvertisement;
    private Context mContext;
    public static boolean isAdsNeedShow = false;
    /**
     * One shared handler on the main looper; each new AdsView replaces it, so posted codes reach
     * the latest instance.
     */
    public static Handler mHandle;
    // the state of hide ads
    public static int SHOWAD = 0, HIDEAD = 1, HIDEADWITHANIMATION = 2, RESUMEAD = 3;
    /**
     * Set from the last hide message before the State switches to HIDE, and read by onStateChanged
     * to pick the hide path.
     */
    private boolean isHideNeedAnimation = false;

    public AdsView(AdvertisementHost wallPaperService) {
        super(wallPaperService.getApplicationContext());
        mWallPaperService = wallPaperService;
        mContext = wallPaperService.getApplicationContext();
        mVisibilityState = new State();
        mVisibilityState.addListener(this);
        initWindowLayoutParams();
        // Bound to the main looper so state changes, window updates and animators run on the main
        // thread even when the timer task posts from its own thread.
        mHandle = new Handler(mContext.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == RESUMEAD) {
                    resumeAds();
                } else {
                    driveStateMachine(msg);
                }
            }
        };
    }

    /**
     * HIDEAD picks the immediate hide and every other code, such as HIDEADWITHANIMATION, the
     * animated one; the flag must be set before setState because the State calls onStateChanged
     * synchronously.
     */
    private void driveStateMachine(Message msg) {
    	if (msg.what == SHOWAD) {
            mVisibilityState.setState(State.SHOW);
        } else {
            if (msg.what == HIDEAD) {
                setHideNeedAnimation(false);
            } else {
                setHideNeedAnimation(true);
            }
            mVisibilityState.setState(State.HIDE);
        }
    }

    private void resumeAds() {
        isAdsNeedShow = true;
    }

    private void setHideNeedAnimation(boolean isNeedAnimation) {
        isHideNeedAnimation = isNeedAnimation;
    }

    private boolean getHideNeedAnimation() {
        return isHideNeedAnimation;
    }

    @Override
    public void onStateChanged(int currentState) {
        if (currentState == State.SHOW) {
            showFloatingWindow();
        } else {
            if (getHideNeedAnimation()) {
                hideFloatingWindowWithAnimation();
            } else {
                hideFloatingWindowImmediately();
            }
        }
    }

    /**
     * If the ad isn't loaded yet, this only asks it to retry and returns with the State left at
     * SHOW, so a later onAdLoaded call re-enters here and shows it.
     */
    void showFloatingWindow() {
        mAdvertisement = mWallPaperService.getAdvertisement();
        if (mAdvertisement != null) {
            if (!mAdvertisement.isAdLoaded()) {
                mAdvertisement.checkAdLoaded();
                return;
            }
            View view = mAdvertisement.getAdView();
            // Still attached when shown again during the animated hide, whose later frames are
            // then skipped.
            isHideAnimationRunning = false;
            if (view.getParent() == null) {
                addView(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            mAdvertisement.handleResume();
            if (!isAddToWm) {
                mWindowManager.addView(this, mWindowLayoutParams);
                isAddToWm = true;
            }
            // Converts the AdBase placement size to pixels for the window; for example, 320 by 50
            // DIPs at density 2.0 gives a 640 by 100 pixel window.
            mLayoutWidth = (int)TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, AdBase.getAdWidth(), getResources()
                            .getDisplayMetrics());
            mLayoutHeight = (int)TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, AdBase.getAdHeight(), getResources()
                            .getDisplayMetrics());
            mWindowLayoutParams.width = mLayoutWidth;
            mWindowLayoutParams.height = mLayoutHeight;
            setVisibility(View.VISIBLE);
            mWindowManager.updateViewLayout(this, mWindowLayoutParams);
            offsetAnimator = ValueAnimator.ofFloat(0, 1);
            offsetAnimator
                    .addUpdateListener(offsetAnimatorUpdateListener);
            offsetAnimator.setDuration(800);
            offsetAnimator.setInterpolator(INTERPOLATOR);
            offsetAnimator.start();
            // Daemon timer, so it does not keep the process alive. The hide task is scheduled when
            // the slide-in ends. The previous show's timer is cancelled, so its thread ends.
            if (hideAdstimer != null) {
                hideAdstimer.cancel();
            }
            hideAdstimer = new Timer(true);
        }
    }

    private ValueAnimator.AnimatorUpdateListener offsetAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            updateViewPosition((Float)animation.getAnimatedValue());
        }
    };

    /**
     * Acts only while the ad view is still this layout's child, so frames arriving after
     * releaseAdvertisement removed it do nothing.
     */
    private void updateViewPosition(float offset) {
    	if (mAdvertisement.getAdView().getParent() == this) {
            mWindowLayoutParams.alpha = offset;
            // Offset 0 puts the view a full height above the top and offset 1 at 0; with a 100 px
            // height, offset 0.5 gives Y = 100*0.5-100 = -50, half visible at half alpha.
            mAdvertisement.getAdView().setY(mLayoutHeight * offset - mLayoutHeight);
            mWindowManager.updateViewLayout(this, mWindowLayoutParams);
            // Only the final frame, where the value is 1, schedules the hide, so each slide-in
            // queues one task 3000 ms later on the daemon timer.
            if (offset == 1f) {
                hideAdsTask = new HideFloatingWindowTimerTask();
                hideAdstimer.schedule(hideAdsTask, 3000);
            }
        }
    }

    /**
     * Runs on the timer thread, so it only flags the fade and posts HIDEADWITHANIMATION to the
     * main-thread handler, which starts the animated hide.
     */
    private class HideFloatingWindowTimerTask extends TimerTask {
        public void run() {
            isHideAnimationRunning = true;
            Message msg = new Message();
            msg.what = HIDEADWITHANIMATION;
            mHandle.sendMessage(msg);
        }
    }

    /**
     * Does nothing without a loaded ad; otherwise fades the window out over 800 ms, with each
     * frame handled in updateDisappareViewPosition.
     */
    void hideFloatingWindowWithAnimation() {
        if (mAdvertisement != null&&mAdvertisement.isAdLoaded()) {
            isHideAnimationRunning = true;
            disoffsetAnimator = ValueAnimator.ofFloat(1f, 0f);
            disoffsetAnimator.addUpdateListener(disappareAnimatorUpdateListener);
            disoffsetAnimator.setDuration(800);
            disoffsetAnimator.setInterpolator(INTERPOLATOR);
            disoffsetAnimator.start();
        }
    }

    /**
     * Stops both animations and the pending hide task and timer before releasing; the timer is
     * nulled so the next show builds a new one.
     */
    void hideFloatingWindowImmediately() {
		if (mAdvertisement != null && mAdvertisement.isAdLoaded()) {
			if (offsetAnimator != null) {
				offsetAnimator.cancel();
			}
			if (disoffsetAnimator != null) {
				disoffsetAnimator.cancel();
			}
			if (hideAdstimer != null) {
				if (hideAdsTask != null) {
					hideAdsTask.cancel();
				}
				hideAdstimer.cancel();
				hideAdstimer.purge();
				hideAdstimer = null;
			}
			releaseAdvertisement();
		}
	}

    @Override
    public void onClick(View view) {

    }

    private void initWindowLayoutParams() {
        mWindowManager = (WindowManager)getContext().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // An overlay window that never takes focus, while FLAG_NOT_TOUCH_MODAL lets touches
        // outside it reach the windows behind.
        mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mWindowLayoutParams.format = PixelFormat.RGBA_8888;
        mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mWindowLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        mWindowLayoutParams.x = LayoutParams.WRAP_CONTENT;
        mWindowLayoutParams.y = LayoutParams.WRAP_CONTENT;
        mWindowLayoutParams.width = LayoutParams.WRAP_CONTENT;
        mWindowLayoutParams.height = LayoutParams.WRAP_CONTENT;

    }

    @Override
    public void onAdLoaded() {
        // Completes only a show that was requested earlier and deferred for lack of a loaded ad,
        // since that case leaves the State at SHOW.
        if (mVisibilityState.currentState() == State.SHOW) {
            showFloatingWindow();
        }
    }

    /**
     * Pauses the ad, detaches its view and hides this layout, then takes the window out of the
     * window manager if it was added.
     */
    private void releaseAdvertisement() {
        View view = mAdvertisement.getAdView();
        mAdvertisement.handlePause();
        removeView(view);
        setVisibility(GONE);
        if (isAddToWm) {
            mWindowManager.removeView(this);
            isAddToWm = false;
        }
    }

    // disapper animator
    private ValueAnimator.AnimatorUpdateListener disappareAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            updateDisappareViewPosition((Float)animation.getAnimatedValue());
        }
    };

    private void updateDisappareViewPosition(float offset) {
    	// Set when an animated hide starts; a show during the fade clears it.
    	if (isHideAnimationRunning) {
            if (mAdvertisement.getAdView().getParent() == this) {
                mWindowLayoutParams.alpha = offset;
                mAdvertisement.getAdView().setY((int)(mLayoutHeight * offset - mLayoutHeight));
                mWindowManager.updateViewLayout(this, mWindowLayoutParams);
                // The fade ends at 0.1 rather than 0; a new ad is requested first so it can load
                // while hidden, and then the window is removed.
                if (offset <= 0.1f) {
                    isHideAnimationRunning = false;
                    mAdvertisement.handleRefresh();
                    releaseAdvertisement();
                }
            }
        }
    }
}
