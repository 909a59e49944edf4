/*
 * Static accessors for the report's saved state in one private preferences file: the daily alert
 * flags, the morning and night start hours, and the three switches. Each call fetches the file
 * anew. Writes use apply, which updates the in-memory values at once and saves to disk later, so a
 * read right after a save sees the new value.
 */
package com.renrafen.lib.report;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 日报配置，与 ReportUtil 写入的 lockerDayOpenCount 同在 "brief_report" 文件中，键名带 report_ 前缀
 */
class BriefReportPreference {
    private static final String SP_NAME = "brief_report";

    /**
     * Hours on the 0 to 23 clock of Calendar.HOUR_OF_DAY, which ReportMangerImpl compares them
     * with; used until report_morning_time or report_night_time holds a value.
     */
    private static final int DEFAULT_MORNING_REPORT_TIME = 7;
    private static final int DEFAULT_NIGHT_REPORT_TIME = 18;

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    static long getTodayReportMaxMills(Context context) {
        return sp(context).getLong("report_today_max_mills", 0);
    }

    static void saveTodayReportMaxMills(Context context, long mills) {
        sp(context).edit().putLong("report_today_max_mills", mills).apply();
    }

    static void saveTodayReportOpenCount(Context context, int count) {
        sp(context).edit().putInt("report_today_open_count", count).apply();
    }

    static boolean isEveningReportAlerted(Context context) {
        return sp(context).getBoolean("report_is_evening_alerted", false);
    }

    static void saveIsEveningReportAlerted(Context context, boolean alerted) {
        sp(context).edit().putBoolean("report_is_evening_alerted", alerted).apply();
    }

    static boolean isMorningAlerted(Context context) {
        // Keeps the morning guide from showing twice: ReportMangerImpl returns early while this is
        // true and sets it before showing the morning guide; the evening flag works the same way
        // for the night guide.
        return sp(context).getBoolean("report_is_morning_alerted", false);
    }

    static void saveIsMorningAlerted(Context context, boolean alerted) {
        sp(context).edit().putBoolean("report_is_morning_alerted", alerted).apply();
    }

    static void saveIsTodayReportGaSend(Context context, boolean send) {
        sp(context).edit().putBoolean("report_is_today_ga_send", send).apply();
    }

    /**
     * 早报开始提醒的小时
     */
    static int getMoringReportTime(Context context) {
        // Read on each screen event, so a saved hour takes effect at the next check.
        return sp(context).getInt("report_morning_time", DEFAULT_MORNING_REPORT_TIME);
    }

    /**
     * 晚报开始提醒的小时
     */
    static int getNightReportTime(Context context) {
        return sp(context).getInt("report_night_time", DEFAULT_NIGHT_REPORT_TIME);
    }

    static boolean isMorningSwitchOn(Context context) {
        // All three switches default to on, so reports stay enabled until one is turned off.
        return sp(context).getBoolean("report_morning_switch", true);
    }

    static void saveMorningSwitchOn(Context context, boolean isOn) {
        sp(context).edit().putBoolean("report_morning_switch", isOn).apply();
    }

    static boolean isNightSwitchOn(Context context) {
        return sp(context).getBoolean("report_night_switch", true);
    }

    static void saveNightSwitchOn(Context context, boolean isOn) {
        sp(context).edit().putBoolean("report_night_switch", isOn).apply();
    }

    static boolean isNotificationSwitchOn(Context context) {
        return sp(context).getBoolean("report_notification_switch", true);
    }

    static void saveNotificationSwitchOn(Context context, boolean isOn) {
        sp(context).edit().putBoolean("report_notification_switch", isOn).apply();
    }
}
