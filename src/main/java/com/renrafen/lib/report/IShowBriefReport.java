/*
 * A single hook taking the starting activity and the report type.
 */
package com.renrafen.lib.report;

import android.app.Activity;

/**
 * 替代默认日报页面的展示方式
 */
public interface IShowBriefReport {

    void showBriefReport(Activity activity, int reportType);
}
