/*
 * Holds one SDKConfigUnit loaded through the SDK content provider and keeps it in step with that
 * shared store. Setters change the local unit, mark the matching interval as changed and write it
 * back. refreshSDKConfigUnit rereads the store, merges the stored values into the local unit and
 * notifies observers for each interval that differs or was marked. sync refreshes and then writes
 * with upload requested when the unit says it needs updating.
 */
package com.renrafen.lib.weatherdata.core.config;

import android.content.Context;

import com.renrafen.lib.weatherdata.core.SDKContentProvider;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;
import com.renrafen.lib.weatherdata.impl.R;
import com.renrafen.lib.weatherdata.utils.LogUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class SDKConfigManagerImpl extends SDKConfigManager {
    private static final String CONFIG_UPDATE_WEATHER = "sdk_config_update_weather";
    private static final String CONFIG_UPDATE_LOCATION = "sdk_config_update_location";
    private static volatile SDKConfigManager mInstance;
    /**
     * 15 minutes in milliseconds, 900000.
     */
    public static final int UPDATE_AUTO_LOCATION = 15 * 60 * 1000;
    /**
     * 3 hours in milliseconds, 10800000.
     */
    public static final long UPDATE_WEATHER = 3 * 60 * 60 * 1000L;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Config {
    }

    private static final long UPDATE_WEATHER_INTERVAL_MILLS_30m = 30 * 60 * 1000;
    private static final long UPDATE_WEATHER_INTERVAL_MILLS_1h = 60 * 60 * 1000;
    private static final long UPDATE_WEATHER_INTERVAL_MILLS_3h = 3 * 60 * 60 * 1000;
    private static final long UPDATE_WEATHER_INTERVAL_MILLS_6h = 6 * 60 * 60 * 1000;
    /**
     * Parallel to UPDATE_WEATHER_INTERVALS_RES: the same index gives an interval and its label, so
     * index 2 pairs 3 h with the 3 h string.
     */
    private static final long[] UPDATE_WEATHER_INTERVALS_MILLS = {UPDATE_WEATHER_INTERVAL_MILLS_30m,UPDATE_WEATHER_INTERVAL_MILLS_1h, UPDATE_WEATHER_INTERVAL_MILLS_3h, UPDATE_WEATHER_INTERVAL_MILLS_6h};
    private static final int UPDATE_WEATHER_INTERVAL_RES_30m = R.string._lib_weatherdata_refresh_time_30m;
    private static final int UPDATE_WEATHER_INTERVAL_RES_1h = R.string._lib_weatherdata_refresh_time_1h;
    private static final int UPDATE_WEATHER_INTERVAL_RES_3h = R.string._lib_weatherdata_refresh_time_3h;
    private static final int UPDATE_WEATHER_INTERVAL_RES_6h = R.string._lib_weatherdata_refresh_time_6h;
    private static final int[] UPDATE_WEATHER_INTERVALS_RES =
            {UPDATE_WEATHER_INTERVAL_RES_30m, UPDATE_WEATHER_INTERVAL_RES_1h, UPDATE_WEATHER_INTERVAL_RES_3h, UPDATE_WEATHER_INTERVAL_RES_6h};

    private Object OBSERVER_LOCK = new Object();

    private List<ConfigChangeObserver> mObservers = new ArrayList<>();

    private SDKConfigUnit mSDKConfigUnit;
    /**
     * Set by the setters so the next refresh notifies observers even when the stored value already
     * equals the local one. Cleared only after observers have been told.
     */
    private boolean mLocationUpdated;
    private boolean mWeatherUpdated;

    public SDKConfigManagerImpl() {
        refreshSDKConfigUnit();
    }

    @Override
    public final synchronized SDKConfigManager refreshSDKConfigUnit() {
        Context context = SDKContext.getContext();
        LogUtil.log(context, SDKConfigManager.class, "refreshSDKConfigUnit", "");
        SDKContentProvider.ContentProviderHelper contentProviderHelper = new SDKContentProvider.ContentProviderHelper(context);
        SDKConfigUnit sdkConfigUnit = contentProviderHelper.getSDKConfig(context);

        // The first load adopts whatever the provider returns as is, with no comparison and no
        // notification.
        if (mSDKConfigUnit == null) {
            mSDKConfigUnit = sdkConfigUnit;
            return this;
        }
        // A failed read keeps the current unit and leaves the pending flags set for a later
        // refresh.
        if (sdkConfigUnit == null) {
            return this;
        }

        long oldLocationTime = mSDKConfigUnit.getAutoLocationTime();
        long newLocationTime = sdkConfigUnit.getAutoLocationTime();
        // Example: after setAutoLocationConfig(30 min) writes 30 min to the store, the next
        // refresh sees 30 min on both sides but still notifies, because mLocationUpdated is true.
        boolean checkLocation = oldLocationTime != newLocationTime || mLocationUpdated;
        boolean checkWeather = mSDKConfigUnit.getUpdateWeatherTime() != sdkConfigUnit.getUpdateWeatherTime() || mWeatherUpdated;
        // The merge happens before notifying, so observers receive the merged values read back
        // from mSDKConfigUnit.
        mSDKConfigUnit.updateData(sdkConfigUnit);
        if (!checkLocation && !checkWeather) {
            return this;
        }
        for (ConfigChangeObserver observer : mObservers) {
            if (checkLocation) {
                observer.onChangeAutoLocationConfig(context, mSDKConfigUnit.getAutoLocationTime());
            }
            if (checkWeather) {
                observer.onChangeAutoUpdateWeatherConfig(context, mSDKConfigUnit.getUpdateWeatherTime());
            }
        }
        mLocationUpdated = false;
        mWeatherUpdated = false;

        return this;
    }


    @Override
    public final synchronized void setAutoLocationConfig(long autoLocationTime) {
        Context context = SDKContext.getContext();
        mSDKConfigUnit.setAutoLocationTime(autoLocationTime);
        mLocationUpdated = true;
        // Stores the change locally through the provider with upload false. Observers hear of it
        // on the next refresh.
        updateSettting(context, false);
    }

    @Override
    public final long getAutoLocationConfig(Context context) {
        return mSDKConfigUnit.getAutoLocationTime();
    }

    @Override
    public final synchronized void setAutoUpdateWeatherConfig(Context context, long updateWeatherTime) {
        mSDKConfigUnit.setUpdateWeatherTime(updateWeatherTime);
        mWeatherUpdated = true;
        updateSettting(context, false);
    }

    @Override
    public final long getAutoUpdateWeatherConfig(Context context) {
        return mSDKConfigUnit.getUpdateWeatherTime();
    }

    @Override
    public final long[] getUpdateWeatherIntervalsMills() {
        return UPDATE_WEATHER_INTERVALS_MILLS;
    }

    @Override
    public final int[] getUpdateWeatherIntervalsRes() {
        return UPDATE_WEATHER_INTERVALS_RES;
    }

    /**
     * 当SDKConfigUnit需要同步到ContentResolver时调用
     */
    @Override
    public final void sync() {
        Context context = SDKContext.getContext();
        LogUtil.log(context, SDKConfigManager.class, "sync", "star");
        refreshSDKConfigUnit();
        // Only a unit flagged needUpdate after the refresh is written out.
        if (!mSDKConfigUnit.needUpdate) {
            return;
        }
        LogUtil.log(context, SDKConfigManager.class, "sync", "doing");
        // The flag is cleared before writing, so the unit that is stored is no longer marked as
        // needing an update.
        mSDKConfigUnit.needUpdate = false;
        updateSettting(context, true);
    }


    /**
     * Every write goes through a new ContentProviderHelper. The upload flag is passed on to
     * updateSDKConfig.
     */
    private synchronized void updateSettting(Context context, boolean upload) {
        LogUtil.log(context, WeatherDataUnitManager.class, "updateSettting", "doing");
        SDKContentProvider.ContentProviderHelper contentProviderHelper = new SDKContentProvider.ContentProviderHelper(context);
        contentProviderHelper.updateSDKConfig(context, mSDKConfigUnit, upload);
    }

    @Override
    public final synchronized void registerConfigObserver(Context context, ConfigChangeObserver observer) {
        if (observer == null) {
            return;
        }
        // Adding an observer that is already present is a no-op, so each observer is called at
        // most once per change.
        synchronized (OBSERVER_LOCK) {
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }
    }

    @Override
    public final synchronized void unregisterConfigObserver(Context context, ConfigChangeObserver observer) {
        if (observer == null) {
            return;
        }
        synchronized (OBSERVER_LOCK) {
            if (mObservers.contains(observer)) {
                mObservers.remove(observer);
            }
        }
    }
}
