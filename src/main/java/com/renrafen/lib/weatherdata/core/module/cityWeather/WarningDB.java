/*
 * Remembers, for each city, an MD5 digest of the last weather warning recorded, so callers can
 * tell whether a warning is new. The digest is kept in the preference table named by getTabName,
 * opened in private mode. hadCityWarningInfo compares the stored digest with one built from the
 * current warning, and setCityWarningInfo writes that digest. Callers are expected to check first
 * and then set. One shared instance is created lazily with double-checked locking.
 */
package com.renrafen.lib.weatherdata.core.module.cityWeather;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.lib.storage.impl.AbsConfigSharedPreference;
import com.renrafen.lib.tools.MD5Util;

public class WarningDB extends AbsConfigSharedPreference {
    private final String DB_NAME = "__sdk_weather_data_worring_infos";
    private final String KEY_START = "city_id_";
    /**
     * volatile lets the unlocked first check in getInstance see the instance only after it has
     * been fully constructed.
     */
    private static volatile WarningDB mInstance;

    private WarningDB(Context context) {
        super(context);
    }

    /**
     * Only the context of the first caller builds the instance; contexts passed on later calls are
     * ignored here.
     */
    static WarningDB getInstance(Context context) {
        if (mInstance == null) {
            synchronized (WarningDB.class) {
                if (mInstance == null) {
                    mInstance = new WarningDB(context);
                }
            }
        }
        return mInstance;
    }


    @Override
    protected String getTabName(Context context) {
        return DB_NAME;
    }

    @Override
    protected int getTabMode(Context context) {
        return Context.MODE_PRIVATE;
    }

    /**
     * 是否已记录cityWeather指出的城市的当前天气预警（没有预警时也返回true）
     */
    public boolean hadCityWarningInfo(Context context, CityWeather cityWeather) {
        if (cityWeather == null) {
            return true;
        }
        if (cityWeather.weatherData == null) {
            return true;
        }
        if (cityWeather.weatherData.weatherWarning == null) {
            return true;
        }
        // When isExit() is false, the method answers true, the same as when there is no warning,
        // so the caller never treats it as a new warning.
        if (!cityWeather.weatherData.weatherWarning.isExit()) {
            return true;
        }
        // The key is "city_id_" followed by the city id, so city id 42 reads key "city_id_42". The
        // empty default means nothing was ever stored for that city, which counts as not recorded.
        String oldData = getConfig(context, KEY_START + cityWeather.cityId, "");
        if (TextUtils.isEmpty(oldData)) {
            return false;
        }
        return TextUtils.equals(oldData, toMD5(cityWeather));
    }

    /**
     * 更新天气预警信息，需要自己先判断一下是否需要更新
     */
    public void setCityWarningInfo(Context context, CityWeather cityWeather) {
        if (cityWeather == null) {
            return;
        }
        if (cityWeather.weatherData == null) {
            return;
        }
        if (cityWeather.weatherData.weatherWarning == null) {
            return;
        }
        if (!cityWeather.weatherData.weatherWarning.isExit()) {
            return;
        }
        // This overwrites any earlier digest for the city, so only the latest warning per city is
        // remembered.
        setConfig(context, KEY_START + cityWeather.cityId, toMD5(cityWeather));
    }

    /**
     * Returns "" when any link in the chain is null. Both public callers rule these cases out
     * before they call it.
     */
    private String toMD5(CityWeather cityWeather) {
        if (cityWeather == null) {
            return "";
        }
        if (cityWeather.weatherData == null) {
            return "";
        }
        if (cityWeather.weatherData.weatherWarning == null) {
            return "";
        }

        // A change in any of these fields changes the digest. A null object field is appended as
        // the text "null".
        StringBuffer data = new StringBuffer()
                .append(cityWeather.weatherData.weatherWarning.type)
                .append(cityWeather.weatherData.weatherWarning.grade)
                .append(cityWeather.weatherData.weatherWarning.number)
                .append(cityWeather.weatherData.weatherWarning.startTime)
                .append(cityWeather.weatherData.weatherWarning.endTime)
                .append(cityWeather.weatherData.weatherWarning.startTimeUTC)
                .append(cityWeather.weatherData.weatherWarning.endTimeUTC)
                .append(cityWeather.weatherData.weatherWarning.attr)
                .append(cityWeather.weatherData.weatherWarning.numberNWS)
                .append(cityWeather.weatherData.weatherWarning.content)
                .append(cityWeather.weatherData.weatherWarning.mBackgroundColor)
                .append(cityWeather.weatherData.weatherWarning.isShowWarning)
                .append(cityWeather.weatherData.weatherWarning.releaseText)
                .append(cityWeather.weatherData.weatherWarning.releaseTime)
                .append(cityWeather.weatherData.weatherWarning.displayTime);
        return MD5Util.MD5(data.toString());
    }
}
