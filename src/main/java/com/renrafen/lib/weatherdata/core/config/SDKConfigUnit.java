/*
 * LitePal model that holds the auto-location and weather-refresh intervals plus an update
 * timestamp. A new instance starts from the SDKConfigManagerImpl defaults, and updateTime starts
 * at 0. needUpdate travels with the object but is not part of the copied state.
 */
package com.renrafen.lib.weatherdata.core.config;

import com.renrafen.lib.weatherdata.core.DataSupportPatch;

/**
 * SDK 配置（自动定位和自动更新天气的间隔），保存在 LitePal 表 SDKConfigUnit 中
 */
public class SDKConfigUnit extends DataSupportPatch {
    /**
     * These column names are the lower-cased field names below, for use in queries.
     */
    public static final String DB_COLUMN_NAME_AOTU_LOCATION_TIME = "autolocationtime";
    public static final String DB_COLUMN_NAME_UPDATE_WEATHER_IIME = "updateweathertime";
    public static final String DB_COLUMN_NAME_UPDATE_IIME = "updatetime";

    private long autoLocationTime = SDKConfigManagerImpl.UPDATE_AUTO_LOCATION;
    private long updateWeatherTime = SDKConfigManagerImpl.UPDATE_WEATHER;
    /**
     * Starts at 0 until it is set or copied in.
     */
    private long updateTime;

    // 是否需要同步到 ContentProvider，不保存
    public transient boolean needUpdate;

    /**
     * Copies the three stored values from another unit. needUpdate and this object's LitePal
     * identity are left as they are, and a null unit changes nothing.
     */
    public void updateData(SDKConfigUnit unit) {
        if (unit == null) {
            return;
        }
        autoLocationTime = unit.autoLocationTime;
        updateWeatherTime = unit.updateWeatherTime;
        updateTime = unit.updateTime;
    }

    public long getAutoLocationTime() {
        return autoLocationTime;
    }

    public void setAutoLocationTime(long autoLocationTime) {
        this.autoLocationTime = autoLocationTime;
    }

    public long getUpdateWeatherTime() {
        return updateWeatherTime;
    }

    public void setUpdateWeatherTime(long updateWeatherTime) {
        this.updateWeatherTime = updateWeatherTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
