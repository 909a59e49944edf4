package com.ixvoro.iweather;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.ixvoro.iweather.util.NotificationHelper;
import com.ixvoro.iweather.util.WeatherIconAdapter;
import com.renrafen.lib.config.GlobalConfig;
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
    }
}
