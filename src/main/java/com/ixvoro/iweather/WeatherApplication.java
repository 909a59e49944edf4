/*
 * Sets up the shared libraries when the process starts. Configuration and the weather data context
 * are initialised in attachBaseContext, ahead of onCreate. onCreate then sets the icon adapter and
 * the notification channel, starts the analytics and the weather data work, and configures the
 * report manager with the app name, notification icon, ad ids and report view before starting it.
 * The screen unlock receiver is registered last.
 */
package com.ixvoro.iweather;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.ixvoro.iweather.ad.AdConstants;
import com.ixvoro.iweather.ui.widget.WeatherReportContent;
import com.ixvoro.iweather.util.NotificationHelper;
import com.ixvoro.iweather.util.ScreenUnlockReceiver;
import com.ixvoro.iweather.util.WeatherIconAdapter;
import com.renrafen.lib.config.GlobalConfig;
import com.renrafen.lib.report.AdConfig;
import com.renrafen.lib.report.ReportManger;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.statistical.ecs.EcsEvent;
import com.renrafen.lib.weatherdata.core.SDKContext;

public class WeatherApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The content provider is created before onCreate and reads both.
        GlobalConfig.getInstance().init(this);
        SDKContext.getInstance().init(this, null, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WeatherIconAdapter.setThisAdapterToDefault();
        NotificationHelper.initNotificationChannel(this);
        FacebookSdk.sdkInitialize(this);
        StatisticalManager.getInstance().register(EcsEvent.getInstance());
        SDKContext.getInstance().startWork();
        SDKContext.getInstance().init(null);
        // The report manager gets its full configuration through init before startWork is called
        // below.
        ReportManger.getInstance().init(new ReportManger.InitialConfig.Builder()
                .setAppName(getString(R.string.app_name))
                .setAppIconId(R.drawable.ic_notify_icon)
                .setAdConfig(new AdConfig() {
                    @Override
                    public String getAdAppId() {
                        return AdConstants.AD_APP_ID;
                    }

                    @Override
                    public String getAdUnitId() {
                        return AdConstants.AD_UNIT_REPORT;
                    }
                })
                .setReportContentView(new WeatherReportContent())
                .build());
        ReportManger.getInstance().startWork();
        ScreenUnlockReceiver.register(this);
    }
}
