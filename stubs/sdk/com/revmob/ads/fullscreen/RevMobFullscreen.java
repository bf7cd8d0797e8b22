// Stand-in for the RevMob SDK class com.revmob.ads.fullscreen.RevMobFullscreen.
// A plain stand-in written for this project: it only logs.
package com.revmob.ads.fullscreen;

import android.util.Log;

public class RevMobFullscreen {
    public void show() {
        Log.d("RevMobFullscreen", "show");
    }
}
