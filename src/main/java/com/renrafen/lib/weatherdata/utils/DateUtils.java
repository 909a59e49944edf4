/*
 * Formats epoch milliseconds as clock text and tells day from night by the current local hour,
 * using the half-open window from LIGHT_START_HOUR to LIGHT_END_HOUR.
 */
package com.renrafen.lib.weatherdata.utils;

import android.content.Context;

import com.renrafen.lib.weatherdata.base.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具
 */
public class DateUtils {
    // 白天的起止小时
    private static final int LIGHT_START_HOUR = 6;
    /**
     * Exclusive bound: at 18:00 isLight already returns false, while 6:00 counts as day.
     */
    private static final int LIGHT_END_HOUR = 18;

    /**
     * 24小时制返回 HH:mm，12小时制返回 hh:mm 加上午/下午
     */
    public static String getClockOnFormatString(Context context, boolean is24Hour, long mills) {
        if (is24Hour) {
            return formatTime(mills, "HH:mm");
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mills);
        // For 15:05 in 12-hour mode this picks R.string.PM, and the result is 03:05 followed by a
        // space and that string.
        int amPm = calendar.get(Calendar.AM_PM) == Calendar.AM ? R.string.AM : R.string.PM;
        return formatTime(mills, "hh:mm") + " " + context.getString(amPm);
    }

    public static String formatTime(long mills, String pattern) {
        // A new formatter per call means no SimpleDateFormat, which keeps mutable state, is shared
        // across threads; the digits follow the default locale.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date(mills));
    }

    /**
     * 按本地时间判断是否白天
     */
    public static boolean isLight(Context context) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= LIGHT_START_HOUR && hour < LIGHT_END_HOUR;
    }
}
