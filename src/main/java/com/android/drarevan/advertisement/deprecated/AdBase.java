package com.android.drarevan.advertisement.deprecated;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

/**
 * Base for one banner ad source. The placement size is static, so all instances share it, and it
 * is chosen once from the first context passed in.
 */
public abstract class AdBase {
    /**
     * The default width in DIPs.
     */
    private static final int BANNER_AD_WIDTH = 320;

    /**
     * The default height in DIPs.
     */
    private static final int BANNER_AD_HEIGHT = 50;
    /**
     * The default medium height for mobile device.
     */
    protected static final int MED_BANNER_HEIGHT = 50;

    /**
     * The default medium width for mobile device.
     */
    protected static final int MED_BANNER_WIDTH = 320;

    /**
     * The default height in DIPs for big device.
     */
    protected static final int IAB_LEADERBOARD_HEIGHT = 90;

    /**
     * The default width in DIPs for big device.
     */
    protected static final int IAB_LEADERBOARD_WIDTH = 728;
    
    public static int placementWidth = BANNER_AD_WIDTH;
    public static int placementHeight = BANNER_AD_HEIGHT;
    private static boolean isSizeInit = false;

    protected Context mContext;

    protected LiteAdListener mListener;

    protected boolean adsHasLoaded = false;

    public abstract void handleRefresh();

    public abstract View getAdView();

    public void restoreAdView() {

    }

    public abstract void checkAdLoaded();

    /**
     * Handle application destroy
     */
    public abstract void handleDestroy();

    /**
     * Handle application pause
     */
    public void handlePause() {

    }

    /**
     * Handle application resume
     */
    public void handleResume() {

    }

    public AdBase(Context context, LiteAdListener adListener) {
        mListener = adListener;
        mContext = context;
        // Sizing runs only for the first instance. Later contexts never change placementWidth or
        // placementHeight.
        if(!isSizeInit){
            isSizeInit = true;
            initAdsSize();
        }
    }
    
    /**
     * Picks the largest size whose width fits the screen. If neither fits, the 320x50 default
     * stays.
     */
    private void initAdsSize() {
        if (canFit(IAB_LEADERBOARD_WIDTH)) {
            // Use size suitable for tablet,like 728x90  
        	placementWidth = IAB_LEADERBOARD_WIDTH;
        	placementHeight = IAB_LEADERBOARD_HEIGHT;
        } else if (canFit(MED_BANNER_WIDTH)) {
        	placementWidth = MED_BANNER_WIDTH;
        	placementHeight = MED_BANNER_HEIGHT;
        }
    }
    
    /**
     * Converts the DIP width to pixels before comparing. For example, 728 DIP at density 2.0 is
     * 1456 px, which fits only on a screen at least 1456 px wide.
     */
    private boolean canFit(int adWidth) {
        int adWidthPx = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, adWidth, mContext.getResources().getDisplayMetrics());
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        return metrics.widthPixels >= adWidthPx;
    }

    public boolean isAdLoaded() {
        return adsHasLoaded;
    }

    protected static int getAdWidth() {
        return placementWidth;
    }

    protected static int getAdHeight() {
        return placementHeight;
    }
}
