package com.renrafen.lib.report;

import android.app.Activity;
import android.content.Context;

/**
 * 日报环绕提醒弹窗生命周期监听器
 */
public interface ReportGuideEventCallback {

    /**
     * report guide on create
     *
     * @param activity
     */
    void onReportGuideOnCreate(Activity activity, int type, int dayNum);

    /**
     * report guide on destroy
     *
     * @param activity
     */
    void onReportGuideOnDestroy(Activity activity, int type, int dayNum);

    /**
     * report guide on resume
     *
     * @param activity
     */
    void onReportGuideOnResume(Activity activity, int type, int dayNum);

    /**
     * request show report guide
     *
     * @param context
     */
    void onRequestShowReportGuide(Context context, int type, int dayNum);

    /**
     * click report guide close button
     *
     * @param activity
     */
    void onReportGuideClickClose(Activity activity, int type, int dayNum);

    /**
     * back key click
     *
     * @param activity
     */
    void onReportGuideBackKeyClickClose(Activity activity, int type, int dayNum);

    /**
     * click report guide check button
     *
     * @param activity
     */
    void onReportGuideClickCheck(Activity activity, int type, int dayNum);

    /**
     * click report guide settings button
     *
     * @param activity
     */
    void onReportGuideClickSettings(Activity activity, int type, int dayNum);
}
