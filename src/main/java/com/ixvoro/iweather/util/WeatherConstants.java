/*
 * A shared static city limit; it is not final, so it can be reassigned.
 */
package com.ixvoro.iweather.util;

public class WeatherConstants {

    /**
     * 最大添加城市数量
     */
    public static int MAX_CITY_COUNT = 10;
}
