/*
 * Abstract API for the saved cities and their weather, obtained through getInstance from ImplUtil.
 * Most operations come as a ...Sync method that returns the CityWeather or list directly, and a
 * void method that reports through an IDataResult. Overloads drop the callback or the flags.
 * Observers registered with a Context hear about city changes, weather changes and warnings.
 * ThreadUtil lets implementations post work to the main thread.
 */
package com.renrafen.lib.weatherdata.core.module.cityWeather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renrafen.lib.protocol.impl.ImplUtil;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.interf.IDataResult;

import java.util.List;

/**
 * 城市天气管理，实例通过 ImplUtil 获取。回调的 code 为 -1 时表示成功
 */
public abstract class CityWeatherManager {

    public static CityWeatherManager getInstance() {
        // Nothing is cached in this class. Every call goes through ImplUtil, which decides which
        // subclass answers and whether it is shared.
        return ImplUtil.getInstance(CityWeatherManager.class);
    }

    /**
     * Selecting the current city takes the whole CityWeather, not an id. One form returns a
     * boolean and the other reports through a callback.
     */
    public abstract boolean setCurrentCityWeatherSync(CityWeather cityWeather);

    public abstract void setCurrentCityWeather(CityWeather cityWeather, IDataResult<CityWeather> result);

    public abstract CityWeather getCurrentCityWeatherSync();

    public abstract void getCurrentCityWeather(IDataResult<CityWeather> iDataResult);

    /**
     * The location city has its own accessors, separate from the current city. On CityWeather, it
     * is the one for which isAutoLocationCity holds.
     */
    public abstract CityWeather getLocationCityWeatherSync();

    public abstract void getLocationCityWeather(IDataResult<CityWeather> iDataResult);

    public abstract List<CityWeather> getAllCityWeathersSync();

    public abstract void getAllCityWeathers(IDataResult<List<CityWeather>> iDataResult);

    /**
     * Lookups by id use the same cityId that CityWeather builds its equals and hashCode on.
     */
    public abstract CityWeather getCityWeathersByIdSync(int cityId);

    public abstract void getCityWeathersById(int id, IDataResult<CityWeather> iDataResult);

    /**
     * Adding accepts either a bare CityData or a ready CityWeather. The overloads without
     * forceUpdateWeatherData leave that choice to the implementation. The returning forms hand
     * back a CityWeather.
     */
    public abstract CityWeather addCityWeatherSync(CityData cityData);

    public abstract CityWeather addCityWeatherSync(CityData cityData, boolean forceUpdateWeatherData);

    public abstract CityWeather addCityWeatherSync(CityWeather cityWeather);

    public abstract CityWeather addCityWeatherSync(CityWeather cityWeather, boolean forceUpdateWeatherData);

    public abstract void addCityWeather(CityData cityData, IDataResult<CityWeather> iDataResult);

    public abstract void addCityWeather(CityData cityData, boolean forceUpdateWeatherData, IDataResult<CityWeather> iDataResult);

    public abstract void addCityWeather(CityWeather cityWeather, IDataResult<CityWeather> iDataResult);

    public abstract void addCityWeather(CityWeather cityWeather, boolean forceUpdateWeatherData, IDataResult<CityWeather> iDataResult);

    /**
     * Deleting, by object or by id, also returns a CityWeather rather than a success flag.
     */
    public abstract CityWeather deleteCityWeatherSync(CityWeather cityWeather);

    public abstract CityWeather deleteCityWeatherByIdSync(int cityId);

    public abstract void deleteCityWeather(CityWeather cityWeather, IDataResult<CityWeather> cityWeatherIDataResult);

    public abstract void deleteCityWeatherById(int id, IDataResult<CityWeather> cityWeatherIDataResult);

    /**
     * Refreshing the location city and refreshing the current city share one ladder of overloads:
     * no arguments, then a needRefreshWeather flag, then a callback, then a locationTipId string.
     */
    public abstract CityWeather updateLocationCityWeatherSync();

    public abstract CityWeather updateLocationCityWeatherSync(boolean needRefreshWeather);

    public abstract void updateLocationCityWeather();

