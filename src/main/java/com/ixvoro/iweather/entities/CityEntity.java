/*
 * One city row of the manager list, holding the city's weather and its id, which is read from that
 * weather.
 */
package com.ixvoro.iweather.entities;

import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;

/**
 * A city row of the city manager.
 */
public class CityEntity {
    public final int cityId;
    public final CityWeather cityWeather;

    public CityEntity(CityWeather cityWeather) {
        this.cityId = cityWeather.cityId;
        this.cityWeather = cityWeather;
    }
}
