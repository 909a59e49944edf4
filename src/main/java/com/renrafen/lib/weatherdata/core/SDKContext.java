/*
 * Declares the contract of the weather SDK's central object, which is reached through ImplUtil.
 * The object holds the sync manager, config manager, unit manager, city weather manager, icon
 * adapter and data source order. The static getContext supplies the application context to all of
 * it. It falls back to GlobalConfig when no context is stored and throws if that is missing too.
 * Setters return the same object so calls can be chained.
 */
package com.renrafen.lib.weatherdata.core;

import android.content.Context;

import com.renrafen.lib.config.GlobalConfig;
import com.renrafen.lib.protocol.impl.ImplUtil;
import com.renrafen.lib.protocol.manage.IManager;
import com.renrafen.lib.weatherdata.core.config.SDKConfigManager;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;
import com.renrafen.lib.weatherdata.core.module.weather.IUnitDefault;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataSource;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;
import com.renrafen.lib.weatherdata.core.module.weather.icon.IWeatherIconAdapter;
import com.renrafen.lib.weatherdata.core.sync.SDKSyncManager;
import com.renrafen.lib.weatherdata.interf.IDataResult;
import com.renrafen.lib.weatherdata.interf.IDataSql;

public abstract class SDKContext implements IManager<Void> {
    public static final int INIT_STATUS_ING = 1;    // 正在初始化
    public static final int INIT_STATUS_SUC = 2;    // 初始化完成
    public static final int INIT_STATUS_ERROR = 3; // 初始化失败
    public static final int INIT_STATUS_NO = 0; // 未初始化
    /**
     * Shared across the class hierarchy. It is volatile so a context stored on one thread is seen
     * by others.
     */
    protected static volatile Context sContext = null;


    /**
     * ImplUtil decides which object is returned for this type.
     */
    public static SDKContext getInstance() {
        return ImplUtil.getInstance(SDKContext.class);
    }

    /**
     * Fills sContext lazily from GlobalConfig. Once set it is reused, and if both are null it
     * throws NullPointerException with a message about calling GlobalConfig init in the
     * Application.
     */
    public static Context getContext() {
        if (sContext == null) {
            sContext = GlobalConfig.getInstance().getGlobalContext();
            if (sContext == null) {
                throw new NullPointerException("必须在 Application中初始化\t    " +
                        "如果有分包，需要在进行分包之后，如放在attachBaseContext(base)最后一行，" +
                        "调用 GlobalConfig.getInstance().init(context)方法");
            }
        }
        return sContext;
    }

    /**
     * In the shown implementation, a null sync or config manager is replaced with its default
     * implementation.
     */
    public abstract void init(Context context, SDKSyncManager globalConfigManager, SDKConfigManager SDKConfigManager);

    abstract public SDKContext setWeatherDataAdapter(IWeatherIconAdapter dataAdapter);

    abstract public IWeatherIconAdapter getWeatherDataAdapter();

    abstract public SDKContext setWeatherUnitDefault(IUnitDefault weatherUnitDefault);

    abstract public IUnitDefault getWeatherUnitDefault();

    abstract public SDKContext setOrder(WeatherDataSource.Order order);

    abstract public WeatherDataSource.Order getOrder();

    abstract public SDKContext setSDKSyncManager(SDKSyncManager sdkSyncManager);

    abstract public SDKSyncManager getSDKSyncManager();

    abstract public IDataSql<CityWeather> getSDKCityWeatherStorage();

    /**
     * Starts asynchronous startup work and reports progress to the listener.
     */
    abstract public void init(IDataResult<Object> listener);

    // 重置主app
    abstract public void resetMainApp();

    abstract public CityWeatherManager getCityWeatherManager();

    abstract public SDKConfigManager getSDKConfig();

    abstract public WeatherDataUnitManager getWeatherConfig();

    /**
     * 同步主app中的城市天气源
     */
    abstract public void syncCityWeatherData();

    /**
     * These come from IManager, typed with Void, so the varargs carry no data.
     */
    @Override
    abstract public void startWork(Void... params);

    @Override
    abstract public void stopWork(Void... params);

    @Override
    abstract public boolean isWorking(Void... params);

    // 同步天气单位相关的配置
    abstract public void syncWeatherUnitConfig();

    // 同步其他配置
    abstract public void syncSDKUnitConfig();
}
