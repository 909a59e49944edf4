package com.dorroto.sdk.amberadsdk.utils;

import android.util.Log;

/**
 * Log lines of the ad SDK, all under one tag.
 */
public class AmberAdLog {
    /**
     * Filtering logcat by this tag shows every line of the SDK.
     */
    private static final String TAG = "AmberAdSdk";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
