/*
 * Picks the report page background from the weather icon's category, and starts the report page
 * for a report type.
 */
package com.renrafen.lib.report;

import android.app.Activity;
import android.content.Intent;

import com.renrafen.lib.report.impl.R;

class BriefReportManager {

    /**
     * 按天气图标的分类选择日报背景
     */
    static int getReportBgDrawableId(int weatherIcon) {
        // Categories not listed below fall back to the sunny background; e.g. an icon classed as
        // SLEET shares the rain background with RAIN and STORM.
        switch (QuoteSortUtil.getQuoteSort(weatherIcon)) {
            case QuoteSortUtil.QuoteType.SUNNY_MOON:
                return R.drawable.lib_report_bg_night;
            case QuoteSortUtil.QuoteType.OVERCAST:
                return R.drawable.lib_report_bg_overcast;
            case QuoteSortUtil.QuoteType.RAIN:
            case QuoteSortUtil.QuoteType.SLEET:
            case QuoteSortUtil.QuoteType.STORM:
                return R.drawable.lib_report_bg_rain;
            case QuoteSortUtil.QuoteType.SNOW:
                return R.drawable.lib_report_bg_snow;
            case QuoteSortUtil.QuoteType.THUNDER:
                return R.drawable.lib_report_bg_thunder;
            case QuoteSortUtil.QuoteType.FOG:
                return R.drawable.lib_report_bg_fog;
            default:
                return R.drawable.lib_report_bg_sunny;
        }
    }

    static void startBriefReportActivity(Activity activity, int reportType) {
        // The type goes in under the same report_type key that ReportMangerImpl.showReport uses
        // for the guide dialog.
        Intent intent = new Intent(activity, BriefReportMainActivity.class);
        intent.putExtra("report_type", reportType);
        activity.startActivity(intent);
    }
}