    public abstract void updateLocationCityWeather(boolean needRefreshWeather);

    public abstract void updateLocationCityWeather(boolean needRefreshWeather, IDataResult<CityWeather> result);

    public abstract void updateLocationCityWeather(boolean needRefreshWeather, IDataResult<CityWeather> result, String locationTipId);

    public abstract CityWeather updateCurrentCityWeatherSync();

    public abstract CityWeather updateCurrentCityWeatherSync(boolean needRefreshWeather);

    public abstract void updateCurrentCityWeather();

    public abstract void updateCurrentCityWeather(boolean needRefreshWeather);

    public abstract void updateCurrentCityWeather(boolean needRefreshWeather, IDataResult<CityWeather> result);

    public abstract void updateCurrentCityWeather(boolean needRefreshWeather, IDataResult<CityWeather> iDataResult, String locationTipId);

    /**
     * General updates take either a single weatherOnly flag or, in the widest forms, separate
     * needRefreshLocation and needRefreshWeather flags plus a locationTipId.
     */
    public abstract CityWeather updateCityWeatherSync(CityWeather cityWeather);

    public abstract CityWeather updateCityWeatherByIdSync(int id);

    public abstract CityWeather updateCityWeatherSync(CityWeather cityWeather, boolean weatherOnly);

    public abstract CityWeather updateCityWeatherSync(CityWeather cityWeather, boolean weatherOnly, String locationTipId);

    public abstract CityWeather updateCityWeatherSync(CityWeather cityWeatherUpdate, boolean needRefreshLocation, boolean needRefreshWeather, String locationTipId);

    public abstract CityWeather updateCityWeatherByIdSync(int id, boolean weatherOnly);

    public abstract void updateCityWeatherById(int id);

    public abstract void updateCityWeatherById(int id, boolean weatherOnly);

    public abstract void updateCityWeather(CityWeather cityWeather);

    public abstract void updateCityWeather(CityWeather cityWeather, boolean weatherOnly);

    public abstract void updateCityWeather(CityWeather cityWeather, boolean weatherOnly, IDataResult<CityWeather> iDataResult);

    public abstract void updateCityWeather(CityWeather cityWeather, boolean weatherOnly, IDataResult<CityWeather> result, String locationTipId);

    public abstract void updateCityWeather(CityWeather cityWeatherUpdate, boolean needRefreshLocation, boolean needRefreshWeather, IDataResult<CityWeather> iDataResult, String locationTipId);

    public abstract void updateCityWeatherById(int id, boolean weatherOnly, IDataResult<CityWeather> result);

    public abstract void resetMianApp(boolean unregisterPrevious);

    /**
     * Observers are registered and removed with a Context. Each callback also receives a Context
     * and the full list of city weathers, along with a single CityWeather.
     */
    public abstract void registerCityWeatherObserver(Context context, CityWeatherObserver observer);

    public abstract void unregisterCityWeatherObserver(Context context, CityWeatherObserver observer);

    /**
     * 城市或天气变化的监听器。data 1 为城市，2 为天气；op 1 为添加，2 为删除，3 为更新
     */
    public interface CityWeatherObserver {
        /**
         * This combined callback carries both the data kind and the operation as ints. The two
         * narrower callbacks carry only the operation.
         */
        void onCityWeatherChange(Context context, List<CityWeather> cityWeathers, int data, int op, CityWeather cityWeather);

        void onCityChange(Context context, List<CityWeather> cityWeathers, int op, CityWeather cityWeather);

        void onWeatherChange(Context context, List<CityWeather> cityWeathers, int op, CityWeather cityWeather);

        /**
         * 返回 true 表示预警已提示，同一预警不再提示
         */
        boolean onWeatherWarning(Context context, CityWeather cityWeather);
    }

    static class ThreadUtil {
        /**
         * The Handler is bound to Looper.getMainLooper(), so creating it works from whichever
         * thread first touches ThreadUtil.
         */
        private static final Handler sHandler = new Handler(Looper.getMainLooper());

        static void runOnUiThread(Runnable runnable) {
            // The runnable is queued and runs later on the main thread, even when the caller is
            // already on it.
            sHandler.post(runnable);
        }
    }
}
