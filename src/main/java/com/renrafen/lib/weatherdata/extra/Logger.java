/*
 * Forwards an SDK event and its params to every sink registered with StatisticalManager. Null
 * params pass through unchanged.
 */
package com.renrafen.lib.weatherdata.extra;

import android.content.Context;

import com.renrafen.lib.statistical.StatisticalManager;

import java.util.Map;

/**
 * SDK 的事件统计，交给 StatisticalManager 发送
 */
public class Logger {
    public static void log(Context context, String event, Map<String, String> params) {
        StatisticalManager.getInstance().sendAllEvent(context, event, params);
    }
}
