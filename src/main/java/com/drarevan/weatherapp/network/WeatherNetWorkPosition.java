/*
 * Obtains a single device position and reports it to a WeatherLocationListener, either as latitude
 * and longitude or as an ErrorStatus. getLocation seeds lastKnownLocation from the GPS provider
 * and then the network provider, optionally starts a 10-second timer, and registers
 * locationListener for network and, when enabled, GPS updates. The first fix before the timeout
 * cancels the timer, removes the updates and reports the coordinates; if the timer fires first,
 * taskHandler removes the updates and reports the cached location or TIMEOUT. The shared instance
 * keeps the listener, manager, timer and isTimeout flag between these steps, so a new getLocation
 * call replaces them.
 */
package com.drarevan.weatherapp.network;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.drarevan.weatherapp.listener.WeatherLocationListener;
import com.drarevan.weatherapp.util.WeatherUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The logic of getting network position
 */
public class WeatherNetWorkPosition {
    private Location lastKnownLocation = null;
    int mAppWidgetId = 0;
    private LocationManager locationManager;

    /**
     * Ten seconds, in milliseconds, before the timer stops waiting for a fresh fix.
     */
    private final int TIMEOUT_DELAY = 10 * 1000;
    private Timer timer;
    private WeatherLocationListener actionListener;
    /**
     * Set on the timer thread when the delay elapses and again by taskHandler; once it is true,
     * fixes that arrive later are dropped. Each getLocation and startTimer call clears it.
     */
    private boolean isTimeout = false;
    private static WeatherNetWorkPosition instance;

    public enum ErrorStatus {
        NO_GPS, NO_ADDRESS, LAT_LONG_ERROR, TIMEOUT,
    }

    private WeatherNetWorkPosition() {
    }

    /**
     * Created on the first call and shared afterwards, so all callers share one pending request.
     * The first call must run on a thread with a Looper, because taskHandler is built during
     * construction.
     */
    public static WeatherNetWorkPosition getInstance() {
        if (instance == null) {
            instance = new WeatherNetWorkPosition();
        }
        return instance;
    }

    /**
     * The timer runs on a background thread; posting through this handler delivers the timeout
     * callback on the thread that created the instance. It stops the location updates; without a
     * fix it reports TIMEOUT, otherwise the last known location.
     */
    private Handler taskHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            WeatherUtil.VMwareLog("Tattoo",
                    "request dynamic position timeout!!!");
            isTimeout = true;
            locationManager.removeUpdates(locationListener);
            if (lastKnownLocation == null) {
                actionListener.onLocationError(ErrorStatus.TIMEOUT);
            } else {
                actionListener.onLocationChanged(
                        lastKnownLocation.getLatitude(),
                        lastKnownLocation.getLongitude());

            }
        }
    };

    /**
     * The message carries nothing; taskHandler treats any message as the timeout.
     */
    private void sendMsg() {
        Message message = new Message();
        taskHandler.sendMessage(message);
    }

    /**
     * Any earlier timer is cancelled first, so only one timeout is pending. A new Timer is
     * required because a cancelled Timer cannot schedule again.
     */
    public void startTimer(final Context context,
            final WeatherLocationListener listener) {
        isTimeout = false;
        if (timer != null) {
            WeatherUtil.VMwareLog("Dynamic Timer", "Dynamic pre-cancel###");
            timer.cancel();
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Set here on the timer thread, so fixes that arrive before the handler runs are
                // already ignored.
                isTimeout = true;
                sendMsg();
            }
        };
        timer.schedule(task, TIMEOUT_DELAY);
    }

    public void getLocation(Context context, boolean isStartTimer,
            final WeatherLocationListener listener) {
        actionListener = listener;
        isTimeout = false;
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // Cached fix reported if the timeout fires: GPS first, then network if GPS has none. It
        // may stay null, in which case the timeout reports TIMEOUT.
        lastKnownLocation = locationManager
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (lastKnownLocation == null) {
            lastKnownLocation = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        String locProvider = LocationManager.NETWORK_PROVIDER;
        // Without the timer, only a fix ends the request.
        if (isStartTimer)
            startTimer(context, listener);
        try {
            WeatherUtil.VMwareLog("Tattoo",
                    "before request location updates");
            // Network updates are always requested; GPS is added only when enabled. Zero interval
            // and distance ask for every update until the first fix or the timeout removes them.
            locationManager.requestLocationUpdates(locProvider, 0, 0,
                    locationListener);
            if (locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locProvider = LocationManager.GPS_PROVIDER;
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                locationManager.requestLocationUpdates(locProvider, 0, 0,
                        locationListener);
            }
        } catch (Exception e) {
            WeatherUtil.VMwareLog("Tattoo",
                    "ErrorStatus.NO_GPS");
            e.printStackTrace();
            if (timer != null) {
                timer.cancel();
            }
            locationManager.removeUpdates(locationListener);
            // Any registration failure, such as a missing location permission, cancels the timer,
            // removes the updates already requested and is reported as NO_GPS.
            actionListener.onLocationError(ErrorStatus.NO_GPS);
        }
    }

    LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            // The first fix before the timeout wins: it stops the timer and both providers'
            // updates, so this path reports at most once per request.
            if (!isTimeout) {
                if (timer != null) {
                    timer.cancel();
                }
                if (locationManager != null && locationListener != null)
                    locationManager.removeUpdates(locationListener);
                if (location != null) {
                    actionListener.onLocationChanged(location.getLatitude(),
                            location.getLongitude());
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

    };
}
