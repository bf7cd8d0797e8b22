/*
 * Callback pair that reports either a new latitude and longitude fix or a position error status.
 */
package com.drarevan.weatherapp.listener;

import com.drarevan.weatherapp.network.WeatherNetWorkPosition;

public interface WeatherLocationListener {
	public void onLocationChanged(double lat,double lon);
	public void onLocationError(WeatherNetWorkPosition.ErrorStatus error);
}
