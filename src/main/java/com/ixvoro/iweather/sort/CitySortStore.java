/*
 * Stores the user's city order in private preferences as one string of ids joined by commas, for
 * example ids 3, 1 and 7 become "3,1,7". Both save methods reduce their list to ids in list order
 * and write through one shared helper.
 */
package com.ixvoro.iweather.sort;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixvoro.iweather.entities.CityEntity;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves the order of the cities as a comma-separated list of city ids.
 */
public class CitySortStore {
    private static final String SP_NAME = "city_sort";
    private static final String KEY_SORT = "sort_city_ids";

    private final SharedPreferences mPreferences;

    public CitySortStore(Context context) {
        mPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public List<Integer> getSortConfigList() {
        List<Integer> list = new ArrayList<>();
        // A missing key gives an empty list, as does a saved empty list, because joining no ids
        // writes "".
        String sort = mPreferences.getString(KEY_SORT, "");
        if (!TextUtils.isEmpty(sort)) {
            for (String id : sort.split(",")) {
                // Each entry is parsed as an integer, so the stored string must hold only ids
                // written by save.
                list.add(Integer.valueOf(id));
            }
        }
        return list;
    }

    public void saveSortByCityWeatherList(List<CityWeather> list) {
        List<Integer> ids = new ArrayList<>(list.size());
        for (CityWeather cityWeather : list) {
            ids.add(cityWeather.cityId);
        }
        save(ids);
    }

    public void saveSortByCityEntityList(List<CityEntity> list) {
        List<Integer> ids = new ArrayList<>(list.size());
        for (CityEntity cityEntity : list) {
            ids.add(cityEntity.cityId);
        }
        save(ids);
    }

    private void save(List<Integer> ids) {
        // apply writes to disk in the background; a read straight after already sees the new
        // value.
        mPreferences.edit().putString(KEY_SORT, TextUtils.join(",", ids)).apply();
    }
}
