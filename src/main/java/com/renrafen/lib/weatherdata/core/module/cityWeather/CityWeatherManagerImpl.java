/*
 * Stores saved cities and their weather by delegating each read and write to
 * SDKContentProvider.ContentProviderHelper. Each synchronous operation has an asynchronous variant
 * that runs on ThreadPoolManager and reports through IDataResult by way of
 * ThreadUtil.runOnUiThread. Most callbacks use -1 for success and 1 for a null or empty result,
 * and the update path adds 1024, 1025 and 1026. Before touching the store, most entry points call
 * tryMigrateData, which copies cities once from an older SharedPreferences store into the
 * provider. A ContentObserver on the main provider's data URI turns insert, delete and update
 * notices into calls on the registered CityWeatherObserver list. Updating the auto-located city
 * first refreshes its location through GeoLocationManager and then its weather through
 * WeatherDataSource.
 */
package com.renrafen.lib.weatherdata.core.module.cityWeather;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.renrafen.lib.storage.impl.AbsConfigSharedPreference;
import com.renrafen.lib.weatherdata.core.SDKContentProvider;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.db.CityWeatherMiddleware;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataSource;
import com.renrafen.lib.weatherdata.geo.GeoCallback;
import com.renrafen.lib.weatherdata.geo.GeoLocation;
import com.renrafen.lib.weatherdata.geo.GeoLocationManager;
import com.renrafen.lib.weatherdata.interf.IDataResult;
import com.renrafen.lib.weatherdata.utils.LogUtil;
import com.renrafen.lib.weatherdata.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared mutable state is split between two guards: the observer list is touched only in methods
 * synchronized on this instance, and the migration flag and old store are touched only under
 * MIGRATED_LOCK.
 */
class CityWeatherManagerImpl extends CityWeatherManager {
    /**
     * In-memory copy of the migration flag, so calls after the first skip reading OldDataDB; read
     * and written only inside tryMigrateData under MIGRATED_LOCK.
     */
    private boolean isMigrated = false;// 旧数据是否已迁移
    private final Object MIGRATED_LOCK = new Object();

