/*
 * Helpers for the brief-report feature: a once-per-day reset of stored report counters and flags,
 * a font loader that falls back to the default typeface, and a number picked from the weekday and
 * the report type.
 */
package com.renrafen.lib.report;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Calendar;

import static com.renrafen.lib.report.ReportManger.BRIEF_REPORT_TYPE.TYPE_MORNING;
import static com.renrafen.lib.report.ReportManger.BRIEF_REPORT_TYPE.TYPE_NIGHT;

class ReportUtil {
    /**
     * 是否是新的一天 如果是则重置记录
     */
    public static boolean isNewDay(Context context) {
        // The stored value is the end of the day on which the last reset ran; once the clock
        // passes it, the counters are cleared and the boundary moves to 23:59:59 today. With a
        // boundary at 23:59:59 yesterday, a call at 08:00 returns true and a second call at 09:00
        // returns false.
        if (System.currentTimeMillis() > BriefReportPreference.getTodayReportMaxMills(context)) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DATE), 23, 59, 59);
            BriefReportPreference.saveTodayReportMaxMills(context, calendar.getTimeInMillis());
            BriefReportPreference.saveTodayReportOpenCount(context, 0);
            BriefReportPreference.saveIsEveningReportAlerted(context, false);
            BriefReportPreference.saveIsMorningAlerted(context, false);
            // This counter lives in the brief_report preferences file and is written here directly
            // rather than through BriefReportPreference.
            context.getSharedPreferences("brief_report", Context.MODE_PRIVATE)
                    .edit().putInt("lockerDayOpenCount", 0).apply();
            BriefReportPreference.saveIsTodayReportGaSend(context, false);
            return true;
        }
        return false;
    }

    public static Typeface getFont(Context context, String font_path) {
        Typeface typeface;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), font_path);
        } catch (Exception e) {
            typeface = Typeface.DEFAULT;
            e.printStackTrace();
            Log.d("TYPE FACE", font_path + "====" + typeface.toString());
        }
        return typeface;
    }

    public static int getReportDay(int reportType) {
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Friday night and Saturday morning give 2 and Sunday night gives 7; every other pairing
        // gives 1, for instance TYPE_MORNING on Sunday.
        if (((dayOfWeek == Calendar.FRIDAY && reportType == TYPE_NIGHT)
                || (dayOfWeek == Calendar.SATURDAY && reportType == TYPE_MORNING))) {
            return 2;
        } else {
            return (dayOfWeek == Calendar.SUNDAY && reportType == TYPE_NIGHT) ? 7 : 1;
        }
    }
}
