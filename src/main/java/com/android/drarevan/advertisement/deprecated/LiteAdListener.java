/*
 * Load callback from an ad; AdsView implements it to finish a deferred show.
 */
package com.android.drarevan.advertisement.deprecated;

public interface LiteAdListener {
    void onAdLoaded();
}
