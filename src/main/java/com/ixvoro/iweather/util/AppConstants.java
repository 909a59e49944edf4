/*
 * Holds the Facebook application id as an app-wide string constant.
 */
package com.ixvoro.iweather.util;

public class AppConstants {
    public static final String FACEBOOK_ID = "YOUR_FACEBOOK_APP_ID";
}
