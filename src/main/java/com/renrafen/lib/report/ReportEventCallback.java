package com.renrafen.lib.report;

import android.app.Activity;

/**
 * 日报页面生命周期与点击事件监听器，t 为日报类型，d 为日报天数
 */
public interface ReportEventCallback {

    default void onReportCreate(Activity activity, int t, int d) {
    }

    default void onReportShow(Activity activity, int t, int d) {
    }

    default void onReportResume(Activity activity, int t, int d) {
    }

    default void onReportPause(Activity activity, int t, int d) {
    }

    default void onReportStart(Activity activity, int t, int d) {
    }

    default void onReportStop(Activity activity, int t, int d) {
    }

    default void onReportDestroy(Activity activity, int t, int d) {
    }

    default void onReportRealFocused(Activity activity, int t, int d) {
    }

    default void onWindowFocusChanged(Activity activity, boolean hasFocus, int t, int d) {
    }

    default void onClickHome(Activity activity, int t, int d) {
    }

    default void onClickClose(Activity activity, int t, int d) {
    }

    default void onClickGotIt(Activity activity, int t, int d) {
    }

    default void onClickDetails(Activity activity, int t, int d) {
    }

    default void onClickBack(Activity activity, int t, int d) {
    }
}
