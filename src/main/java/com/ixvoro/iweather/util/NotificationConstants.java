/*
 * Channel ids and notification ids for the daily report and the weather notification.
 */
package com.ixvoro.iweather.util;

public class NotificationConstants {
    // Report
    static final String NOTIFICATION_CHANNEL_ID_REPORT = "weather_report";
    /**
     * The report ids are package-private, so only classes in this package can use them.
     */
    static final int NOTIFICATION_ID_REPORT = 1000;

    public static final String WEATHER_CHANNEL_ID = "weather_channel";
    public static final int WEATHER_NOTIFICATION_ID = 1001;
}
