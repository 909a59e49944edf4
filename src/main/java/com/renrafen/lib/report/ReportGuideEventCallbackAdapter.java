/*
 * No-op implementation of every ReportGuideEventCallback method, so a caller can subclass it and
 * override only the guide events it needs.
 */
package com.renrafen.lib.report;

import android.app.Activity;
import android.content.Context;

/**
 * Every override has an empty body, so an overriding subclass loses nothing by not calling super.
 */
public class ReportGuideEventCallbackAdapter implements ReportGuideEventCallback {
    @Override
    public void onReportGuideOnCreate(Activity activity, int type, int dayNum) {

    }

    @Override
    public void onReportGuideOnDestroy(Activity activity, int type, int dayNum) {

    }

    @Override
    public void onReportGuideOnResume(Activity activity, int type, int dayNum) {

    }

    @Override
    public void onRequestShowReportGuide(Context context, int type, int dayNum) {

    }

    @Override
    public void onReportGuideClickClose(Activity activity, int type, int dayNum) {

    }

    @Override
    public void onReportGuideBackKeyClickClose(Activity activity, int type, int dayNum) {

    }

    @Override
    public void onReportGuideClickCheck(Activity activity, int type, int dayNum) {

    }

    @Override
    public void onReportGuideClickSettings(Activity activity, int type, int dayNum) {

    }
}
