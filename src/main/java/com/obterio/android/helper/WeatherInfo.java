package com.obterio.android.helper;

/**
 * A weather report handed to YahooWeatherInfoListener and the weather screen.
 */
public class WeatherInfo {
}
