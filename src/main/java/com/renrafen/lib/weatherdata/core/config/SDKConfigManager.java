/*
 * Abstract contract for the SDK's auto-location and auto-weather-update intervals. It covers
 * reading and setting them, the choices offered for the weather interval, syncing with shared
 * storage, and registering observers told about interval changes.
 */
package com.renrafen.lib.weatherdata.core.config;

import android.content.Context;

public abstract class SDKConfigManager {
    /**
     * Callbacks that receive the new interval value after a change has been detected.
     */
    public interface ConfigChangeObserver {
        void onChangeAutoLocationConfig(Context context, long time);
        void onChangeAutoUpdateWeatherConfig(Context context, long time);
    }


    /**
     * Reloads the config and returns a manager so calls can be chained.
     */
    public abstract SDKConfigManager refreshSDKConfigUnit();

    public abstract void setAutoLocationConfig(long autoLocationTime);

    public abstract long getAutoLocationConfig(Context context);

    public abstract void setAutoUpdateWeatherConfig(Context context, long updateWeatherTime);

    public abstract long getAutoUpdateWeatherConfig(Context context);

    public abstract long[] getUpdateWeatherIntervalsMills();

    public abstract int[] getUpdateWeatherIntervalsRes();
    /**
     * 当SDKConfigUnit需要同步到ContentResolver时调用
     */
    public abstract void sync();

    public abstract void registerConfigObserver(Context context, ConfigChangeObserver observer);

    public abstract void unregisterConfigObserver(Context context, ConfigChangeObserver observer);
}
