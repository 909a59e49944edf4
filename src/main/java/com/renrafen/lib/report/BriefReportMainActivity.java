/*
 * Shows a full-screen morning or night weather brief with a native ad under it. onCreate reads the
 * report type from the intent and derives a day count from today's weekday: 1 for a single day, 2
 * for the weekend, 7 for the week. It inflates the matching ViewStub, then asks CityWeatherManager
 * for the current city's weather and refreshes it when the cached data is unusable. Each fill
 * method posts loadRunnable, which replaces the progress bar after PROGRESS_SHOW_MILLIS; onPause
 * removes it and onResume posts it again. Lifecycle and click events go to the static
 * ReportMangerImpl.sEventCallback, and ad events go to sAdLoadListener when it is set.
 */
package com.renrafen.lib.report;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.renrafen.lib.report.impl.R;
import com.renrafen.lib.tools.ToolUtils;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;
import com.renrafen.lib.weatherdata.core.module.weather.icon.IWeatherIconAdapter;
import com.renrafen.lib.weatherdata.icon.realism.RealismWeatherIconAdapter;
import com.renrafen.lib.weatherdata.interf.IDataResult;
import com.dorroto.sdk.amberadsdk.manager.AmberMultiNativeManager;
import com.dorroto.sdk.amberadsdk.manager.IAmberMultiNativeManager;
import com.dorroto.sdk.amberadsdk.multinative.base.AmberMultiNativeAd;
import com.dorroto.sdk.amberadsdk.multinative.base.AmberMultiNativeAdListener;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import static com.renrafen.lib.report.ReportManger.BRIEF_REPORT_TYPE.TYPE_MORNING;
import static com.renrafen.lib.report.ReportManger.BRIEF_REPORT_TYPE.TYPE_NIGHT;

/**
 * Handles clicks for the close, got-it, details and subscription toggle views itself; initView
 * registers it on each of them.
 */
