/*
 * Every method has an empty default body, so an implementer overrides only the events it needs;
 * ReportMangerImpl keeps such an empty instance when the config gives no callback.
 */
package com.renrafen.lib.report;

import android.app.Activity;

/**
 * 日报页面生命周期与点击事件监听器，type 为日报类型，dayNum 为日报天数
 */
public interface ReportEventCallback {

    default void onReportCreate(Activity activity, int type, int dayNum) {
    }

    default void onReportShow(Activity activity, int type, int dayNum) {
    }

    default void onReportResume(Activity activity, int type, int dayNum) {
    }

    default void onReportPause(Activity activity, int type, int dayNum) {
    }

    default void onReportStart(Activity activity, int type, int dayNum) {
    }

    default void onReportStop(Activity activity, int type, int dayNum) {
    }

    default void onReportDestroy(Activity activity, int type, int dayNum) {
    }

    default void onReportRealFocused(Activity activity, int type, int dayNum) {
    }

    /**
     * Unlike the other events, this one also passes whether the window gained or lost focus.
     */
    default void onWindowFocusChanged(Activity activity, boolean hasFocus, int type, int dayNum) {
    }

    /**
     * Each click handler receives the same type and day number as the lifecycle events.
     */
    default void onClickHome(Activity activity, int type, int dayNum) {
    }

    default void onClickClose(Activity activity, int type, int dayNum) {
    }

    default void onClickGotIt(Activity activity, int type, int dayNum) {
    }

    default void onClickDetails(Activity activity, int type, int dayNum) {
    }

    default void onClickBack(Activity activity, int type, int dayNum) {
    }
}
