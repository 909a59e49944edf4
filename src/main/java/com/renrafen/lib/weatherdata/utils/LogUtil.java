/*
 * Writes debug messages to the Android log under one fixed tag, prefixed with class and method, or
 * under a caller-given tag in logText.
 */
package com.renrafen.lib.weatherdata.utils;

import android.content.Context;
import android.util.Log;

/**
 * SDK 的日志输出
 */
public class LogUtil {
    private static final String TAG = "lib_weatherdata";

    public static void log(Context context, Class<?> clazz, String method, String msg) {
        Log.d(TAG, getName(clazz) + "." + method + ": " + msg);
    }

    public static void logTime(Context context, Class<?> clazz, String method, String msg) {
        Log.d(TAG, System.currentTimeMillis() + " " + getName(clazz) + "." + method + ": " + msg);
    }

    public static void logText(String... texts) {
        if (texts == null || texts.length == 0) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        // The loop starts at index 1 because texts[0] is the tag, and each part gets a trailing
        // space. So logText("Tag", "a", "b") logs "a b " under "Tag", and a single argument logs
        // an empty message.
        for (int i = 1; i < texts.length; i++) {
            builder.append(texts[i]).append(' ');
        }
        Log.d(texts[0], builder.toString());
    }

    private static String getName(Class<?> clazz) {
        // A null class leaves the prefix empty, giving ".method: msg".
        return clazz == null ? "" : clazz.getSimpleName();
    }
}
