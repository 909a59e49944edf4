/*
 * Drives a city search screen: a non-empty keyword starts a CityDataSource lookup, and the outcome
 * is published as a result list, a no-result flag and a SearchStatus. The status moves to
 * SEARCHING before the lookup and to SEARCH_NO_RESULT or SEARCH_HAS_RESULT in the callback. It
 * becomes QUIT after a city is added and NORMAL when results are cleared.
 */
package com.ixvoro.iweather.viewmodel;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.core.module.city.CityDataSource;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;
import com.renrafen.lib.weatherdata.interf.IDatasResult;

import java.util.List;

public class SearchCityViewModel extends AndroidViewModel {

    /**
     * States published on getSearchStatusLiveData; the status is null until the first search or
     * clear.
     */
    public enum SearchStatus {
        NORMAL,
        //搜索中
        SEARCHING,
        //没有搜索结果
        SEARCH_NO_RESULT,
        //有搜索结果
        SEARCH_HAS_RESULT,
        //取消搜索
        QUIT
    }


    private MutableLiveData<Boolean> showSearchNoResult;
    private MutableLiveData<List<CityData>> searchResultList;
    private MutableLiveData<SearchStatus> searchStatus;

    public SearchCityViewModel(Application application) {
        super(application);
        showSearchNoResult = new MutableLiveData<>();
        searchResultList = new MutableLiveData<>();
        searchStatus = new MutableLiveData<>();
    }

    public void performSearch(String keyword) {
        SearchStatus value = searchStatus.getValue();
        // Ignores empty keywords and any call made while a lookup is pending, so only one search
        // runs at a time.
        if (TextUtils.isEmpty(keyword) || value == SearchStatus.SEARCHING) {
            return;
        }
        searchStatus.setValue(SearchStatus.SEARCHING);
        // Clears the old results at once so observers don't show stale cities while the lookup
        // runs.
        searchResultList.setValue(null);
        CityDataSource.get(getApplication(), keyword, null, new IDatasResult<CityData>() {
            @Override
            public void onResult(Context context, int resultCode, List<CityData> datas, Bundle bundle) {
                // A null and an empty list both count as no result; the list is still posted as
                // is, so observers can receive null.
                boolean noResult = datas == null || datas.size() == 0;
                showSearchNoResult.postValue(noResult);
                searchStatus.postValue(noResult ? SearchStatus.SEARCH_NO_RESULT : SearchStatus.SEARCH_HAS_RESULT);
                searchResultList.postValue(datas);
            }
        });
    }


    public LiveData<List<CityData>> getSearchResultLiveData() {
        return searchResultList;
    }

    public LiveData<Boolean> getSearchNoResultLiveData() {
        return showSearchNoResult;
    }


    public LiveData<SearchStatus> getSearchStatusLiveData() {
        return searchStatus;
    }

    public void performAddCity(CityData cityData) {
        CityWeatherManager.getInstance()
                .addCityWeather(cityData, false, null);
        // QUIT is posted as soon as the add request is handed over, without waiting for it to
        // finish.
        searchStatus.postValue(SearchStatus.QUIT);
    }

    public void clearSearchResult() {
        searchResultList.postValue(null);
        searchStatus.postValue(SearchStatus.NORMAL);
    }
}
