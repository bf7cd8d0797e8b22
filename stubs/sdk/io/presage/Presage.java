// Stand-in for the Presage SDK class io.presage.Presage.
// A plain stand-in written for this project: it only logs.
package io.presage;

import android.content.Context;
import android.util.Log;

public class Presage {
    private static Presage instance;

    private Presage() {
    }

    public static synchronized Presage getInstance() {
        if (instance == null) {
            instance = new Presage();
        }
        return instance;
    }

    public void setContext(Context context) {
        Log.d("Presage", "setContext");
    }

    public void start() {
        Log.d("Presage", "start");
    }
}
