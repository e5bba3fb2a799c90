/*
 * Callback interface whose single method hands a WeatherInfo to the implementer.
 */
package com.obterio.android.helper;

public interface YahooWeatherInfoListener {
    void gotWeatherInfo(WeatherInfo weatherInfo);
}
