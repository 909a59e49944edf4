/*
 * LitePal model for the display units of speed, temperature, distance, pressure, precipitation and
 * clock format, each kept as a String, plus an update time. A process-wide IUnitDefault sits in a
 * static field beside the per-row values. needUpdate marks an instance for syncing without being
 * stored.
 */
package com.renrafen.lib.weatherdata.core.module.weather;

import android.content.Context;

import com.renrafen.lib.weatherdata.core.DataSupportPatch;

/**
 * 天气单位配置，保存在 LitePal 表 WeatherDataUnit 中
 */
public class WeatherDataUnit extends DataSupportPatch {
    /**
     * Each current column name matches its lower-cased field. Each _OLD constant names a column
     * ending in res that no field of this class maps to.
     */
    public static final String DB_COLUMN_NAME_SPEED = "speed";
    public static final String DB_COLUMN_NAME_SPEED_OLD = "speedres";
    public static final String DB_COLUMN_NAME_TEMP = "temp";
    public static final String DB_COLUMN_NAME_TEMP_OLD = "tempres";
    public static final String DB_COLUMN_NAME_DISTANCE = "distance";
    public static final String DB_COLUMN_NAME_DISTANCE_OLD = "distanceres";
    public static final String DB_COLUMN_NAME_PRES = "pres";
    public static final String DB_COLUMN_NAME_PRES_OLD = "presres";
    public static final String DB_COLUMN_NAME_PREC = "prec";
    public static final String DB_COLUMN_NAME_PREC_OLD = "precres";
    public static final String DB_COLUMN_NAME_CLOCK_24 = "clock";
    public static final String DB_COLUMN_NAME_CLOCK_24_OLD = "clockres";
    public static final String DB_COLUMN_NAME_UPDATE_TIME = "updatetime";
    // 写入时是否只改自己的配置
    public static final String IS_SELF = "isself";

    /**
     * Static, so one default is shared by every instance in the process. It stays null until
     * setDefaultUnit is called, and the last call wins.
     */
    private static IUnitDefault sDefaultUnit;

    /**
     * The units are opaque Strings. This class neither parses nor checks them, so any value, null
     * included, is stored as given.
     */
    private String speed;
    private String temp;
    private String distance;
    private String pres;
    private String prec;
    private String clock;
    private long updateTime;

    // 是否需要同步到 ContentProvider，不保存
    public transient boolean needUpdate;

    public static void setDefaultUnit(Context context, IUnitDefault unitDefault) {
        // The context argument is not used.
        sDefaultUnit = unitDefault;
    }

    public static IUnitDefault getDefaultUnit() {
        return sDefaultUnit;
    }

    /**
     * Copies all six units and the update time from another instance. needUpdate and this object's
     * LitePal identity are left alone, and a null source changes nothing.
     */
    public void updateData(WeatherDataUnit unit) {
        if (unit == null) {
            return;
        }
        speed = unit.speed;
        temp = unit.temp;
        distance = unit.distance;
        pres = unit.pres;
        prec = unit.prec;
        clock = unit.clock;
        updateTime = unit.updateTime;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getPres() {
        return pres;
    }

    public void setPres(String pres) {
        this.pres = pres;
    }

    public String getPrec() {
        return prec;
    }

    public void setPrec(String prec) {
        this.prec = prec;
    }

    public String getClock() {
        return clock;
    }

    public void setClock(String clock) {
        this.clock = clock;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