public class BriefReportMainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Delay in milliseconds before a posted loadRunnable swaps the progress bar for the weather
     * values; the full delay starts again on each onResume repost.
     */
    private static final int PROGRESS_SHOW_MILLIS = 2500;
    private static String TAG = BriefReportMainActivity.class.getName();
    private Activity mContext;

    /**
     * Read from the "report_type" extra, which defaults to 0, and compared against TYPE_MORNING
     * and TYPE_NIGHT throughout.
     */
    private int reportType; // 早安，晚安简报

    /**
     * Cleared the first time the window gains focus, so onReportShow is reported only once per
     * activity instance.
     */
    private boolean mIsFirstShow = true;
    private TextView mTvReportType;
    private LinearLayout mFlBgLayout;
    private TextView mTvLocation;
    private TextView mTvGotIt;
    private TextView mTvDetail;
    private IWeatherIconAdapter weatherIconAdapter;
    /**
     * Written only by renderTrendBitmap; onDestroy recycles it when the report is the weekly one.
     */
    private Bitmap trendBitmap;
    private ViewStub mVsOneDay;
    private ViewStub mVsTwoDay;
    private ViewStub mVsOneWeek;
    /**
     * Created when the activity is constructed on the main thread, so posted runnables run there
     * and can touch views.
     */
    private Handler mHandler = new Handler();
    /**
     * Holds the last progress-hiding task a fill method built, so onPause can cancel it and
     * onResume can post it again.
     */
    private Runnable loadRunnable;
    /**
     * True between onResume and onPause; adRealFocusedBack reports an ad focus only while this
     * holds.
     */
    private boolean mOnResume;
    /**
     * Stays false through the first onResume, so the ad already requested in onCreate is not
     * requested a second time.
     */
    private boolean activityHasResumed;
    private ViewGroup mAdContainer;
    /**
     * adIsLoading is true from requestAd until onAdLoaded or onAdFailed. adHadLoaded and
     * loadAdTime let onResume decide whether the shown ad is missing or older than an hour and
     * must be reloaded.
     */
    private boolean adIsLoading;
    private boolean adHadLoaded;
    private boolean reLoadAd;
    private long loadAdTime;
    private CheckedTextView mCtvWeatherReport;
    private LinearLayout mLlWeatherReportLayout;
    /**
     * Mirrors the checked state of mCtvWeatherReport. It starts true and flips on each click of
     * that view.
     */
    private boolean isChecked = true;
    private TextView mCloseTv;
    private ImageView mAppIcon;
    private TextView mAppName;
    private LinearLayout mAppInfo;
    /**
     * 1, 2 or 7 as returned by reportDay. It selects the inflated layout, the title text and the
     * fill method.
     */
    private int mReportDayNum;
    private ReportHandle mReportHandle;
    /**
     * Sent to ReportHandle once the activity has stayed resumed for
     * ReportMangerImpl.sReportRealShowTime; onPause removes it.
     */
    private static final int REPORT_REAL_SHOW_MSG = 1001;

    /**
     * Reacts to ACTION_CLOSE_SYSTEM_DIALOGS broadcasts whose "reason" extra equals "homekey". It
     * reports onClickHome and finishes the activity; any other reason is ignored.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or a null action is ignored rather than dereferenced.
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // TextUtils.equals treats a missing (null) reason as unequal, so such broadcasts
                // do nothing.
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    // 点击 home
                    ReportMangerImpl.sEventCallback.onClickHome(mContext, reportType, mReportDayNum);
                    finish();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The layout must be set before initView looks up views, and the receiver is registered
        // before any data work starts.
        setContentView(R.layout.lib_report_activity_briefreport);
        registerReceiver();
        // getIntentData sets reportType and mReportDayNum. initView uses them to choose a ViewStub
        // and initData uses them to choose a title, so it must come first.
        getIntentData();
        initIconAdapter();
        // initView must come before initData and loadAd, which write into the views and the ad
        // container it looks up.
        initView();
        initData();

        loadAd();
        // Reported after loadAd has only started its request; the ad result arrives later through
        // the listener.
        ReportMangerImpl.sEventCallback.onReportCreate(mContext, reportType, mReportDayNum);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // A missing extra yields 0.
        reportType = intent.getIntExtra("report_type", 0);

        // The day count depends on the current weekday as well as the type; see reportDay.
        mReportDayNum = reportDay(reportType);
    }

    private void registerReceiver() {
        // The same receiver is registered again in onResume and unregistered in onPause.
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    private void initIconAdapter() {
        // Supplies the icon resources that showWeatherIconRes resolves for the two-day view and
        // the trend bitmap.
        weatherIconAdapter = new RealismWeatherIconAdapter();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Every focus change is forwarded. The one-time show event below waits until focus is
        // actually gained, because the first call can carry hasFocus false.
        ReportMangerImpl.sEventCallback.onWindowFocusChanged(mContext, hasFocus, reportType, mReportDayNum);
        if (mIsFirstShow) {
            if (hasFocus) {
                ReportMangerImpl.sEventCallback.onReportShow(mContext, reportType, mReportDayNum);
                mIsFirstShow = false;
            }
        }
    }

    /**
     * Builds a view binder and a multi-native ad manager, then starts a request. A binder supplied
     * in ReportMangerImpl.sAdViewBinder is used as is. Otherwise one is built from this library's
     * lib_report_ad layout, with its image, icon and call-to-action views registered as clickable.
     */
    private void loadAd() {
        AmberViewBinder binder = ReportMangerImpl.sAdViewBinder;
        if (binder == null) {
            final int iconId = R.id.iv_briefreport_ad_icon;
            final int bigImageId = R.id.iv_briefreport_ad_big_img;
            final int titleId = R.id.tv_briefreport_ad_title;
            final int descId = R.id.tv_briefreport_ad_desc;
            final int ctnId = R.id.tv_briefreport_ad_ctn;
            final int adChoiceId = R.id.iv_briefreport_ad_ad_choice;

            binder = new AmberViewBinder.Builder(R.layout.lib_report_ad)
                    .mainImageId(bigImageId)
                    .titleId(titleId)
                    .textId(descId)
                    .callToActionId(ctnId)
                    .iconImageId(iconId)
                    .privacyInformationIconImageId(adChoiceId)
                    .build();
            // Only the main image, the icon and the call-to-action ids are made clickable; the
            // title, the description and the privacy icon are not in the list.
            List<Integer> clickViews = new ArrayList<>();
            clickViews.add(binder.mainImageId);
            clickViews.add(binder.iconImageId);
            clickViews.add(binder.callToActionId);
            binder.registerViewForInteraction(clickViews);
        }
        // The app id and unit id come from the shared ad config, so ReportMangerImpl.sAdConfig
        // must already be set when this activity starts.
        String apId = ReportMangerImpl.sAdConfig.getAdAppId();
        String adsId = ReportMangerImpl.sAdConfig.getAdUnitId();
        int bannerSize = 1003;

        // Each callback forwards to sAdLoadListener only when it is set. The load and failure
        // callbacks also update adIsLoading and adHadLoaded, which onResume reads.
        AmberMultiNativeManager manager = new AmberMultiNativeManager(mContext, apId, adsId, binder, new AmberMultiNativeAdListener() {
            @Override
            public void onAdClick(AmberMultiNativeAd ad) {
                if (ReportMangerImpl.sAdLoadListener != null) {
                    ReportMangerImpl.sAdLoadListener.onAdClick(ad);
                }
            }

            @Override
            public void onMultiNativeAdChainBeginRun(IAmberMultiNativeManager manager) {
                if (ReportMangerImpl.sAdLoadListener != null) {
                    ReportMangerImpl.sAdLoadListener.onMultiNativeAdChainBeginRun(manager);
                }
            }

            @Override
            public void onAdImpression(AmberMultiNativeAd ad) {
                if (ReportMangerImpl.sAdLoadListener != null) {
                    ReportMangerImpl.sAdLoadListener.onAdImpression(ad);
                }
            }

            @Override
            public void onAdFailed(String errorMessage) {
                if (ReportMangerImpl.sAdLoadListener != null) {
                    ReportMangerImpl.sAdLoadListener.onAdFailed(errorMessage);
                }
                // Clearing both flags lets the next onResume try again, since it reloads whenever
                // no request is running and no ad has loaded.
                adIsLoading = false;
                adHadLoaded = false;
            }

            @Override
            public void onAdLoaded(AmberMultiNativeAd ad) {
                // Native results are placed according to who owns the binder. Other ad kinds fill
                // the container with getAdView(null) and set neither adHadLoaded nor loadAdTime,
                // so the next resume requests again.
                if (ad.isNative()) {
                    adIsLoading = false;
                    // A result that arrives after the activity began finishing or was destroyed is
                    // dropped before it touches the container.
                    if (mContext != null && mContext.isFinishing()) {
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mContext.isDestroyed()) {
                        return;
                    }
                    if (null != ReportMangerImpl.sAdLoadListener) {
                        ReportMangerImpl.sAdLoadListener.onAdLoaded(ad);
                    }
                    // With a caller-supplied binder, the listener is left to attach the view into
                    // mAdContainer. With the built-in binder, the ad view replaces whatever the
                    // container held.
                    if (ReportMangerImpl.sAdViewBinder != null) {
                        if (null != ReportMangerImpl.sAdLoadListener) {
                            ReportMangerImpl.sAdLoadListener.onNativeAdAttachToAdContainer(ad, mAdContainer);
                        }
                    } else {
                        View adView = ad.getAdView(mAdContainer);
                        mAdContainer.removeAllViews();
                        mAdContainer.addView(adView);
                    }
                    adHadLoaded = true;
                    // Start point for onResume's one-hour refresh check.
                    loadAdTime = System.currentTimeMillis();

                    // If the activity is already resumed, this reports the ad focus now; otherwise
                    // the next onResume reports it.
                    adRealFocusedBack();
                } else {
                    adIsLoading = false;
                    mAdContainer.removeAllViews();
                    mAdContainer.addView(ad.getAdView(null));
                }
            }

            @Override
            public void onAdClose(AmberMultiNativeAd ad) {
                if (ReportMangerImpl.sAdLoadListener != null) {
                    ReportMangerImpl.sAdLoadListener.onAdClose(ad);
                }
            }

            @Override
            public void onAdRequest(AmberMultiNativeAd ad) {
                if (ReportMangerImpl.sAdLoadListener != null) {
                    ReportMangerImpl.sAdLoadListener.onAdRequest(ad);
                }
            }
        }, bannerSize);

        manager.requestAd();
        // Stays true until onAdLoaded or onAdFailed clears it, which keeps onResume from stacking
        // a second request on this one.
        adIsLoading = true;
    }

    /**
     * Reports onAdRealFocused only when the activity is resumed and an ad has loaded. It is called
     * from both of those events, so whichever of them happens second triggers it.
     */
    private void adRealFocusedBack() {
        if (mOnResume && adHadLoaded && ReportMangerImpl.sAdLoadListener != null) {
            ReportMangerImpl.sAdLoadListener.onAdRealFocused(mContext, reportType);
        }
    }

    /**
     * Sets the title, starts the weather lookup, adjusts the subscription row from the stored
     * report time, and shows or hides the host app's name and icon.
     */
    private void initData() {
        int titleRes;
        // The weekly and weekend counts take precedence over the report type. For example, a
        // Friday night report has count 2 and shows the weekend title, not the tomorrow title.
        if (mReportDayNum == 7) {
            titleRes = R.string.lib_report_daily_forecast;
        } else if (mReportDayNum == 2) {
            titleRes = R.string.lib_report_weekend_forecast;
        } else if (reportType == TYPE_MORNING) {
            titleRes = R.string.lib_report_today_weather;
        } else {
            titleRes = R.string.lib_report_tomorrow_forecast;
        }
        mTvReportType.setText(titleRes);

        // The callback fills the stub that initView already inflated. A usable cached result is
        // shown directly; otherwise refreshWeatherData fetches new data and may close the report.
        CityWeatherManager.getInstance().getCurrentCityWeather(new IDataResult<CityWeather>() {
            @Override
            public void onResult(Context context, int errCode, CityWeather data, Bundle ext) {
                WeatherData weatherData = null;
                if (data != null) {
                    weatherData = data.weatherData;
                }
                if (weatherData != null && weatherData.canUse) { // 缓存有效
                    setWeatherData(data);
                } else { // 缓存无效，更新城市数据
                    refreshWeatherData(data);
                }
            }
        });

        // When the stored time for this type equals 1, the subscription row becomes INVISIBLE, so
        // it keeps its space in the layout, and the toggle text is replaced.
        if (reportType == TYPE_MORNING) {
            if (BriefReportPreference.getMoringReportTime(mContext) == 1) {
                mLlWeatherReportLayout.setVisibility(View.INVISIBLE);
                mCtvWeatherReport.setText(getString(R.string.lib_report_subscribe_morning));
            }
        }

        if (reportType == TYPE_NIGHT) {
            if (BriefReportPreference.getNightReportTime(mContext) == 1) {
                mLlWeatherReportLayout.setVisibility(View.INVISIBLE);
                mCtvWeatherReport.setText(getString(R.string.lib_report_subscribe_evening));
            }
        }

        // Without an app name the whole app info row is removed (GONE). Otherwise sAppIconId is
        // used as the icon resource.
        if (TextUtils.isEmpty(ReportMangerImpl.sAppName)) {
            mAppInfo.setVisibility(View.GONE);
        } else {
            mAppName.setText(ReportMangerImpl.sAppName);
            mAppIcon.setImageResource(ReportMangerImpl.sAppIconId);
        }
    }

    /**
     * Maps the weekday and report type to a day count: Friday night and Saturday morning give 2,
     * Sunday night gives 7, and every other case gives 1. For example, a Sunday morning report
     * gives 1, since only the night report that day is weekly.
     */
    private int reportDay(int reportType) {
        int dayNum = 1; // 1 日 2 周末 7周
        // Uses the device's default time zone and locale to find the current weekday.
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == Calendar.FRIDAY && reportType == TYPE_NIGHT) {
            dayNum = 2;
        } else if (dayOfWeek == Calendar.SATURDAY && reportType == TYPE_MORNING) {
            dayNum = 2;
        } else if (dayOfWeek == Calendar.SUNDAY && reportType == TYPE_NIGHT) {
            dayNum = 7;
        }

        return dayNum;
    }

    /**
     * A fixed city is refreshed through SDKContext's manager. A null city or the auto-location
     * city goes through updateLocationCityWeather instead. Either way the callback shows usable
     * data or closes the report.
     */
    private void refreshWeatherData(CityWeather cityWeather) {
        IDataResult<CityWeather> callback = new IDataResult<CityWeather>() {
            @Override
            public void onResult(Context context, int errCode, CityWeather data, Bundle ext) {
                if (data != null && data.weatherData != null && data.weatherData.canUse) {
                    setWeatherData(data);
                } else {
                    // There is nothing to show, so the report closes instead of staying on its
                    // progress bar.
                    finish();
                }
            }
        };

        if (cityWeather != null && !cityWeather.isAutoLocationCity()) {
            SDKContext.getInstance().getCityWeatherManager().updateCityWeather(cityWeather, true, callback);
        } else {
            CityWeatherManager.getInstance().updateLocationCityWeather(true, callback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ReportMangerImpl.sEventCallback.onReportDestroy(mContext, reportType, mReportDayNum);
        // Recycling is tied to the weekly count; the isRecycled check keeps a bitmap from being
        // recycled twice.
        if (mReportDayNum == 7) {
            if (trendBitmap != null && !trendBitmap.isRecycled()) {
                trendBitmap.recycle();
            }
        }
    }

    /**
     * Looks up views from the inflated one-day stub, so initOneDayView must have run first. A
     * morning report shows forecast day 0 and a night report shows day 1. If that day is absent,
     * nothing is filled and the progress bar stays.
     */
    private void setWeatherDataOneDay(WeatherData weatherData) {
        TextView tvReportDes = (TextView) findViewById(R.id.report_message_tv);
        tvReportDes.setTypeface(ReportUtil.getFont(this, "lib_report_roboto_condensed_light.ttf"));
        TextView tempHigh = (TextView) findViewById(R.id.report_temp_high);
        tempHigh.setTypeface(ReportUtil.getFont(this, "lib_report_oswald_demibold.ttf"));
        TextView tempLow = (TextView) findViewById(R.id.report_temp_low_tv);
        tempLow.setTypeface(ReportUtil.getFont(this, "lib_report_oswald_demibold.ttf"));
        TextView txtRainfallProb = (TextView) findViewById(R.id.report_rainfall_prob_tv);
        txtRainfallProb.setTypeface(ReportUtil.getFont(this, "lib_report_roboto_condensed_light.ttf"));
        TextView txtQuoteContent = (TextView) findViewById(R.id.report_quote);
        TextView txtDate = (TextView) findViewById(R.id.report_date_tv);
        txtDate.setTypeface(ReportUtil.getFont(this, "lib_report_roboto_regular.ttf"));
        txtDate.setVisibility(View.VISIBLE);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.report_progress);
        final LinearLayout llTempLayout = (LinearLayout) findViewById(R.id.report_temp_layout);

        WeatherData.Day today = null;
        if (weatherData != null && weatherData.canUse) {
            // Night reports describe tomorrow, hence index 1; a one-element forecast leaves today
            // null for them.
            if (reportType == TYPE_MORNING
                    && weatherData.dayForecast != null && weatherData.dayForecast.size() > 0) {
                today = weatherData.dayForecast.get(0);
            } else if (reportType == TYPE_NIGHT
                    && weatherData.dayForecast != null && weatherData.dayForecast.size() > 1) {
                today = weatherData.dayForecast.get(1);
            }
            if (today == null) {
                return;
            }

            txtDate.setText(today.showObservationTime(mContext));
            tvReportDes.setText(today.dayTime.showTxtShort(mContext));
            txtRainfallProb.setText(today.showProbabilityOfPrecipitation(mContext) + "%");
            tempHigh.setText(today.dayTime.showHighTemperature(mContext) + "°");
            tempLow.setText(today.dayTime.showLowTemperature(mContext) + "°");

            // The temperatures stay hidden until loadRunnable swaps them in for the progress bar.
            llTempLayout.setVisibility(View.GONE);

            // The card background follows the day's weather icon.
            int reportBgDrawableId = BriefReportManager.getReportBgDrawableId(today.dayTime.weatherIcon);
            mFlBgLayout.setBackgroundResource(reportBgDrawableId);

            // The quote view is made visible only when QuoteSortUtil returns a non-empty quote;
            // otherwise it keeps its layout visibility.
            int quoteSort = QuoteSortUtil.getQuoteSort(today.dayTime.weatherIcon);
            String quote = QuoteSortUtil.getQuoteString(mContext, quoteSort);
            if (!TextUtils.isEmpty(quote)) {
                txtQuoteContent.setVisibility(View.VISIBLE);
                txtQuoteContent.setText(quote);
            }

            // The views are captured as final locals. The task is kept in loadRunnable so pause
            // can cancel it and resume can repost it.
            loadRunnable = new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    llTempLayout.setVisibility(View.VISIBLE);
                }
            };
            mHandler.postDelayed(loadRunnable, PROGRESS_SHOW_MILLIS);
        }
    }

    /**
     * Looks up views in the inflated two-day stub, then picks the Saturday and the Sunday from the
     * forecast. If either day is missing, it falls back to the one-day layout and fill.
     */
    private void setWeatherDataTwoDay(WeatherData weatherData) {
        TextView tvReportDay1Date = (TextView) findViewById(R.id.report_day_1_date);
        tvReportDay1Date.setTypeface(ReportUtil.getFont(this, "lib_report_roboto_light.ttf"));
        TextView tvReportDay1Week = (TextView) findViewById(R.id.report_day_1_week);
        tvReportDay1Week.setTypeface(ReportUtil.getFont(this, "lib_report_roboto_regular.ttf"));
        TextView tvReportDay1Des = (TextView) findViewById(R.id.report_day_1_message);
        tvReportDay1Des.setTypeface(ReportUtil.getFont(this, "lib_report_roboto_light.ttf"));
        TextView tvReportDay1Temp = (TextView) findViewById(R.id.report_day_1_temp);
        tvReportDay1Temp.setTypeface(ReportUtil.getFont(this, "lib_report_roboto_regular.ttf"));
        TextView tvReportDay1Rain = (TextView) findViewById(R.id.report_day_1_rainfall_prob);
        tvReportDay1Rain.setTypeface(ReportUtil.getFont(this, "lib_report_roboto_light.ttf"));
        ImageView ivReportDay1Icon = (ImageView) findViewById(R.id.report_day_1_icon);

        TextView tvReportDay2Date = (TextView) findViewById(R.id.report_day_2_date);
        tvReportDay2Date.setTypeface(ReportUtil.getFont(this, "lib_report_roboto_light.ttf"));
        TextView tvReportDay2Week = (TextView) findViewById(R.id.report_day_2_week);
        tvReportDay2Week.setTypeface(ReportUtil.getFont(this, "lib_report_roboto_regular.ttf"));
        TextView tvReportDay2Des = (TextView) findViewById(R.id.report_day_2_message);
        tvReportDay2Des.setTypeface(ReportUtil.getFont(this, "lib_report_roboto_light.ttf"));
        TextView tvReportDay2Temp = (TextView) findViewById(R.id.report_day_2_temp);
        tvReportDay2Temp.setTypeface(ReportUtil.getFont(this, "lib_report_roboto_regular.ttf"));
        TextView tvReportDay2Rain = (TextView) findViewById(R.id.report_day_2_rainfall_prob);
        tvReportDay2Rain.setTypeface(ReportUtil.getFont(this, "lib_report_roboto_light.ttf"));
        ImageView ivReportDay2Icon = (ImageView) findViewById(R.id.report_day_2_icon);

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.report_progress);

        // The views are already looked up, so unusable data returns with them untouched and the
        // progress bar still showing.
        if (weatherData == null || !weatherData.canUse) return;

        // towDays[0] is the Saturday and towDays[1] the Sunday found by getTowDays; here they are
        // called tomorrow and next.
        WeatherData.Day[] towDays = getTowDays(weatherData.dayForecast);
        WeatherData.Day tomorrow = towDays[0];
        WeatherData.Day next = towDays[1];
        if (tomorrow == null || next == null) {
            // initOneDayView sets the two-day stub GONE, and ViewStub forwards that to its
            // inflated view, so only the one-day layout stays visible.
            initOneDayView();
            setWeatherDataOneDay(weatherData);
            return;
        }

        int reportBgDrawableId = BriefReportManager.getReportBgDrawableId(tomorrow.dayTime.weatherIcon);
        mFlBgLayout.setBackgroundResource(reportBgDrawableId);

        int resId = tomorrow.dayTime.showWeatherIconRes(mContext, weatherIconAdapter);
        ivReportDay1Icon.setImageResource(resId);

        resId = next.dayTime.showWeatherIconRes(mContext, weatherIconAdapter);
        ivReportDay2Icon.setImageResource(resId);

        // Count 2 arises only on Friday night and Saturday morning. On Saturday the pair is
        // labelled today and tomorrow. On Friday the first is labelled tomorrow and the second
        // shows its observation time.
        if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            tvReportDay1Date.setText(getResources().getString(R.string.today));
            tvReportDay2Date.setText(getResources().getString(R.string.alert_tomorrow));
        } else {
            tvReportDay1Date.setText(getResources().getString(R.string.alert_tomorrow));
            tvReportDay2Date.setText(next.showObservationTime(mContext));
        }

        tvReportDay1Week.setText(tomorrow.showDayCode(mContext));
        tvReportDay1Des.setText(tomorrow.dayTime.showTxtShort(mContext));
        // A plain "/" holds the temperature slot until loadRunnable writes "high°/low°"; for
        // example, 25 and 17 become "25°/17°".
        tvReportDay1Temp.setText("/");
        tvReportDay1Rain.setText(tomorrow.showProbabilityOfPrecipitation(mContext) + "%");

        tvReportDay2Week.setText(next.showDayCode(mContext));
        tvReportDay2Des.setText(next.dayTime.showTxtShort(mContext));
        tvReportDay2Temp.setText("/");
        tvReportDay2Rain.setText(next.showProbabilityOfPrecipitation(mContext) + "%");

        // The temperatures are read now into final ints, so the delayed task only captures plain
        // values.
        final int highOfTomorrow = tomorrow.dayTime.showHighTemperature(mContext);
        final int lowOfTomorrow = tomorrow.dayTime.showLowTemperature(mContext);
        final int highOfNext = next.dayTime.showHighTemperature(mContext);
        final int lowOfNext = next.dayTime.showLowTemperature(mContext);

        loadRunnable = new Runnable() {
            @Override
            public void run() {
                String tempOfTomorrow = highOfTomorrow + "°" + "/" + lowOfTomorrow + "°";
                tvReportDay1Temp.setText(tempOfTomorrow);
                String tempOfNext = highOfNext + "°" + "/" + lowOfNext + "°";
                tvReportDay2Temp.setText(tempOfNext);
                progressBar.setVisibility(View.GONE);
            }
        };
        mHandler.postDelayed(loadRunnable, PROGRESS_SHOW_MILLIS);
    }

    /**
     * Scans the forecast in order and stops as soon as one Saturday and one Sunday have been seen.
     * Each day's weekday comes from its localMills in the device's default time zone. A slot stays
     * null when the list lacks that weekday, and an empty list gives two nulls.
     */
    private WeatherData.Day[] getTowDays(List<WeatherData.Day> days) {
        WeatherData.Day saturday = null;
        WeatherData.Day sunday = null;
        for (WeatherData.Day d : days) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(d.localMills);
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            if (day == Calendar.SATURDAY) {
                saturday = d;
            } else if (day == Calendar.SUNDAY) {
                sunday = d;
            }
            if (saturday != null && sunday != null) {
                break;
            }
        }
        WeatherData.Day[] weekendDays = new WeatherData.Day[2];
        weekendDays[0] = saturday;
        weekendDays[1] = sunday;
        return weekendDays;
    }

    /**
     * Hands the whole forecast to BriefReportTrendView and uses the fixed night background. The
     * delayed task starts the chart animation and hides the progress bar.
     */
    private void setWeatherDataOneWeek(WeatherData weatherData) {
        final BriefReportTrendView briefReportTrendView = findViewById(R.id.report_day_trend_img);
        final MaterialProgressBar progressBar = (MaterialProgressBar) findViewById(R.id.report_progress);

        if (weatherData == null || !weatherData.canUse) return;

        mFlBgLayout.setBackgroundResource(R.drawable.lib_report_bg_night);
        briefReportTrendView.fillData(weatherData);

        loadRunnable = new Runnable() {
            @Override
            public void run() {
                // After the first run the bar is INVISIBLE, so later reposts from onResume skip
                // both steps and the animation does not restart.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    briefReportTrendView.startDrawAnim();
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        };
        mHandler.postDelayed(loadRunnable, PROGRESS_SHOW_MILLIS);
    }

    /**
     * Draws the weekly trend into trendBitmap. With hasData, it uses at most days.size() - 1
     * forecast days, capped at daySize; for example, 8 days with daySize 7 gives 7 columns.
     * Otherwise it draws daySize placeholder columns showing "--". Any exception or
     * OutOfMemoryError is only logged, which leaves a partial or absent bitmap.
     */
    private void renderTrendBitmap(WeatherData weatherData, int daySize, boolean hasData) {
        try {
            // Without data, days stays null and only placeholder text is drawn for the columns.
            List<WeatherData.Day> days = hasData ? weatherData.dayForecast : null;

            int size = hasData ? days.size() - 1 : daySize;
            size = daySize > size ? size : daySize;

            int[] highTempArray = new int[size];
            int[] lowTempArray = new int[size];
            int[] precProbArray = new int[size];

            // Start values that the first day's high and low replace. At the end of the loop they
            // hold the week's extremes, which set the vertical scale.
            int maxTemp = -999;
            int minTemp = 999;

            if (hasData) {
                for (int i = 0; i < size; i++) {
                    WeatherData.Day day = days.get(i);
                    WeatherData.DayOrNightTime dayTime = day.dayTime;
                    int highTemp = dayTime.showHighTemperature(mContext);
                    int lowTemp = dayTime.showLowTemperature(mContext);
                    if (highTemp > maxTemp) {
                        maxTemp = highTemp;
                    }
                    if (lowTemp < minTemp) {
                        minTemp = lowTemp;
                    }

                    highTempArray[i] = highTemp;
                    lowTempArray[i] = lowTemp;
                    precProbArray[i] = day.showProbabilityOfPrecipitation(mContext);
                }
            }

            // The bitmap spans the screen width and a fixed 196dp height, split into size equal
            // columns of width w; for example, a 1080px screen with 7 columns gives w = 154.
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            int sWidth = metrics.widthPixels;
            int sHeight = dp2px(196);

            int w = (int) ((sWidth * 1.0) / size);
            // ARGB_4444 stores two bytes per pixel, half of ARGB_8888.
            trendBitmap = Bitmap.createBitmap(sWidth, sHeight, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(trendBitmap);

            Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 数据点
            dotPaint.setColor(Color.WHITE);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); // 折线
            paint.setStrokeWidth(dp2px(1));
            paint.setStyle(Paint.Style.STROKE);
            Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG); // 图标
            Paint paint2 = new Paint(); // 字体
            paint2.setColor((Color.WHITE));
            paint2.setAntiAlias(true);
            Path highTempPath = new Path();
            Path lowTempPath = new Path();

            Rect rect;
            float left;
            float top;
            BitmapDrawable iconDrawable;
            Bitmap bitmap;

            int common = dp2px(13); // 通用间隔
            int dayPadding = dp2px(10); // 天 textSize
            int datePadding = dp2px(7); // 日期 padding
            int dateTextSize = dp2px(10); // 日期 textSize
            int iconPadding = dp2px(5); // 图标 padding
            int iconSize = dp2px(28); // 图标 宽度 长度
            int lineTextPadding = dp2px(6); // 温度 折线 padding
            int lineTextSize = dp2px(10); // 温度 折线 textSize
            int umbrellaSize = dp2px(12); // 雨伞 宽度 长度
            int umbrellaPadding = dp2px(6); // 降水 padding
            int rainTextSize = dp2px(12); // 降水 textSize
            int tempBottom = dp2px(8); // 降水 距底部距离

            // 折线转折点y轴开始位置
            int lineTop = common + dayPadding + datePadding + dateTextSize + iconPadding + iconSize
                    + lineTextPadding * 2 + lineTextSize;
            // 折线区域高度
            int lineHeight = sHeight - lineTop - lineTextPadding * 2 - lineTextSize
                        - umbrellaPadding * 2 - umbrellaSize - rainTextSize - tempBottom;
            // 每度温度对应的像素（px）
            int pointWithTemp = (int) (lineHeight * 1.0 / (maxTemp - minTemp));

            // Both paths start at the centre of column 0. A higher temperature gets a smaller y,
            // so maxTemp sits at lineTop. For example, pointWithTemp 20 puts a 20° high under a
            // 25° maximum 100px below lineTop.
            highTempPath.moveTo(w / 2, lineTop + (maxTemp - highTempArray[0]) * pointWithTemp);
            lowTempPath.moveTo(w / 2, lineTop + (maxTemp - lowTempArray[0]) * pointWithTemp);
            for (int i = 0; i < size; i++) {
                String week;
                String date;
                WeatherData.DayOrNightTime dayTime;
                if (hasData) {
                    WeatherData.Day day = days.get(i);
                    dayTime = day.dayTime;
                    week = "";
                    date = "";
                    try {
                        // observationTime is parsed as yyyy-MM-dd, then formatted with the
                        // country's date pattern and as a short weekday name. A parse failure
                        // leaves both labels empty.
                        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        Date time = fmt.parse(day.observationTime);
                        String dateFormat = ToolUtils.getDateFormatByCountry(mContext);
                        date = new SimpleDateFormat(dateFormat, Locale.getDefault()).format(time);
                        week = new SimpleDateFormat("EEE", Locale.getDefault()).format(time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    week = "--";
                    date = "--";
                    dayTime = null;
                }

                paint2.setTextSize(dayPadding);
                paint2.setTypeface(ReportUtil.getFont(mContext, "lib_report_roboto_medium.ttf"));
                // Text is centred in its column by adding half of the free width: x = w*i + (w -
                // textWidth)/2.
                float x = (float) (w * i + (w - paint2.measureText(week)) * 1.0 / 2);
                float y = common + dayPadding;
                canvas.drawText(week, x, y, paint2);
                paint2.setTypeface(ReportUtil.getFont(mContext, "lib_report_roboto_light.ttf"));
                paint2.setTextSize(dateTextSize);
                x = (float) (w * i + (w - paint2.measureText(date)) / 2.0);
                y = common + dayPadding + datePadding + dateTextSize;
                canvas.drawText(date, x, y, paint2);

                // The icon box is centred in the column and placed right under the date line.
                left = (float) (w * i + (w - iconSize) / 2.0);
                top = common + dayPadding + datePadding + dateTextSize + iconPadding;
                // 83 确认icon在整张图中的比例，防止icon失真
                int bottom = (int) (top + iconSize * 83 / 100);
                int right = (int) (left +  iconSize);
                rect = new Rect((int)left, (int)top, right, bottom);
                // The drawable is cast to BitmapDrawable so its bitmap can be scaled into rect.
                iconDrawable = (BitmapDrawable) getResources().getDrawable(dayTime.showWeatherIconRes(mContext, weatherIconAdapter));
                bitmap = null;
                if (iconDrawable != null) {
                    bitmap = iconDrawable.getBitmap();
                }
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, null, rect, paint1);
                }
                float xLine = (float) (w * i + w / 2.0);
                int yHighTemp = lineTop + (maxTemp - highTempArray[i]) * pointWithTemp;
                // Each path gains one segment per column and is redrawn whole, so earlier segments
                // are painted again on every pass; column 0 only sets the start point.
                if (i != 0) {
                    highTempPath.lineTo(xLine, yHighTemp);
                    paint.setColor(Color.rgb(255, 73, 73)); // #ff4949
                    canvas.drawPath(highTempPath, paint);
                }
                // 最高气温
                paint2.setTypeface(ReportUtil.getFont(mContext, "lib_report_roboto_regular.ttf"));
                paint2.setTextSize(lineTextSize);
                x = (float) (w * i + (w - paint2.measureText(highTempArray[i] + "°")) * 1.0 / 2);
                y = yHighTemp - lineTextPadding;
                // The high and low labels are skipped in placeholder mode, which has no
                // temperatures to print.
                if (hasData)
                    canvas.drawText(highTempArray[i] + "°", x, y, paint2);

                int yLowTemp = lineTop + (maxTemp - lowTempArray[i]) * pointWithTemp;
                if (i != 0) {
                    lowTempPath.lineTo(xLine, yLowTemp);
                    paint.setColor(Color.rgb(60, 180, 220)); // #3cb4dc
                    canvas.drawPath(lowTempPath, paint);
                }

                paint2.setTextSize(lineTextSize);
                x = (float) (w * i + (w - paint2.measureText(lowTempArray[i] + "°")) * 1.0 / 2);
                // The low label goes below its point, offset by the padding plus the text size,
                // because drawText's y is the text baseline.
                y = yLowTemp + lineTextPadding + lineTextSize;
                if (hasData)
                    canvas.drawText(lowTempArray[i] + "°", x, y, paint2);

                // 降水概率
                paint2.setTypeface(ReportUtil.getFont(mContext, "lib_report_roboto_light.ttf"));
                paint2.setTextSize(rainTextSize);
                x = (float) (w * i + (w - paint2.measureText(hasData ? precProbArray[i] + "%" : "--")) / 2.0);
                // The rain text baseline sits tempBottom above the bitmap's bottom edge. The
                // umbrella sits above it, separated by umbrellaPadding.
                y = sHeight - tempBottom;
                canvas.drawText(hasData ? precProbArray[i] + "%" : "--", x, y, paint2);
                // 雨伞图标
                left = (float) (w * i + (w - umbrellaSize) / 2.0);
                top = sHeight - tempBottom - rainTextSize - umbrellaPadding - umbrellaSize;
                rect = new Rect((int) left, (int) top, (int) (left + umbrellaSize), (int) (top + umbrellaSize));
                BitmapDrawable umbrellaDrawable = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.lib_report_ic_umbrella);
                bitmap = null;
                if (iconDrawable != null) {
                    bitmap = umbrellaDrawable.getBitmap();
                }
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, null, rect, paint1);
                }

            }
            // The dots are drawn after both lines so they sit on top of them; the order of the
            // columns does not matter here.
            for (int k = size - 1; k >= 0; k--) {
                float xLine = (float) (k * w + w / 2.0);
                int yLowTemp = lineTop + (maxTemp - lowTempArray[k]) * pointWithTemp;
                canvas.drawCircle(xLine, yLowTemp, dp2px(3), dotPaint);
                int yHighTemp = lineTop + (maxTemp - highTempArray[k]) * pointWithTemp;
                canvas.drawCircle(xLine, yHighTemp, dp2px(3), dotPaint);

            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private int dp2px(float dpValue) { return ToolUtils.dp2px(mContext, dpValue); }

    /**
     * Dispatches on the same day count initView used to inflate a stub, so the fill method finds
     * its views. Callers pass only a city whose weatherData was usable. The city name is set
     * whichever branch ran, even if that branch returned early.
     */
    private void setWeatherData(CityWeather cityWeather) {
        WeatherData weatherData = cityWeather.weatherData;
        switch (mReportDayNum) {
            case 7: // 周报
                setWeatherDataOneWeek(weatherData);
                break;
            case 2: // 周末
                setWeatherDataTwoDay(weatherData);
                break;
            case 1: // 日报
            default:
                setWeatherDataOneDay(weatherData);
                break;
        }
        mTvLocation.setText(cityWeather.cityData.cityName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports resume, registers the home receiver again, may reload the ad, reposts the
        // progress task and schedules the real-show message.
        ReportMangerImpl.sEventCallback.onReportResume(mContext, reportType, mReportDayNum);
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // Reloads only after the first resume, never while a request is running, and only if no ad
        // has loaded or the last one loaded at least an hour (3,600,000 ms) ago.
        if (activityHasResumed && !adIsLoading && (!adHadLoaded || System.currentTimeMillis() - loadAdTime >= 60 * 60 *  1000)) {
            reLoadAd = true;
            loadAd();
        }
        activityHasResumed = true;

        // Reposted because onPause removed any pending run. A task that already ran just sets the
        // same views again, and the weekly task is guarded by its progress check.
        if (loadRunnable != null) {
            mHandler.postDelayed(loadRunnable, PROGRESS_SHOW_MILLIS);
        }

        mOnResume = true;
        // Fires onReportRealFocused only if the activity stays resumed for sReportRealShowTime ms.
        // adRealFocusedBack then covers an ad that loaded while the activity was paused.
        mReportHandle.sendEmptyMessageDelayed(REPORT_REAL_SHOW_MSG, ReportMangerImpl.sReportRealShowTime);
        adRealFocusedBack();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling first means a pause before the delay ends is never counted as a real show.
        mReportHandle.removeMessages(REPORT_REAL_SHOW_MSG);
        mOnResume = false;
        ReportMangerImpl.sEventCallback.onReportPause(mContext, reportType, mReportDayNum);
        // The receiver is set at construction and never reassigned, so it is unregistered on every
        // pause.
        if (mHomeKeyEventReceiver != null) {
            unregisterReceiver(mHomeKeyEventReceiver);
        }
        // Stops the pending progress swap while paused; onResume reposts it with a fresh full
        // delay.
        if (mHandler != null && loadRunnable != null) {
            mHandler.removeCallbacks(loadRunnable);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ReportMangerImpl.sEventCallback.onReportStart(mContext, reportType, mReportDayNum);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ReportMangerImpl.sEventCallback.onReportStop(mContext, reportType, mReportDayNum);
    }

    /**
     * Each ViewStub can be inflated only once. After that, setVisibility on a stub applies to its
     * inflated view, which is how the other two layouts are hidden.
     */
    private void initOneDayView() {
        mVsOneDay.inflate();
        mVsOneDay.setVisibility(View.VISIBLE);
        mVsTwoDay.setVisibility(View.GONE);
        mVsOneWeek.setVisibility(View.GONE);
    }

    private void initTwoDayView() {
        mVsTwoDay.inflate();
        mVsTwoDay.setVisibility(View.VISIBLE);
        mVsOneDay.setVisibility(View.GONE);
        mVsOneWeek.setVisibility(View.GONE);
    }

    private void initOneWeekView() {
        mVsOneWeek.inflate();
        mVsOneWeek.setVisibility(View.VISIBLE);
        mVsOneDay.setVisibility(View.GONE);
        mVsTwoDay.setVisibility(View.GONE);
    }

    /**
     * Must run after getIntentData, because the stub it inflates depends on mReportDayNum.
     */
    private void initView() {
        // Created here on the main thread, so REPORT_REAL_SHOW_MSG is handled there.
        mReportHandle = new ReportHandle();

        ToolUtils.transparentStatusBar(this);

        mVsOneDay = (ViewStub) findViewById(R.id.view_stub_brief_one_day);
        mVsOneWeek = (ViewStub) findViewById(R.id.view_stub_brief_one_week);
        mVsTwoDay = (ViewStub) findViewById(R.id.view_stub_brief_two_day);

        mLlWeatherReportLayout = (LinearLayout) findViewById(R.id.weather_report_layout);

        mCtvWeatherReport = (CheckedTextView) findViewById(R.id.report_checkedTv);
        mCtvWeatherReport.setTypeface(ReportUtil.getFont(this, "lib_report_roboto_regular.ttf"));

        mFlBgLayout = (LinearLayout) findViewById(R.id.report_bg_layout);
        mTvReportType = (TextView) findViewById(R.id.report_type_tv);
        mTvReportType.setTypeface(ReportUtil.getFont(this, "lib_report_roboto_medium.ttf"));
        mTvLocation = (TextView) findViewById(R.id.report_location_tv);
        mTvLocation.setTypeface(ReportUtil.getFont(this, "lib_report_roboto_regular.ttf"));
        mTvGotIt = (TextView) findViewById(R.id.report_got_tv);
        mTvDetail = (TextView) findViewById(R.id.report_more_detail_tv);
        mTvDetail.setTypeface(ReportUtil.getFont(this, "lib_report_roboto_medium.ttf"));

        mAdContainer = (ViewGroup) findViewById(R.id.ll_brief_report_ad_layout);
        mCloseTv = (TextView) findViewById(R.id.lib_report_img_close);
        mAppIcon = (ImageView) findViewById(R.id.brief_report_app_icon);
        mAppName = (TextView) findViewById(R.id.brief_report_app_name);
        mAppInfo = (LinearLayout) findViewById(R.id.brief_report_app_info);

        CardView cardView = (CardView) findViewById(R.id.report_card_view);
        // Sets the card's top margin to the status bar height so the card starts below it. The
        // elevation is applied only from Lollipop on.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cardView.setCardElevation(ToolUtils.dp2px(this, 10));
        }
        layoutParams.topMargin = ToolUtils.getStatusBarHeight(this);
        cardView.setLayoutParams(layoutParams);

        mCtvWeatherReport.setOnClickListener(this);
        mTvGotIt.setOnClickListener(this);
        mTvDetail.setOnClickListener(this);
        mCloseTv.setOnClickListener(this);

        // Only the stub that matches the day count is inflated here; setWeatherDataTwoDay may
        // inflate the one-day stub later as a fallback.
        switch (mReportDayNum) {
            case 7: // 周报
                initOneWeekView();
                break;
            case 2: // 周末
                initTwoDayView();
                break;
            case 1: // 日报
            default:
                initOneDayView();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Close, got-it and details each report their own event and then finish. The checked text
        // view toggles this type's subscription switch without closing.
        if (v.getId() == R.id.lib_report_img_close) {
            ReportMangerImpl.sEventCallback.onClickClose(mContext, reportType, mReportDayNum);
            finish();
        } else if (v.getId() == R.id.report_got_tv) {
            ReportMangerImpl.sEventCallback.onClickGotIt(mContext, reportType, mReportDayNum);
            finish();
        } else if (v.getId() == R.id.report_more_detail_tv) {
            ReportMangerImpl.sEventCallback.onClickDetails(mContext, reportType, mReportDayNum);
            finish();
        } else if (v.getId() == R.id.report_checkedTv) {
            // Unchecking swaps in the unselected drawable and saves this type's switch as off;
            // checking does the reverse. Any type other than TYPE_MORNING updates the night
            // switch.
            if (isChecked) {
                mCtvWeatherReport.setChecked(false);
                Drawable unselectedDrawable = ContextCompat.getDrawable(mContext, R.drawable.lib_report_bg_unselect);
                // setCompoundDrawables needs explicit bounds, here the drawable's own minimum
                // size.
                unselectedDrawable.setBounds(0, 0, unselectedDrawable.getMinimumWidth(), unselectedDrawable.getMinimumHeight());
                mCtvWeatherReport.setCompoundDrawables(unselectedDrawable, null, null, null);
                if (reportType == TYPE_MORNING) {
                    BriefReportPreference.saveMorningSwitchOn(mContext, false);
                } else {
                    BriefReportPreference.saveNightSwitchOn(mContext, false);
                }
                isChecked = false;
            } else {
                mCtvWeatherReport.setChecked(true);
                Drawable selectedDrawable = ContextCompat.getDrawable(mContext, R.drawable.lib_report_bg_select);
                selectedDrawable.setBounds(0, 0, selectedDrawable.getMinimumWidth(), selectedDrawable.getMinimumHeight());
                mCtvWeatherReport.setCompoundDrawables(selectedDrawable, null, null, null);
                if (reportType == TYPE_MORNING) {
                    BriefReportPreference.saveMorningSwitchOn(BriefReportMainActivity.this, true);
                } else {
                    BriefReportPreference.saveNightSwitchOn(BriefReportMainActivity.this, true);
                }
                isChecked = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key only reports onClickBack and does not finish the
        // activity here.
        ReportMangerImpl.sEventCallback.onClickBack(mContext, reportType, mReportDayNum);
    }

    /**
     * Reports onReportRealFocused for any message it receives, provided sEventCallback is set. As
     * an inner class, it reads this activity's reportType and day count.
     */
    class ReportHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (ReportMangerImpl.sEventCallback != null) {
                ReportMangerImpl.sEventCallback.onReportRealFocused(mContext, reportType, mReportDayNum);
            }
        }
    }
}