    /**
     * Register and unregister are synchronized, and notifyChange loops over a copy, so an observer
     * that registers or unregisters from inside its own callback does not disturb the iteration.
     */
    private List<CityWeatherObserver> mObservers = new ArrayList<>();
    /**
     * Field initializers run before the constructor body, so this observer already exists when the
     * constructor calls resetMianApp. The no-argument Handler binds to the constructing thread's
     * Looper, so onChange, and with it notifyChange and its store reads, runs on that thread.
     */
    private ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            if (uri==null)return;
            String path = uri.getPath();
            // The trailing numeric segment is cast to int, and its sign carries meaning for update
            // notices.
            int id = (int) ContentUris.parseId(uri);
            if (TextUtils.isEmpty(path)){
                return;
            }
            // Maps the path to notifyChange(data, op, id). data is 1 for city changes and 2 for
            // weather changes; op is 1 for insert, 2 for delete and 3 for update. Inserts are
            // forwarded only for a positive new id.
            if (path.contains("CityWeather/insert")){
                // 添加城市. id为新增的ID
                if (id>0)
                    notifyChange(SDKContext.getContext(), 1,1,id);
            }else
            if (path.contains("CityWeather/delete")){
                // 删除城市. id为删除时的ID
                notifyChange(SDKContext.getContext(), 1,2,id);
            }else
            if (path.contains("CityWeather/update")){
                // 更新
                if (id==-1) {// id 为 -1 时不指定城市
                    // With no particular city, 0 is passed as the id, so notifyChange reports the
                    // stored city with id 0 if one exists, and otherwise reports a blank
                    // CityWeather whose cityId is 0.
                    notifyChange(SDKContext.getContext(), 1, 3, 0);
                }else if (id<0){ // 负的 id 表示城市信息更新
                    // For example, a URI ending in CityWeather/update/-5 gives id -5 and becomes a
                    // city update for cityId 5, while one ending in /7 becomes a weather update
                    // for cityId 7.
                    notifyChange(SDKContext.getContext(), 1,3,-id);
                }else {
                    // 天气更新
                    notifyChange(SDKContext.getContext(), 2, 3, id);
                }
            }
        }
    };
    /**
     * Set to null inside tryMigrateData once migration is known to be done. From then on only the
     * isMigrated flag guards it.
     */
    private OldDataDB mOldDataDB;

    /**
     * Passes false because no earlier registration exists yet. Creating the old-data store here
     * lets the first tryMigrateData call use it.
     */
    private CityWeatherManagerImpl(){
        resetMianApp(false);
        mOldDataDB = new OldDataDB(SDKContext.getContext());
    }

    @Override
    public final boolean setCurrentCityWeatherSync(final CityWeather cityWeather){
        // Migration runs before the null check, so even a rejected call triggers the one-time
        // copy.
        tryMigrateData(SDKContext.getContext());
        if (cityWeather==null){
            return false;
        }
        return new SDKContentProvider.ContentProviderHelper(SDKContext.getContext())
                .setCurrentCityWeather(SDKContext.getContext(), cityWeather);
    }

    @Override
    public final void setCurrentCityWeather(final CityWeather cityWeather, final IDataResult<CityWeather> result){
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread. The current city is read back afterwards, so the
                // callback gets whatever is stored even when the set failed.
                final boolean isSet = setCurrentCityWeatherSync(cityWeather);
                if (result == null)return;
                final CityWeather currentCityWeather = getCurrentCityWeatherSync();
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Code is -1 when the helper reported success and 1 otherwise.
                        result.onResult(SDKContext.getContext(),
                                isSet ? -1 : 1, currentCityWeather,null);
                    }
                });
            }
        });
    }

    @Override
    public final CityWeather getCurrentCityWeatherSync() {
        tryMigrateData(SDKContext.getContext());
        return new SDKContentProvider.ContentProviderHelper(SDKContext.getContext())
                .findCurrentCityWeather(SDKContext.getContext());
    }

    @Override
    public final void getCurrentCityWeather(final IDataResult<CityWeather> iDataResult){
        // A null callback makes this a no-op: no lookup is scheduled and no migration happens.
        if (iDataResult == null)return;
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                final CityWeather cityWeather = getCurrentCityWeatherSync();
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // -1 when a city was found and 1 when the lookup returned null. The city,
                        // possibly null, is passed either way.
                        iDataResult.onResult(SDKContext.getContext(),
                                cityWeather==null ? 1 : -1,cityWeather,null);
                    }
                });

            }
        });

    }

    @Override
    public final CityWeather getLocationCityWeatherSync() {
        tryMigrateData(SDKContext.getContext());
        return new SDKContentProvider.ContentProviderHelper(SDKContext.getContext())
                .findLocationCityWeather(SDKContext.getContext());
    }

    @Override
    public final void getLocationCityWeather(final IDataResult<CityWeather> iDataResult){
        if (iDataResult == null)return;
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                final CityWeather cityWeather = getLocationCityWeatherSync();
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iDataResult.onResult(SDKContext.getContext(),
                                cityWeather==null ? 1 : -1,cityWeather,null);
                    }
                });

            }
        });
    }

    @Override
    public final List<CityWeather> getAllCityWeathersSync() {
        tryMigrateData(SDKContext.getContext());
        return new SDKContentProvider.ContentProviderHelper(SDKContext.getContext())
                .findAllCityWeathers(SDKContext.getContext());
    }

    @Override
    public final void getAllCityWeathers(final IDataResult<List<CityWeather>> iDataResult){
        if (iDataResult == null)return;
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                final List<CityWeather> lists = getAllCityWeathersSync();
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty list is reported with code 1, and the list itself is still
                        // handed over.
                        iDataResult.onResult(SDKContext.getContext(),
                                (lists!=null && !lists.isEmpty()) ? -1 : 1,lists,null);
                    }
                });

            }
        });

    }

    @Override
    public final CityWeather getCityWeathersByIdSync(int cityId) {
        // Looks up by the stored cityId, not by any CityData field.
        tryMigrateData(SDKContext.getContext());
        return new SDKContentProvider.ContentProviderHelper(SDKContext.getContext())
                .findCityWeatherByCityID(SDKContext.getContext(), cityId);
    }

    @Override
    public final void getCityWeathersById(final int id, final IDataResult<CityWeather> iDataResult){
        if (iDataResult == null)return;
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                final CityWeather cityWeather = getCityWeathersByIdSync(id);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iDataResult.onResult(SDKContext.getContext(),
                                cityWeather==null ? 1 : -1,cityWeather,null);
                    }
                });

            }
        });

    }

    @Override
    public final CityWeather addCityWeatherSync(CityData cityData) {
        // Each addCityWeatherSync overload ends in the two-argument CityWeather version. Overloads
        // without the flag pass forceUpdateWeatherData as false.
        return addCityWeatherSync(cityData,false);
    }

    @Override
    public final CityWeather addCityWeatherSync(CityData cityData, boolean forceUpdateWeatherData) {
        return addCityWeatherSync(new CityWeather(cityData),forceUpdateWeatherData);
    }

    @Override
    public final CityWeather addCityWeatherSync(CityWeather cityWeather) {
        return addCityWeatherSync(cityWeather,false);
    }

    @Override
    public final CityWeather addCityWeatherSync(CityWeather cityWeather, boolean forceUpdateWeatherData) {
        // The caller's object is changed in place: its cityId is reset to CityData.NOINIT_CITYID
        // before it is stored.
        tryMigrateData(SDKContext.getContext());
        if(cityWeather==null){
            return null;
        }
        // 清除所有额外信息，避免对数据库的影响
        cityWeather.cityId=CityData.NOINIT_CITYID;
        // Weather is fetched synchronously before insertion. If the fetch returns null, the flag
        // is cleared, so the helper is told no fresh weather comes with the city.
        if (forceUpdateWeatherData){
            WeatherData weatherData = WeatherDataSource.getSync(SDKContext.getContext(), cityWeather.cityData, null);
            if (weatherData!=null){
                cityWeather.weatherData =weatherData;
            }else {
                forceUpdateWeatherData=false;
            }
        }
        return new SDKContentProvider.ContentProviderHelper(SDKContext.getContext())
                .addCityWeather(SDKContext.getContext(),cityWeather,forceUpdateWeatherData);
    }

    @Override
    public final void addCityWeather(CityData cityData, IDataResult<CityWeather> iDataResult){
        addCityWeather(cityData,false,iDataResult);
    }

    @Override
    public final void addCityWeather(CityData cityData, final boolean forceUpdateWeatherData, final IDataResult<CityWeather> iDataResult){
        // A null city is reported at once on the caller's thread with code 1, not through the
        // UI-thread hop used for real results.
        if (cityData==null) {
            if (iDataResult != null) {
                iDataResult.onResult(SDKContext.getContext(), 1, null, null);
            }
            return;
        }
        addCityWeather(new CityWeather(cityData),forceUpdateWeatherData,iDataResult);
    }
    @Override
    public final void addCityWeather(final CityWeather cityWeather, final IDataResult<CityWeather> iDataResult){
        // This overload calls addCityWeatherSync without the flag, so weather is never fetched
        // before insertion here.
        if (cityWeather==null) {
            if (iDataResult != null) {
                iDataResult.onResult(SDKContext.getContext(), 1, null, null);
            }
            return;
        }
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                // A null result, meaning the helper stored nothing, becomes code 1.
                final CityWeather result = addCityWeatherSync(cityWeather);
                if (iDataResult==null)return;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iDataResult.onResult(SDKContext.getContext(),
                                result==null ? 1 : -1,result,null);
                    }
                });

            }
        });
    }

    @Override
    public final void addCityWeather(final CityWeather cityWeather, final boolean forceUpdateWeatherData, final IDataResult<CityWeather> iDataResult){
        if (cityWeather==null) {
            if (iDataResult != null) {
                iDataResult.onResult(SDKContext.getContext(), 1, null, null);
            }
            return;
        }
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                final CityWeather result = addCityWeatherSync(cityWeather,forceUpdateWeatherData);
                if (iDataResult==null)return;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iDataResult.onResult(SDKContext.getContext(),
                                result==null ? 1 : -1,result,null);
                    }
                });

            }
        });
    }


    @Override
    public final CityWeather deleteCityWeatherSync(final CityWeather cityWeather) {
        tryMigrateData(SDKContext.getContext());
        // The auto-located city cannot be deleted this way. A null cityWeather or the located city
        // returns null, and the async variant turns that into code 1.
        if (cityWeather== null || cityWeather.isAutoLocationCity()) return null;
        return new SDKContentProvider.ContentProviderHelper(SDKContext.getContext())
                .deleteCityWeather(SDKContext.getContext(), cityWeather);
    }

    @Override
    public final CityWeather deleteCityWeatherByIdSync(int cityId) {
        // Negative ids are rejected before migration runs. Otherwise a fresh CityWeather with only
        // cityId set is handed to deleteCityWeatherSync.
        if (cityId <0)return null;
        CityWeather cityWeather = new CityWeather();
        cityWeather.cityId=cityId;
        return deleteCityWeatherSync(cityWeather);
    }

    @Override
    public final void deleteCityWeather(final CityWeather cityWeather, final IDataResult<CityWeather> cityWeatherIDataResult) {
        if (cityWeather==null){
            if (cityWeatherIDataResult!=null){
                cityWeatherIDataResult.onResult(SDKContext.getContext(),1,null,null);
            }
            return;
        }
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                final CityWeather result = deleteCityWeatherSync(cityWeather);
                if (cityWeatherIDataResult==null)return;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback receives the object that was passed in, not the value the
                        // helper returned. The code only shows whether that value was non-null.
                        cityWeatherIDataResult.onResult(SDKContext.getContext(),
                                result==null ? 1 : -1,cityWeather,null);
                    }
                });

            }
        });
    }

    @Override
    public final void deleteCityWeatherById(int id, IDataResult<CityWeather> cityWeatherIDataResult) {
        // Negative ids are reported synchronously with code 1 and a null city; a valid id goes
        // through deleteCityWeather on a worker thread.
        if (id<0){
            if (cityWeatherIDataResult!=null){
                cityWeatherIDataResult.onResult(SDKContext.getContext(),1,null,null);
            }
            return;
        }
        CityWeather cityWeather = new CityWeather();
        cityWeather.cityId=id;
        deleteCityWeather(cityWeather,cityWeatherIDataResult);
    }


    @Override
    public final CityWeather updateLocationCityWeatherSync() {
        return updateLocationCityWeatherSync(true);
    }

    @Override
    public final CityWeather updateLocationCityWeatherSync(boolean needRefreshWeather) {
        // When no located city is stored, a new CityWeather with a fresh CityData is passed on.
        // updateCityWeatherInnerSync then looks it up by its cityId and otherwise uses it as
        // given.
        CityWeather cityWeather = new SDKContentProvider.ContentProviderHelper(SDKContext.getContext())
                .findLocationCityWeather(SDKContext.getContext());
        if (cityWeather ==null){
            //定位城市暂时没有
            cityWeather =new CityWeather(new CityData(SDKContext.getContext()));
        }
        // Through the two-argument overload, needRefreshWeather becomes the weather flag, and
        // location refresh is always on.
        return updateCityWeatherSync(cityWeather,needRefreshWeather);
    }

    @Override
    public final void updateLocationCityWeather() {
        updateLocationCityWeather(true);
    }

    @Override
    public final void updateLocationCityWeather(boolean needRefreshWeather) {
        updateLocationCityWeather(needRefreshWeather,null);
    }

    @Override
    public final void updateLocationCityWeather(boolean needRefreshWeather, IDataResult<CityWeather> result) {
        // "unknown" is the default locationTipId handed on to GeoLocationManager when the location
        // is refreshed.
        updateLocationCityWeather(needRefreshWeather,result,"unknown");
    }

    @Override
    public final void updateLocationCityWeather(final boolean needRefreshWeather, final IDataResult<CityWeather> result, final String locationTipId) {
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                CityWeather cityWeather = new SDKContentProvider.ContentProviderHelper(SDKContext.getContext())
                        .findLocationCityWeather(SDKContext.getContext());
                if (cityWeather ==null){
                    //定位城市暂时没有
                    cityWeather =new CityWeather(new CityData(SDKContext.getContext()));
                }
                // Location refresh is forced on here; only the weather refresh depends on the
                // caller.
                updateCityWeatherInner(cityWeather,true ,needRefreshWeather,result,locationTipId);
            }
        });
    }

    @Override
    public final CityWeather updateCurrentCityWeatherSync() {
        return updateCurrentCityWeatherSync(true);
    }

    @Override
    public final CityWeather updateCurrentCityWeatherSync(boolean needRefreshWeather) {
        CityWeather cityWeather = new SDKContentProvider.ContentProviderHelper(SDKContext.getContext())
                .findCurrentCityWeather(SDKContext.getContext());
        if (cityWeather ==null){
            //当前城市暂时没有
            cityWeather =new CityWeather(new CityData(SDKContext.getContext()));
        }
        // Same flow as the located-city update, but it starts from the current city.
        return updateCityWeatherSync(cityWeather,needRefreshWeather);
    }

    @Override
    public final void updateCurrentCityWeather() {
        updateCurrentCityWeather(true);
    }

    @Override
    public final void updateCurrentCityWeather(boolean needRefreshWeather) {
        updateCurrentCityWeather(needRefreshWeather,null);
    }

    @Override
    public final void updateCurrentCityWeather(boolean needRefreshWeather, IDataResult<CityWeather> result) {
        updateCurrentCityWeather(needRefreshWeather,result,"unknown");
    }

    @Override
    public final void updateCurrentCityWeather(final boolean needRefreshWeather, final IDataResult<CityWeather> iDataResult, final String locationTipId) {
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                CityWeather cityWeather = new SDKContentProvider.ContentProviderHelper(SDKContext.getContext())
                        .findCurrentCityWeather(SDKContext.getContext());
                if (cityWeather ==null){
                    //当前城市暂时没有
                    cityWeather =new CityWeather(new CityData(SDKContext.getContext()));
                }
                updateCityWeatherInner(cityWeather, true,needRefreshWeather,iDataResult,locationTipId);
            }
        });
    }

    @Override
    public final CityWeather updateCityWeatherSync(CityWeather cityWeather) {
        // Trace: updateCityWeatherSync(cw, weatherOnly) calls (cw, weatherOnly, "unknown"), which
        // calls (cw, true, weatherOnly, tip). So weatherOnly ends up as needRefreshWeather, and
        // location refresh is always requested.
        return updateCityWeatherSync(cityWeather,true);
    }

    @Override
    public final CityWeather updateCityWeatherByIdSync(int id) {
        // The id-only object is swapped for the stored row inside updateCityWeatherInnerSync when
        // one with this cityId exists.
        CityWeather cityWeather = new CityWeather();
        cityWeather.cityId=id;
        return updateCityWeatherSync(cityWeather,true);
    }

    @Override
    public final CityWeather updateCityWeatherSync(CityWeather cityWeather, boolean weatherOnly) {
        return updateCityWeatherSync(cityWeather,weatherOnly,"unknown");
    }

    @Override
    public final CityWeather updateCityWeatherSync(CityWeather cityWeather, boolean weatherOnly, String locationTipId) {
        return updateCityWeatherSync(cityWeather,true,weatherOnly,locationTipId);
    }

    @Override
    public CityWeather updateCityWeatherSync(CityWeather cityWeatherUpdate, boolean needRefreshLocation, boolean needRefreshWeather, String locationTipId){
        // Unlike most public methods here this one is not final, so a subclass may override the
        // four-argument synchronous update.
        return updateCityWeatherInnerSync(cityWeatherUpdate,needRefreshLocation,needRefreshWeather,locationTipId);
    }

    @Override
    public final CityWeather updateCityWeatherByIdSync(int id, boolean weatherOnly) {
        CityWeather cityWeather = new CityWeather();
        cityWeather.cityId=id;
        return updateCityWeatherSync(cityWeather,weatherOnly);
    }

    @Override
    public final void updateCityWeatherById(int id) {
        CityWeather cityWeather = new CityWeather();
        cityWeather.cityId=id;
        updateCityWeather(cityWeather,true);
    }

    @Override
    public final void updateCityWeatherById(int id, boolean weatherOnly) {
        CityWeather cityWeather = new CityWeather();
        cityWeather.cityId=id;
        updateCityWeather(cityWeather,weatherOnly);
    }

    @Override
    public final void updateCityWeather(CityWeather cityWeather) {
        updateCityWeather(cityWeather,true);
    }

    @Override
    public final void updateCityWeather(CityWeather cityWeather, boolean weatherOnly) {
        updateCityWeather(cityWeather,weatherOnly,null);
    }

    @Override
    public final void updateCityWeather(CityWeather cityWeather, boolean weatherOnly, IDataResult<CityWeather> iDataResult) {
        updateCityWeather(cityWeather,weatherOnly,iDataResult,"unknown");
    }

    @Override
    public final void updateCityWeather(final CityWeather cityWeather, final boolean weatherOnly, final IDataResult<CityWeather> result, final String locationTipId) {
        // Same flag mapping as the synchronous chain: weatherOnly becomes needRefreshWeather, and
        // needRefreshLocation is true.
        updateCityWeather(cityWeather,true,weatherOnly,result,locationTipId);
    }

    @Override
    public void updateCityWeather(final CityWeather cityWeatherUpdate, final boolean needRefreshLocation, final boolean needRefreshWeather, final IDataResult<CityWeather> iDataResult, final String locationTipId) {
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                updateCityWeatherInner(cityWeatherUpdate,needRefreshLocation,needRefreshWeather,iDataResult,locationTipId);
            }
        });
    }

    @Override
    public final void updateCityWeatherById(final int id, final boolean weatherOnly, final IDataResult<CityWeather> result) {
        // This hops threads twice: the worker task only builds the id-only CityWeather, then
        // updateCityWeather schedules a second worker task for the real work.
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                CityWeather cityWeather = new CityWeather();
                cityWeather.cityId=id;
                updateCityWeather(cityWeather,weatherOnly,result);
            }
        });
    }

    /**
     * Asynchronous counterpart of updateCityWeatherInnerSync. It resolves the stored row, then
     * either refreshes location and then weather for the auto-located city, or refreshes weather
     * only. Results: -1 on success, 1024 for null input, 1025 for a location error and 1026 for a
     * failed weather fetch. Each result is posted through ThreadUtil.runOnUiThread, and nothing is
     * posted when iDataResult is null.
     */
    private void updateCityWeatherInner(CityWeather cityWeather, final boolean needRefreshLocation, final boolean needRefreshWeather, final IDataResult<CityWeather> iDataResult, final String locationTipId) {
        tryMigrateData(SDKContext.getContext());
        // A null city is reported as 1024 with no store access beyond the migration check.
        if (cityWeather ==null){
            if (iDataResult !=null){
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iDataResult.onResult(SDKContext.getContext(),
                                1024,null,null);
                    }
                });

            }
            return;
        }
        final SDKContentProvider.ContentProviderHelper helper = new SDKContentProvider.ContentProviderHelper(SDKContext.getContext());
        // When a stored row with this cityId exists, it replaces the argument, so id-only probes
        // get full data. Otherwise the argument, for example a fresh placeholder, is used as is.
        CityWeather origin = helper.findCityWeatherByCityID(SDKContext.getContext(), cityWeather.cityId);
        if (origin!=null){
            cityWeather=origin;
        }
        // Fills null parts so the location and weather writes below have objects to write into.
        if (cityWeather.cityData ==null){
            cityWeather.cityData =new CityData(SDKContext.getContext());
        }
        if (cityWeather.weatherData ==null){
            cityWeather.weatherData = new WeatherData(SDKContext.getContext());
        }


        // Location is refreshed only for the auto-located city and only when asked. Every other
        // case, including the located city with needRefreshLocation false, takes the weather-only
        // branch.
        if (cityWeather.isAutoLocationCity() && needRefreshLocation){
            // 更新 当前位置的城市信息
            final CityWeather finalCityWeather = cityWeather;
            // The location arrives asynchronously. onComplete does nothing, so every result comes
            // from onSuccess or onError.
            GeoLocationManager.getInstance().getGeoLocationAsync(locationTipId, new GeoCallback() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onSuccess(GeoLocation location) {
                    // Location fields are copied into cityData and saved as city data (first flag
                    // true) before weather is fetched, so the new position is stored even if the
                    // weather fetch later fails.
                    finalCityWeather.cityData.cityName = location.getCityName();
                    finalCityWeather.cityData.longName = location.getLongName();
                    finalCityWeather.cityData.showAddressName = location.getShownAddressName();
                    finalCityWeather.cityData.lastUpdateTimeMills = System.currentTimeMillis();
                    finalCityWeather.cityData.lat = location.getLatitude();
                    finalCityWeather.cityData.lng = location.getLongitude();
                    //更新城市信息
                    helper.updateCityWeather(SDKContext.getContext(),finalCityWeather,true,false,false);
                    if (needRefreshWeather){
                        // Success needs both code -1 and non-null data; any other outcome takes
                        // the 1026 path further down.
                        WeatherDataSource.get(SDKContext.getContext(), finalCityWeather.cityData, new IDataResult<WeatherData>() {
                            @Override
                            public void onResult(Context context, int code, WeatherData data, Bundle extra) {
                                if (code==-1 && data!=null){
                                    finalCityWeather.weatherData =data;
                                    // The city adopts the weather's lId only when its own lId is
                                    // not positive and the weather carries one; an existing
                                    // positive lId is kept.
                                    if (finalCityWeather.cityData.getLId(context)<=0
                                            && finalCityWeather.weatherData!=null && finalCityWeather.weatherData.lId!=null){
                                        finalCityWeather.cityData.trySetLid(finalCityWeather.weatherData.lId);
                                    }
                                    // Saved with the weather flag (second flag true). The callback
                                    // then gets -1 with an empty Bundle.
                                    helper.updateCityWeather(context,finalCityWeather,false,true,false);
                                    if (iDataResult==null)return;
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            iDataResult.onResult(context,-1,finalCityWeather,new Bundle());
                                        }
                                    });
                                    return;
                                }
                                // On weather failure the city data is saved again, and 1026 is
                                // reported with the city, which has its new location but old
                                // weather.
                                helper.updateCityWeather(context,finalCityWeather,true,false,false);
                                if (iDataResult==null)return;
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        iDataResult.onResult(context,1026,finalCityWeather,new Bundle());
                                    }
                                });

                            }
                        },null);
                    }else {
                        // With no weather refresh wanted, success is reported right after the
                        // city-data save.
                        if (iDataResult==null)return;
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                iDataResult.onResult(SDKContext.getContext(),-1,finalCityWeather,new Bundle());
                            }
                        });
                    }

                }

                @Override
                public void onError(int code, String message) {
                    // On a location error nothing is written, and the unchanged city comes back
                    // with 1025.
                    if (iDataResult==null)return;
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iDataResult.onResult(SDKContext.getContext(),1025,finalCityWeather,new Bundle());
                        }
                    });

                }

            });

        }else {
            //更新 添加的城市信息 和 自动定位失败的 天气
            //更新天气信息
            final CityWeather finalCityWeather = cityWeather;
            // Weather-only branch, used for added cities and for the located city when location
            // refresh is off.
            WeatherDataSource.get(SDKContext.getContext(), cityWeather.cityData, new IDataResult<WeatherData>() {
                @Override
                public void onResult(Context context, int code, WeatherData data, Bundle extra) {
                    if (code==-1 && data!=null){
                        finalCityWeather.weatherData =data;
                        if (finalCityWeather.cityData.getLId(context)<=0
                                && finalCityWeather.weatherData!=null && finalCityWeather.weatherData.lId!=null){
                            finalCityWeather.cityData.trySetLid(finalCityWeather.weatherData.lId);
                        }
                        // Only the success path writes to the store. On failure below, 1026 is
                        // reported with the city's old weather and nothing is saved.
                        helper.updateCityWeather(context,finalCityWeather,false,true,false);
                        if (iDataResult==null)return;
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                iDataResult.onResult(context,-1,finalCityWeather,null);
                            }
                        });
                        return;
                    }
                    if (iDataResult==null)return;
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iDataResult.onResult(context,1026,finalCityWeather,null);
                        }
                    });

                }
            },null);
        }
    }

    /**
     * Note,如果needRefreshLocation 为 true，那么这个方法需要等待定位，耗时很长。
     */
    private CityWeather updateCityWeatherInnerSync(CityWeather cityWeather, boolean needRefreshLocation, boolean needRefreshWeather, String locationTipId){
        // Returns the stored row after the last helper update, or null when the input is null, no
        // location with lat/lng is found, or the weather fetch returns null. In the located-city
        // path, a null from the weather fetch comes after the new location has already been saved.
        tryMigrateData(SDKContext.getContext());
        if (cityWeather==null){
            return null;
        }
        final SDKContentProvider.ContentProviderHelper helper = new SDKContentProvider.ContentProviderHelper(SDKContext.getContext());
        CityWeather origin = helper.findCityWeatherByCityID(SDKContext.getContext(), cityWeather.cityId);
        if (origin!=null){
            cityWeather=origin;
        }

        if (cityWeather.cityData ==null){
            cityWeather.cityData =new CityData(SDKContext.getContext());
        }
        if (cityWeather.weatherData ==null){
            cityWeather.weatherData = new WeatherData(SDKContext.getContext());
        }

        if (cityWeather.isAutoLocationCity() && needRefreshLocation){
            //更新 当前位置的城市信息
            GeoLocationManager manager = GeoLocationManager.getInstance();
            // Blocks until the location lookup finishes. A result without lat/lng counts as
            // failure.
            GeoLocation location = manager.getGeoLocation(locationTipId);
            if (location==null|| !location.hadLatLng())return null;
            cityWeather.cityData.cityName = location.getCityName();
            cityWeather.cityData.longName = location.getLongName();
            cityWeather.cityData.showAddressName = location.getShownAddressName();
            cityWeather.cityData.lastUpdateTimeMills = System.currentTimeMillis();
            cityWeather.cityData.lat = location.getLatitude();
            cityWeather.cityData.lng = location.getLongitude();
            //更新城市信息
            CityWeather cityWeatherNew = helper.updateCityWeather(SDKContext.getContext(),cityWeather,true,false,false);
            if (needRefreshWeather){
                WeatherData weatherData = WeatherDataSource.getSync(
                        SDKContext.getContext(),
                        cityWeather.cityData,
                        null);
                if (weatherData==null){
                    return null;
                }
                cityWeather.weatherData=weatherData;

                // Same lId adoption as the asynchronous path: a weather lId is set only when the
                // city has no positive lId.
                if (cityWeather.cityData.getLId(null)<=0
                        && cityWeather.weatherData!=null && cityWeather.weatherData.lId!=null){
                    cityWeather.cityData.trySetLid(cityWeather.weatherData.lId);
                }
                cityWeatherNew = helper.updateCityWeather(SDKContext.getContext(),cityWeather,false,true,false);
                return cityWeatherNew;
            }
            return cityWeatherNew;
        }else {
            //更新 添加的城市信息 和 自动定位失败的 天气
            //更新天气信息
            WeatherData weatherData = WeatherDataSource.getSync(
                    SDKContext.getContext(),
                    cityWeather.cityData,
                    null);
            // weatherData is overwritten before the null check, so on failure the object in hand
            // loses its weather. When no stored row was found, that object is the caller's.
            cityWeather.weatherData=weatherData;
            if (weatherData==null){
                return null;
            }
            cityWeather.weatherData=weatherData;
            if (cityWeather.cityData.getLId(null)<=0 && cityWeather.weatherData!=null && cityWeather.weatherData.lId!=null){
                cityWeather.cityData.trySetLid(cityWeather.weatherData.lId);
            }
            // The weather is saved with the second flag set, and the helper's returned row is what
            // the caller gets.
            return helper.updateCityWeather(SDKContext.getContext(),cityWeather,false,true,false);
        }
    }

    /**
     * 在主 ContentProvider 的数据变化 Uri 上重新注册数据库变化监听器
     */
    @Override
    public synchronized void resetMianApp(boolean unregisterPrevious){
        // Passing true drops the earlier registration first, so the one observer instance is not
        // registered twice. The constructor passes false.
        if (unregisterPrevious){
            // 停用之前的监听器
            SDKContext.getContext().getContentResolver().unregisterContentObserver(mContentObserver);
        }
        SDKContentProvider.ContentProviderUriUtil util = SDKContentProvider.ContentProviderUriUtil.getInstance(SDKContext.getContext());
        Uri uri = util.getMainContentProviderConfig().mDataObserverUri;
        // notifyForDescendants is true, so change URIs below the observed URI, such as insert,
        // delete and update paths with an id, also reach onChange.
        SDKContext.getContext().getContentResolver().registerContentObserver(uri,true,mContentObserver);
    }

    @Override
    public synchronized void registerCityWeatherObserver(Context context, CityWeatherObserver observer){
        if (observer==null){
            return;
        }
        // Duplicates are ignored, so an observer is called once per change however often it
        // registers.
        if (!mObservers.contains(observer)){
            mObservers.add(observer);
        }
    }

    @Override
    public synchronized void unregisterCityWeatherObserver(Context context, CityWeatherObserver observer){
        if (observer==null){
            return;
        }
        if (mObservers.contains(observer)){
            mObservers.remove(observer);
        }
    }
    /**
     * Runs on the ContentObserver's handler thread and reads the whole city list from the store
     * before calling any observer. Each observer gets onCityWeatherChange, then onCityChange when
     * data is 1, or onWeatherChange plus a possible warning when data is 2.
     */
    private synchronized void notifyChange(Context context,int data,int op, int cityId){
        LogUtil.logText(CityWeatherManager.class.getSimpleName(),"notifyChange",
                "data:" + data,"op:" + op,"id:" + cityId);

        List<CityWeather> cityWeathers = getAllCityWeathersSync();

        CityWeather cityWeatherChange = new CityWeather();
        cityWeatherChange.cityId = cityId;
        // A probe carrying only cityId is swapped for the equal stored entry when the list holds
        // one. After a delete the city is gone, so observers get the probe itself.
        if (cityWeathers.contains(cityWeatherChange)) {
            cityWeatherChange = cityWeathers.get(cityWeathers.indexOf(cityWeatherChange));
        }
        if (mObservers!=null && mObservers.size()>0){
            // A warning is offered only for weather changes on a city that WarningDB has no
            // warning record for.
            boolean isWeatherChange = data == 2;
            boolean hadWarningSend = WarningDB.getInstance(context).hadCityWarningInfo(context, cityWeatherChange);
            // needWarning is computed once before the loop, so every observer in this pass is
            // asked, and each one that returns true writes the WarningDB record again.
            boolean needWarning = isWeatherChange && !hadWarningSend ;
            // Iterates over a copy so changes to mObservers made during a callback do not break
            // the loop.
            for (CityWeatherObserver observer : new ArrayList<>(mObservers)) {
                observer.onCityWeatherChange(context,cityWeathers,data,op,cityWeatherChange);
                if (data== 1)observer.onCityChange(context,cityWeathers,op,cityWeatherChange);
                if (data == 2) {
                    observer.onWeatherChange(context,cityWeathers,op,cityWeatherChange);
                    if (needWarning){
                        if (observer.onWeatherWarning(context,cityWeatherChange)){
                            WarningDB.getInstance(context).setCityWarningInfo(context,cityWeatherChange);
                        }
                    }
                }
            }
        }
    }

    /**
     * 第一次启动时把旧数据迁移到数据库
     */
    private void tryMigrateData(Context context){
        // The check and the copy happen under one lock, so concurrent first calls cannot both
        // migrate.
        synchronized (MIGRATED_LOCK) {
            // Either the in-memory flag or the stored flag ends migration. The old store is then
            // released, and later calls stop at isMigrated without touching it.
            if (isMigrated || mOldDataDB.isMigrated(context)) {
                isMigrated = true;
                mOldDataDB = null;// 释放
                return;
            }
            // The flag is stored before copying, so if reading or inserting fails partway, the
            // copy is not retried on a later call.
            mOldDataDB.setMigrate(context);
            isMigrated=true;

            List<CityWeather> lists = mOldDataDB.getAllCityWeathers(context);
            if (lists == null || lists.size()==0)return;
            SDKContentProvider.ContentProviderUriUtil util = SDKContentProvider.ContentProviderUriUtil.getInstance(context);
            // Rows go to this process's own provider insert URI. The observer above watches the
            // main provider's data URI instead.
            Uri insertUri = util.getOwnContentProviderConfig().mDataInsertUri;
            for (CityWeather cityWeather : lists) {
                ContentValues values = new ContentValues();
                CityWeatherMiddleware middleware = new CityWeatherMiddleware(context,cityWeather);
                // Only the auto-located city keeps its old id; every other city is inserted with
                // NOINIT_CITYID.
                values.put("cityid",cityWeather.isAutoLocationCity() ? cityWeather.cityId : CityData.NOINIT_CITYID);
                values.put("citydata",middleware.cityData);
                values.put("weatherdata",middleware.weatherData);
                values.put("iscurrent",middleware.isCurrent);
                // Each migrated row is inserted with updateweather false and updatecurrent true.
                values.put("updateweather",false);
                values.put("updatecurrent",true);
                context.getContentResolver().insert(insertUri,values);
            }
        }
    }

    /**
     * 旧版本保存的城市数据
     */
    private static class OldDataDB extends AbsConfigSharedPreference{
        /**
         * Preference keys: the migration flag, the JSON array of saved cities, and the index of
         * the current city.
         */
        private final String IS_MIGRATED = "__lib_old_is_migrated";
        private final String CITY_DATAS = "city_data"; // String
        private final String CURRENT_CITY_ID="current_city_id"; // int

        OldDataDB(Context context){
            super(context);
        }

        boolean isMigrated(Context context){
            return getConfig(context,IS_MIGRATED,false);
        }
        void setMigrate(Context context){
            setConfig(context,IS_MIGRATED,true);
        }

        /**
         * Parses the stored JSON array into CityWeather objects with their city fields filled. It
         * returns null when the value is empty or parsing throws.
         */
        List<CityWeather> getAllCityWeathers(Context context){
            String value = getConfig(context,CITY_DATAS,"");
            if (TextUtils.isEmpty(value))return null;
            // The current city is stored as an array index and defaults to 0.
            int currentId = getConfig(context,CURRENT_CITY_ID,0);
            try {
                List<CityWeather> list = new LinkedList<>();
                JSONArray cityWeathers = new JSONArray(value);
                int count = cityWeathers.length();
                JSONObject cityWeatherObj;
                for (int i = 0; i < count; i++) {
                    String json = cityWeathers.get(i).toString();
                    // Empty entries are skipped, but indices still count them, so ids and the
                    // current-index match stay aligned with the stored array.
                    if (TextUtils.isEmpty(json))continue;
                    cityWeatherObj = new JSONObject(json);
                    CityWeather cityWeather = new CityWeather();
                    // The object is added before its fields are set, so if later parsing throws,
                    // the whole list is dropped by the catch anyway.
                    list.add(cityWeather);
                    double lat = cityWeatherObj.optDouble("lat");
                    double lon = cityWeatherObj.optDouble("lon");
                    String longName = cityWeatherObj.optString("longName");
                    String cityName = cityWeatherObj.optString("cityName");
                    String detailName = cityWeatherObj.optString("detailName");
                    String weatherDataJson = cityWeatherObj.optString("weatherDataJson");
                    long lastUpdateTimeMills = cityWeatherObj.optLong("lastUpdateTimeMills");
                    boolean isAutoLocated = cityWeatherObj.optBoolean("isAutoLocated");
                    int weatherDataSourceId = cityWeatherObj.optInt("weatherDataSourceId");

                    // For example, a non-located entry at index 2 gets cityId 2, and a located
                    // entry at any index gets 0.
                    cityWeather.cityId = isAutoLocated ? 0 : i ;
                    // For example, with a stored current index of 1, only the second array entry
                    // is marked current.
                    cityWeather.isCurrent = currentId == i;
                    cityWeather.cityData.lat=lat;
                    cityWeather.cityData.lng=lon;
                    // Stored names go into differently named fields: longName into cityName,
                    // cityName into showAddressName, and detailName into longName.
                    cityWeather.cityData.cityName=longName;
                    cityWeather.cityData.showAddressName=cityName;
                    cityWeather.cityData.longName=detailName;
                    cityWeather.cityData.lastUpdateTimeMills=lastUpdateTimeMills;

                }
                // If no entry matched the stored index, the first becomes current. For example,
                // index 5 with three entries marks entry 0.
                boolean hasCurrent =false;
                for (CityWeather cityWeather : list) {
                    if (cityWeather.isCurrent){
                        hasCurrent=true;
                    }
                }
                if (!hasCurrent && list.size()>0){
                    list.get(0).isCurrent=true;
                }
                return list;
            }catch (Exception | NoSuchFieldError e){
                return null;
            }


        }

        @Override
        protected int getTabMode(Context context) {
            return Context.MODE_PRIVATE;
        }

        @Override
        protected String getTabName(Context context) {
            return "mul_widget";
        }
    }
}
