/*
 * Keeps the saved cities' weather list for the weather screen, together with the selected index,
 * the temperature unit and a refresh flag. The list is ordered by a city-id order that
 * CitySortStore persists. Construction loads every city and registers as a CityWeatherManager
 * observer, and onCleared undoes the registration. Each list update goes through
 * setCityWeatherList, which sorts before publishing. While a full refresh runs, observer events
 * are skipped, and one reload follows the last city's update.
 */
package com.ixvoro.iweather.viewmodel;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;
import com.renrafen.lib.weatherdata.interf.IDataResult;
import com.ixvoro.iweather.entities.CityEntity;
import com.ixvoro.iweather.sort.CitySortStore;
import com.ixvoro.iweather.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class WeatherViewModel extends AndroidViewModel implements CityWeatherManager.CityWeatherObserver {

    /**
     * Set when an order is saved from CityEntity items and consumed by notifyCitySort, so the
     * shown list is re-sorted once.
     */
    private boolean isUpdateSort = false;

    /**
     * Orders cities by their position in sortConfigList. Ids missing from it go after listed ones,
     * and two missing ids compare equal, so the stable sort keeps their order. Example: config [5,
     * 2] and ids 2, 7, 5 give indexes 1, -1, 0, so the result is 5, 2, 7.
     */
    private final Comparator<CityWeather> comparator = new Comparator<CityWeather>() {
        @Override
        public int compare(CityWeather o1, CityWeather o2) {
            if (CollectionUtils.isEmpty(sortConfigList)) {
                return 0;
            }
            int index1 = sortConfigList.indexOf(o1.cityId);
            int index2 = sortConfigList.indexOf(o2.cityId);
            if (index1 < 0 && index2 >= 0) {
                return 1;
            }
            if (index1 >= 0 && index2 < 0) {
                return -1;
            }
            return Integer.compare(index1, index2);
        }
    };
    private MutableLiveData<List<CityWeather>> mCityWeatherListLiveData;
    private MutableLiveData<Integer> mSelectIndexLiveData;
    private MutableLiveData<String> mTempUnitLiveData;
    private MutableLiveData<Boolean> mIsRefreshLiveData;

    private CitySortStore citySortStore;
    /**
     * City ids in saved order; re-read after every save so the comparator sees the new order.
     */
    private List<Integer> sortConfigList;

    public WeatherViewModel(Application application) {
        super(application);

        mCityWeatherListLiveData = new MutableLiveData<>();
        mSelectIndexLiveData = new MutableLiveData<>();
        mTempUnitLiveData = new MutableLiveData<>();
        mIsRefreshLiveData = new MutableLiveData<>();
        citySortStore = new CitySortStore(getApplication());
        sortConfigList = citySortStore.getSortConfigList();
        // Runs after sortConfigList is loaded, because the first result is sorted with it.
        fetchCityWeather();
    }


    public LiveData<Boolean> getIsRefreshLiveData() {
        return mIsRefreshLiveData;
    }

    public LiveData<List<CityWeather>> getCityWeatherLiveData() {
        return mCityWeatherListLiveData;
    }

    public LiveData<Integer> getSelectIndexLiveData() {
        return mSelectIndexLiveData;
    }

    private void fetchCityWeather() {
        CityWeatherManager.getInstance().getAllCityWeathers((context, resultCode, datas, bundle) -> {
            setCityWeatherList(datas);
        });
        mTempUnitLiveData.setValue(WeatherDataUnitManager.getInstance().getTempUnit());
        CityWeatherManager.getInstance().registerCityWeatherObserver(getApplication(), this);
    }

    /**
     * Sorts the given list in place and publishes that same list; setValue has to run on the main
     * thread.
     */
    private void setCityWeatherList(List<CityWeather> list) {
        if (sortConfigList != null){
            Collections.sort(list,comparator);
        }
        mCityWeatherListLiveData.setValue(list);
    }

    public CityWeather getCityWeatherByIndex(int index) {
        List<CityWeather> cityWeathers = mCityWeatherListLiveData.getValue();
        if (cityWeathers == null) {
            return null;
        }
        // Returns null when no list is loaded yet or the index is past its end.
        if (index >= cityWeathers.size()) {
            return null;
        }

        return cityWeathers.get(index);
    }

    public void updateCityWeatherByCityId(int cityId) {
        CityWeatherManager.getInstance().updateCityWeatherById(cityId, true);
    }

    public void updateAllCityWeather() {
        // Skipped while a refresh is running, so two rounds never share a counter.
        if (isRefresh())
            return;

        List<CityWeather> cityWeatherList = mCityWeatherListLiveData.getValue();
        if (cityWeatherList != null && cityWeatherList.size() > 0) {
            mIsRefreshLiveData.setValue(true);
            // Reload the sorted list once every city has finished updating
            AtomicInteger atomicInteger = new AtomicInteger(cityWeatherList.size());
            IDataResult<CityWeather> iDataResult = new IDataResult<CityWeather>() {
                @Override
                public void onResult(Context context, int resultCode, CityWeather data, Bundle bundle) {
                    // Each city's update callback counts down once, and only the last one clears
                    // the flag and reloads the whole list; with three cities, the reload follows
                    // the third callback.
                    if (atomicInteger.decrementAndGet() == 0) {
                        mIsRefreshLiveData.postValue(false);
                        CityWeatherManager.getInstance().getAllCityWeathers((context1, resultCode1, datas, bundle1) -> {
                            setCityWeatherList(datas);
                        });
                    }
                }
            };
            for (CityWeather info : cityWeatherList) {
                CityWeatherManager.getInstance().updateCityWeather(info, true, iDataResult);
            }
        }
    }

    private boolean isRefresh() {
        Boolean refreshing = mIsRefreshLiveData.getValue();
        // Null, before any refresh, counts as not refreshing.
        return refreshing != null && refreshing;
    }

    @Override
    public void onCityWeatherChange(Context context, List<CityWeather> weatherList, int type, int event, CityWeather changeData) {
        // Events during a full refresh are dropped; the reload at the end of updateAllCityWeather
        // publishes the final list.
        if (isRefresh())
            return;

        if (event == 3) {
            setCityWeatherList(weatherList);
        } else if (event == 2 ||
                event == 1) {
            // Events 1 and 2 also persist the order. The list is first sorted by the old config,
            // which puts ids missing from it at the end, and then that order is saved.
            setCityWeatherList(weatherList);
            saveSortConfig(weatherList);
        }
    }

    @Override
    public void onCityChange(Context context, List<CityWeather> weatherList, int type, CityWeather changeData) {

    }

    @Override
    public boolean onWeatherWarning(Context context, CityWeather changeData) {
        return false;
    }

    @Override
    public void onWeatherChange(Context context, List<CityWeather> weatherList, int type, CityWeather cityWeather) {

    }


    @Override
    protected void onCleared() {
        super.onCleared();
        // Pairs with the registration in fetchCityWeather so the manager stops calling a cleared
        // view model.
        CityWeatherManager.getInstance().unregisterCityWeatherObserver(getApplication(), this);
    }

    public void setSelectIndex(int position) {
        mSelectIndexLiveData.setValue(position);
    }

    public void setTempUnit(String tempUnit) {
        // Writes the unit and notifies observers only when it actually changes.
        if (!tempUnit.equals(mTempUnitLiveData.getValue())) {
            WeatherDataUnitManager.getInstance().setTempUnit(tempUnit);
            mTempUnitLiveData.setValue(tempUnit);
        }
    }

    public LiveData<String> getTempUnitLiveData() {
        return mTempUnitLiveData;
    }

    public void updateLocationCityWeather() {
        CityWeatherManager.getInstance().updateLocationCityWeather();
    }

    public void removeCityById(int cityId) {
        CityWeatherManager.getInstance().deleteCityWeatherById(cityId, null);
    }

    private void saveSortConfig(List<CityWeather> weatherList){
        citySortStore.saveSortByCityWeatherList(weatherList);
        sortConfigList = citySortStore.getSortConfigList();
    }

    /**
     * 保存排序
     * @param list
     */
    public void saveSortConfigByCityEntity(List<Object> list){
        // Keeps only CityEntity items from the mixed list; any other items are dropped before
        // saving.
        List<CityEntity> cityEntities = new ArrayList<>(list.size());
        for (Object o : list) {
            if (o instanceof CityEntity) {
                cityEntities.add((CityEntity) o);
            }
        }
        // The shown list is not re-sorted here; notifyCitySort applies the new order later.
        isUpdateSort = true;
        citySortStore.saveSortByCityEntityList(cityEntities);
        sortConfigList = citySortStore.getSortConfigList();
    }

    public void notifyCitySort(){
        if (isUpdateSort){
            isUpdateSort = false;
            // Re-sorts the currently published list with the updated config and publishes it
            // again.
            setCityWeatherList(mCityWeatherListLiveData.getValue());
        }
    }
}
