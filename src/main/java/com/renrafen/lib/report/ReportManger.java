/*
 * Declares the abstract entry point of the brief-report feature and the settings it is started
 * with. A single shared implementation is looked up once through ImplUtil when the class loads,
 * and getInstance returns it. That implementation receives an InitialConfig through init, shows a
 * morning or night report, and reads or writes three on/off switches. InitialConfig has only
 * getters; its fields are written solely by its nested Builder. The two annotation types hold the
 * int constants for when a report appears and which report is shown.
 */
package com.renrafen.lib.report;

import android.content.Context;

import com.renrafen.lib.protocol.impl.ImplUtil;
import com.renrafen.lib.protocol.manage.IManager;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;

public abstract class ReportManger implements IManager<Integer> {
    /**
     * Resolved once, when the class is first loaded, by asking ImplUtil for an instance of this
     * type; getInstance hands back this same object on every call and never creates another.
     */
    private static ReportManger sReportManger = ImplUtil.
            getInstance(ReportManger.class);

    public static ReportManger getInstance() {
        return sReportManger;
    }

    public abstract void init(InitialConfig initialConfig);

    public abstract void showReport(Context context, @BRIEF_REPORT_TYPE int type);

    public abstract void setMorningReportSwitch(Context context, boolean isOn);

    public abstract void setNightReportSwitch(Context context, boolean isOn);

    public abstract void setNotificationReportSwitch(Context context, boolean isOn);

    public abstract boolean isMorningReportOpen(Context context);

    public abstract boolean isNightReportOpen(Context context);

    public abstract boolean isNotificationReportOpen(Context context);

    /**
     * Callback the host supplies so that report code can ask, for a given Context, for the package
     * name of the main app.
     */
    public interface ReportInfoListener {
        String getMainPkgName(Context context);
    }

    public static class InitialConfig {
        private String mAppName;
        private int mAppIconId;
        private AdConfig mAdConfig;
        private AmberViewBinder mAdViewBinder;
        /**
         * Default kept unless the Builder's setReportRealShowTime is called.
         */
        private int mReportRealShowTime = 500;
        private ReportEventCallback mReportEventCallback;
        private ReportInfoListener mReportInfoListener;
        private AdLoadListener mAdLoadListener;
        private IShowBriefReport mShowBriefReport;
        private ReportGuideEventCallback mReportGuideEventCallback;
        /**
         * Only WHEN_SCREEN_OFF or WHEN_SCREEN_ON can end up here, because the Builder setter drops
         * any other value.
         */
        @BriefReportShowWhen
        private int mBriefReportShowWhen = BriefReportShowWhen.WHEN_SCREEN_OFF;

        private ReportContentView reportContentView;

        /**
         * Private so that instances come only from Builder, which writes the fields directly.
         */
        private InitialConfig() {
        }

        public String getAppName() {
            return mAppName;
        }

        public int getAppIconId() {
            return mAppIconId;
        }

        public AdConfig getAdConfig() {
            return mAdConfig;
        }

        public AmberViewBinder getAdViewBinder() {
            return mAdViewBinder;
        }

        public int getReportRealShowTime() {
            return mReportRealShowTime;
        }

        public ReportEventCallback getReportEventCallback() {
            return mReportEventCallback;
        }

        public ReportGuideEventCallback getReportGuideEventCallback() {
            return mReportGuideEventCallback;
        }

        public ReportInfoListener getReportInfoListener() {
            return mReportInfoListener;
        }

        public AdLoadListener getAdLoadListener() {
            return mAdLoadListener;
        }

        public IShowBriefReport getShowBriefReportResponsibility() {
            return mShowBriefReport;
        }

        public int getBriefReportShowWhen() {
            return mBriefReportShowWhen;
        }

        public ReportContentView getReportContentView() {
            return reportContentView;
        }

        public static class Builder {
            /**
             * The Builder creates its config up front and every setter writes straight into it, so
             * build returns that same object. Calling a setter after build changes a config
             * already handed out, and calling build twice yields one shared instance.
             */
            private InitialConfig mInitialConfig = new InitialConfig();

            public Builder setAppName(String name) {
                mInitialConfig.mAppName = name;
                return this;
            }

            public Builder setAppIconId(int id) {
                mInitialConfig.mAppIconId = id;
                return this;
            }

            public Builder setAdConfig(AdConfig adConfig) {
                mInitialConfig.mAdConfig = adConfig;
                return this;
            }

            public Builder setAdViewBinder(AmberViewBinder adViewBinder) {
                mInitialConfig.mAdViewBinder = adViewBinder;
                return this;
            }

            public Builder setReportRealShowTime(int showTime) {
                mInitialConfig.mReportRealShowTime = showTime;
                return this;
            }

            public Builder setReportEventCallback(ReportEventCallback reportEventCallback) {
                mInitialConfig.mReportEventCallback = reportEventCallback;
                return this;
            }

            public Builder setReportGuideEventCallback(ReportGuideEventCallback reportGuideEventCallback) {
                mInitialConfig.mReportGuideEventCallback = reportGuideEventCallback;
                return this;
            }

            public Builder setReportInfoListener(ReportInfoListener reportInfoListener) {
                mInitialConfig.mReportInfoListener = reportInfoListener;
                return this;
            }

            public Builder setAdLoadListener(AdLoadListener adLoadListener) {
                mInitialConfig.mAdLoadListener = adLoadListener;
                return this;
            }

            public Builder setShowBriefReportResponsibility(IShowBriefReport showBriefReport) {
                mInitialConfig.mShowBriefReport = showBriefReport;
                return this;
            }

            /**
             * Any value other than 0 or 1 is ignored and the previous value is kept; for example
             * setBriefReportShowWhen(5) on a fresh Builder leaves WHEN_SCREEN_OFF (0) in place.
             */
            public Builder setBriefReportShowWhen(@BriefReportShowWhen int showWhen) {
                if (showWhen == BriefReportShowWhen.WHEN_SCREEN_OFF ||
                        showWhen == BriefReportShowWhen.WHEN_SCREEN_ON) {
                    mInitialConfig.mBriefReportShowWhen = showWhen;
                }
                return this;
            }

            public Builder setReportContentView(ReportContentView reportContentView) {
                mInitialConfig.reportContentView = reportContentView;
                return this;
            }

            public InitialConfig build() {
                return mInitialConfig;
            }
        }
    }

    /**
     * Annotation used as a holder of int constants; it marks int parameters and fields whose
     * values come from this set.
     */
    public @interface BriefReportShowWhen {
        int WHEN_SCREEN_OFF = 0;
        int WHEN_SCREEN_ON = 1;
    }

    /**
     * The values match the reportType numbers used in ReportUtil.getReportDay: 0 is
     * morning, 1 is night.
     */
    public @interface BRIEF_REPORT_TYPE {
        int TYPE_MORNING = 0;
        int TYPE_NIGHT = 1;
    }
}
