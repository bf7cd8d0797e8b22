// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.MobileAds.
// A plain stand-in written for this project: it only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        Log.d("MobileAds", "initialize " + applicationCode);
    }
}
