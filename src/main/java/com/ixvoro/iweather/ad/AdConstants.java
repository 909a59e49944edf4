/*
 * Holds the app identifier and the ad unit identifiers that ad requests pass to the ad SDK.
 */
package com.ixvoro.iweather.ad;

public class AdConstants {

    public static final String AD_APP_ID = "60173";
    public static final String AD_UNIT_WEATHER = "26059";
    public static final String AD_UNIT_WEATHER_INSERT = "26087"; // 天气插屏广告
    public static final String AD_UNIT_REPORT = "";
}
