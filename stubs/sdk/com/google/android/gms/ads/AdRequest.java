// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdRequest.
// A plain stand-in written for this project: the request carries nothing; test devices are only
// logged.
package com.google.android.gms.ads;

import android.util.Log;

public final class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "EMULATOR";
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            Log.d("AdRequest", "test device " + deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
