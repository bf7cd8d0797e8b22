// Stand-in for the RevMob SDK class com.revmob.RevMob.
// A plain stand-in written for this project: it only logs.
package com.revmob;

import android.app.Activity;
import android.util.Log;

import com.revmob.ads.fullscreen.RevMobFullscreen;

public class RevMob {
    private RevMob() {
    }

    public static RevMob start(Activity activity) {
        Log.d("RevMob", "start");
        return new RevMob();
    }

    /**
     * The listener is not used by this stand-in, so it takes any object (the app passes null).
     */
    public RevMobFullscreen createFullscreen(Activity activity, Object listener) {
        return new RevMobFullscreen();
    }
}
