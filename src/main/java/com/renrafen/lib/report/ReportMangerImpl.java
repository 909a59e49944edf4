/*
 * Implements the report manager. init copies the InitialConfig into package statics with
 * fallbacks, the switch methods map onto BriefReportPreference, and startWork joins
 * ScreenStatusManager so that screen events reach this object. On the screen event that matches
 * the configured mode, showReportIfDue picks the morning or night slot by the current hour, marks
 * it alerted, tells the guide callback and starts the guide dialog.
 */
package com.renrafen.lib.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;
import com.renrafen.lib.screen.OnScreenStatusListener;
import com.renrafen.lib.screen.ScreenStatusManager;

import java.util.Calendar;

/**
 * Holds the InitialConfig in the statics the report screens read, and shows the morning or night
 * guide once a day on the screen event the config names.
 */
class ReportMangerImpl extends ReportManger implements OnScreenStatusListener {

    /**
     * Fallback ad config with empty ids, so readers of sAdConfig need no null check.
     */
    private static final AdConfig EMPTY_AD_CONFIG = new AdConfig() {
        @Override
        public String getAdAppId() {
            return "";
        }

        @Override
        public String getAdUnitId() {
            return "";
        }
    };

    static String sAppName;
    static int sAppIconId;
    /**
     * A no-op callback until init supplies one, so callers need no null check.
     */
    static ReportEventCallback sEventCallback = new ReportEventCallback() {
    };
    static ReportGuideEventCallback sGuideEventCallback;
    static ReportContentView sReportContentView;
    static IShowBriefReport sShowBriefReportResponsibility;
    static AdConfig sAdConfig = EMPTY_AD_CONFIG;
    static AmberViewBinder sAdViewBinder;
    static AdLoadListener sAdLoadListener;
    /**
     * Default used before init; init always replaces it with the config's value.
     */
    static int sReportRealShowTime = 500;

    /**
     * Until init runs, guides are shown only when the screen turns off.
     */
    private int mBriefReportShowWhen = BriefReportShowWhen.WHEN_SCREEN_OFF;
    private boolean mIsWorking;

    /**
     * Private, yet ImplUtil.getInstance(ReportManger.class) can still make it: that method appends
     * Impl to the type name and calls a no-arg constructor of any visibility.
     */
    private ReportMangerImpl() {
    }

    @Override
    public void init(InitialConfig initialConfig) {
        sAppName = initialConfig.getAppName();
        sAppIconId = initialConfig.getAppIconId();
        // A null event callback keeps the one already held, while most other fields take the
        // config's value even when it is null.
        if (initialConfig.getReportEventCallback() != null) {
            sEventCallback = initialConfig.getReportEventCallback();
        }
        sGuideEventCallback = initialConfig.getReportGuideEventCallback();
        sReportContentView = initialConfig.getReportContentView();
        sShowBriefReportResponsibility = initialConfig.getShowBriefReportResponsibility();
        sAdConfig = initialConfig.getAdConfig() != null ? initialConfig.getAdConfig() : EMPTY_AD_CONFIG;
        sAdViewBinder = initialConfig.getAdViewBinder();
        sAdLoadListener = initialConfig.getAdLoadListener();
        sReportRealShowTime = initialConfig.getReportRealShowTime();
        mBriefReportShowWhen = initialConfig.getBriefReportShowWhen();
    }

    @Override
    public void showReport(Context context, int type) {
        Intent intent = new Intent(context, BriefReportGuideDialog.class);
        intent.putExtra("report_type", type);
        // Screen events pass a receiver context, not an Activity, and starting an activity from
        // such a context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void setMorningReportSwitch(Context context, boolean isOn) {
        BriefReportPreference.saveMorningSwitchOn(context, isOn);
    }

    @Override
    public void setNightReportSwitch(Context context, boolean isOn) {
        BriefReportPreference.saveNightSwitchOn(context, isOn);
    }

    @Override
    public void setNotificationReportSwitch(Context context, boolean isOn) {
        BriefReportPreference.saveNotificationSwitchOn(context, isOn);
    }

    @Override
    public boolean isMorningReportOpen(Context context) {
        return BriefReportPreference.isMorningSwitchOn(context);
    }

    @Override
    public boolean isNightReportOpen(Context context) {
        return BriefReportPreference.isNightSwitchOn(context);
    }

    @Override
    public boolean isNotificationReportOpen(Context context) {
        return BriefReportPreference.isNotificationSwitchOn(context);
    }

    @Override
    public void startWork(Integer... params) {
        // GlobalConfig.init must have run first, because the first listener makes
        // ScreenStatusManager register its receiver on the global context.
        ScreenStatusManager.getInstance().addScreenStatusListener(this);
        mIsWorking = true;
    }

    @Override
    public void stopWork(Integer... params) {
        ScreenStatusManager.getInstance().removeScreenStatusListener(this);
        mIsWorking = false;
    }

    @Override
    public boolean isWorking(Integer... params) {
        return mIsWorking;
    }

    @Override
    public void onScreenOn(Context context) {
        if (mBriefReportShowWhen == BriefReportShowWhen.WHEN_SCREEN_ON) {
            showReportIfDue(context);
        }
    }

    @Override
    public void onScreenOff(Context context) {
        if (mBriefReportShowWhen == BriefReportShowWhen.WHEN_SCREEN_OFF) {
            showReportIfDue(context);
        }
    }

    /**
     * The morning guide is due from the morning report hour until noon, the night guide from the
     * night report hour until midnight; each at most once a day.
     */
    private void showReportIfDue(Context context) {
        // Called before the checks below; its return value is not used.
        ReportUtil.isNewDay(context);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int type;
        // With the default hours 7 and 18, the morning guide is due at 9, neither guide at 14, and
        // the night guide at 20. A morning hour of 12 or later makes this branch unreachable.
        if (hour >= BriefReportPreference.getMoringReportTime(context) && hour < 12) {
            if (!isMorningReportOpen(context) || BriefReportPreference.isMorningAlerted(context)) {
                return;
            }
            // Saved before the guide starts, so a later screen event in the same slot returns
            // early at the check above.
            BriefReportPreference.saveIsMorningAlerted(context, true);
            type = BRIEF_REPORT_TYPE.TYPE_MORNING;
        } else if (hour >= BriefReportPreference.getNightReportTime(context)) {
            if (!isNightReportOpen(context) || BriefReportPreference.isEveningReportAlerted(context)) {
                return;
            }
            BriefReportPreference.saveIsEveningReportAlerted(context, true);
            type = BRIEF_REPORT_TYPE.TYPE_NIGHT;
        } else {
            return;
        }
        // The guide callback is optional; it hears of the type and its report day before the
        // dialog opens.
        if (sGuideEventCallback != null) {
            sGuideEventCallback.onRequestShowReportGuide(context, type, ReportUtil.getReportDay(type));
        }
        showReport(context, type);
    }
}
