/*
 * Plain holder for one online search result: city id, name and country code.
 */
package com.drarevan.weatherapp.provider;

class WeatherCityListOnlinePoint{
	
	String cityId;
	String cityName;
	String countryCode;
	
	WeatherCityListOnlinePoint(String id, String name, String code){
		cityId = id;
		cityName = name;
		countryCode = code;
	}
}
