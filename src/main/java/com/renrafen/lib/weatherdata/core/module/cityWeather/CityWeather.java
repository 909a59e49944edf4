/*
 * Pairs a city with its weather, together with flags for the current selection and for a pending
 * weather refresh. Identity is the cityId alone.
 */
package com.renrafen.lib.weatherdata.core.module.cityWeather;

import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;

/**
 * 城市和它的天气；cityId 为 0 的是定位城市
 */
public class CityWeather {
    public int cityId = CityData.LOACTION_CITYID;
    public CityData cityData;
    public WeatherData weatherData;
    public boolean isCurrent = false;
    // 是否需要更新天气
    public boolean needWeather = true;

    public CityWeather() {
        // Both constructors guarantee a non-null cityData, falling back to a fresh CityData built
        // from the SDK context.
        cityData = new CityData(SDKContext.getContext());
    }

    /**
     * cityData 为 null 时是定位城市
     */
    public CityWeather(CityData cityData) {
        // cityId is not taken from cityData, so it keeps the location-city default until a caller
        // assigns it.
        if (cityData == null) {
            this.cityData = new CityData(SDKContext.getContext());
        } else {
            this.cityData = cityData;
        }
    }

    public boolean isAutoLocationCity() {
        return cityId == CityData.LOACTION_CITYID;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CityWeather)) {
            return false;
        }
        // Only cityId is compared. Two instances with different cityData or weather are therefore
        // equal when their ids match, so List.contains or remove can find a city through a fresh
        // instance.
        return ((CityWeather) o).cityId == cityId;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes.
        return cityId;
    }
}
