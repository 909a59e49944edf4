/*
 * Tracks, per city lid, how often the current warning has been shown, in a private preferences
 * file. Reading with an md5 other than the stored one records the new md5 and resets the count.
 * Callers should therefore read before they write a new count.
 */
package com.renrafen.lib.weatherdata.core.module.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 每个城市当前预警的显示次数；预警内容变化（md5 不同）时次数重新计算
 */
class WarningCountUtil {
    private static final String DB_NAME = "__sdk_weather_data_warning_count";
    private static final String KEY_MD5 = "md5_";
    private static final String KEY_COUNT = "count_";

    static int getWarningShowCount(Context context, long cityLid, String warningMd5) {
        SharedPreferences preferences = getPreferences(context);
        String oldMd5 = preferences.getString(KEY_MD5 + cityLid, "");
        if (TextUtils.equals(oldMd5, warningMd5)) {
            return preferences.getInt(KEY_COUNT + cityLid, 0);
        }
        // Example: the stored md5 is A with count 3, and the call asks with B. B and count 0 are
        // stored and 0 is returned. Later reads with B return whatever setWarningShowCount last
        // wrote.
        preferences.edit()
                .putString(KEY_MD5 + cityLid, warningMd5)
                .putInt(KEY_COUNT + cityLid, 0)
                .apply();
        return 0;
    }

    static void setWarningShowCount(Context context, long cityLid, int count) {
        // Only the count is written and no md5 is checked, so the count belongs to whichever
        // warning was last read for that city.
        getPreferences(context).edit().putInt(KEY_COUNT + cityLid, count).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
    }
}
