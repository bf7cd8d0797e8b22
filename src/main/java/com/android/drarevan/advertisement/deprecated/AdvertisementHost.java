/*
 * Supplies the application context and the current ad that AdsView shows.
 */
package com.android.drarevan.advertisement.deprecated;

import android.content.Context;

public interface AdvertisementHost {
    Context getApplicationContext();
    
    AdBase getAdvertisement();
}
