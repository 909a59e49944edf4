/*
 * Implements the SDK context. init stores the application context and picks either the given or
 * default sync and config managers. It then opens the city weather store, sets a default source
 * order, fetches the unit and city weather manager instances, and registers a package-removed
 * receiver on Android O and later. After init, the listener form of init runs an AsyncTask that
 * refreshes the location city and stale cached cities, sending progress codes to the listener.
 * resetMainApp and syncCityWeatherData run on ThreadPoolManager threads and move observers and
 * city rows between this app's content provider and the main app's.
 */
package com.renrafen.lib.weatherdata.core;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.renrafen.lib.weatherdata.core.config.SDKConfigManager;
import com.renrafen.lib.weatherdata.core.config.SDKConfigManagerImpl;
import com.renrafen.lib.weatherdata.core.db.CityWeatherDB;
import com.renrafen.lib.weatherdata.core.db.CityWeatherMiddleware;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeatherManager;
import com.renrafen.lib.weatherdata.core.module.weather.IUnitDefault;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataSource;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnit;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;
import com.renrafen.lib.weatherdata.core.module.weather.icon.IWeatherIconAdapter;
import com.renrafen.lib.weatherdata.core.sync.SDKSyncManager;
import com.renrafen.lib.weatherdata.core.sync.SDKSyncManagerImpl;
import com.renrafen.lib.weatherdata.interf.IDataResult;
import com.renrafen.lib.weatherdata.interf.IDataSql;
import com.renrafen.lib.weatherdata.utils.LogUtil;
import com.renrafen.lib.weatherdata.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

final class SDKContextImpl extends SDKContext {
    private static final int INIT_STATUS = 0; // 初始化状态
    /**
     * Set by init once the managers are made; resetMainApp resets its city weather manager.
     */
    private static volatile SDKContext mInstance = null;
    /**
     * Guards the observer re-registration in resetMainApp so two resets do not interleave. This
     * lock is separate from the instance monitor that the add and unregister methods take.
     */
    private static final Object SYNC_RESET_LOCK = new Object();

    // 获取或保存CityWeather的数据中心
    private IDataSql<CityWeather> mCityWeatherStorage;

    private SDKSyncManager mSyncManage;
    private SDKConfigManager mSDKConfigManager;
    private WeatherDataUnitManager mWeatherDataUnitManager;
    private CityWeatherManager mCityWeatherManager;

    /**
     * Null until init, or a non-null setOrder, assigns it.
     */
    private WeatherDataSource.Order mOrder = null;

    // App 安装监听器
    private SDKInstallBroadcastReceiver mSdkInstallBroadcastReceiver = new SDKInstallBroadcastReceiver();
    // 数据监听器
    public final List<ContentObserver> mConfigContentObserver = new ArrayList<>();
    public final List<ContentObserver> mUnitContentObserver = new ArrayList<>();
    /**
     * Set by startWork and stopWork, and read by isWorking.
     */
    private boolean mOpenAutoUpdate = false;
    private String TAG = "SDKContextImpl";

    private SDKContextImpl() {

    }

    @Override
    public void init(final Context context, SDKSyncManager manager, SDKConfigManager sdkConfig) {

        // An Application is already the application context. Any other context is swapped for its
        // application context so the static field does not hold an Activity.
        if(context instanceof Application){
            sContext = context;
        }else{
            sContext = context.getApplicationContext();
        }
        Log.d(TAG, "00");
        if (manager == null) {
            mSyncManage = new SDKSyncManagerImpl();
        } else {
            mSyncManage = manager;
        }
        Log.d(TAG, "0003");
        // getContext now returns the sContext just stored, so the GlobalConfig fallback is not
        // reached.
        mCityWeatherStorage = CityWeatherDB.getInstance(getContext());
        Log.d(TAG, "0004");
        if (sdkConfig == null) {
            mSDKConfigManager = new SDKConfigManagerImpl();
        } else {
            mSDKConfigManager = sdkConfig;
        }
        Log.d(TAG, "000");
        // The default order puts Amber first, then Accu, then the second Accu source. setOrder may
        // replace it later.
        mOrder = new WeatherDataSource.Order.OrderBuilder().addOrder(WeatherDataSource.AMBER_WEATHER_DATA).addOrder(WeatherDataSource.ACCU_WEATHER_DATA).addOrder(WeatherDataSource.ACCU_WEATHER_DATA_ANOTHER).build();
        Log.d(TAG, "0000");
        mWeatherDataUnitManager = WeatherDataUnitManager.getInstance();
        Log.d(TAG, "0001");
        mCityWeatherManager = CityWeatherManager.getInstance();
        // Assigned only after every manager field is set, so resetMainApp sees managers whenever
        // mInstance is non-null.
        mInstance = this;
        Log.d(TAG, "0002");
        // 卸载监听
        ApplicationInfo info = context.getApplicationInfo();
        // The receiver is registered only when both the device and the app's target are O or
        // later. It is also registered when the ApplicationInfo is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (info == null || info.targetSdkVersion >= Build.VERSION_CODES.O) {
                // targetSdk 26 及以上动态注册卸载广播
                IntentFilter intentFilterUn = new IntentFilter();
                intentFilterUn.addAction(Intent.ACTION_PACKAGE_REMOVED);
                // Package broadcasts carry a package: data URI, and a filter without this scheme
                // would not match them.
                intentFilterUn.addDataScheme("package");
                getContext().registerReceiver(mSdkInstallBroadcastReceiver, intentFilterUn);
            }
        }
        Log.d(TAG, "0005");
    }

    @Override
    final public SDKContext setWeatherDataAdapter(IWeatherIconAdapter dataAdapter) {
        // Stored through WeatherData's static setter, so the adapter is shared across the process
        // rather than kept on this object.
        WeatherData.setWeatherIconAdapter(dataAdapter);
        return this;
    }

    @Override
    final public IWeatherIconAdapter getWeatherDataAdapter() {
        return WeatherData.getWeatherIconAdapter();
    }

    @Override
    public final SDKContext setWeatherUnitDefault(IUnitDefault weatherUnitDefault) {
        WeatherDataUnit.setDefaultUnit(getContext(), weatherUnitDefault);
        return this;
    }

    @Override
    public final IUnitDefault getWeatherUnitDefault() {
        return WeatherDataUnit.getDefaultUnit();
    }

    @Override
    final public SDKContext setOrder(WeatherDataSource.Order order) {
        // A null order is ignored and the current order stays.
        if (order != null) {
            mOrder = order;
        }
        return this;
    }

    @Override
    final public WeatherDataSource.Order getOrder() {
        // Callers get a clone instead of the stored object.
        return mOrder.clone();
    }

    @Override
    final public SDKContext setSDKSyncManager(SDKSyncManager sdkSyncManager) {
        if (sdkSyncManager != null) {
            mSyncManage = sdkSyncManager;
        }
        return this;
    }

    @Override
    final public SDKSyncManager getSDKSyncManager() {
        return mSyncManage;
    }

    @Override
    final public IDataSql<CityWeather> getSDKCityWeatherStorage() {
        return mCityWeatherStorage;
    }

    @Override
    final public synchronized void init(final IDataResult<Object> listener) {
        // Uses the stored application context, so it throws if no context was ever set.
        init(getContext(), listener);
    }


    @Deprecated
    final public synchronized void init(final Context context, final IDataResult<Object> listener) {
        final InitTask task = new InitTask(context, listener);
        task.execute(context);
    }

    /**
     * Reads the outer class's managers, so the managers form of init must have run before this
     * task executes.
     */
    private class InitTask extends AsyncTask<Context, Integer, SDKContext> {
        private Context mContext;
        private IDataResult<Object> mResultListener;

        public InitTask(Context context, IDataResult<Object> listener) {
            mContext = context;
            mResultListener = listener;
        }

        @Override
        protected SDKContext doInBackground(Context... params) {
            if (params == null || params.length == 0 || params[0] == null) {
                publishProgress(769);
            }
            final Context context = params[0];
            LogUtil.logTime(context, InitTask.class, "doInBackground", "start");
            // With no context, the listener gets code 769 and the task returns null.
            if (context == null) {
                publishProgress(769);
                LogUtil.logTime(context, InitTask.class, "doInBackground error", "end");
                return null;
            } else {
                mContext = context;
            }
            // 获取位置 并更新位置天气和其他的当前城市天气
            LogUtil.logTime(context, InitTask.class, "getAddressSync", "start");
            // Runs synchronously on the background thread, so code 774 is published only after the
            // location city is updated.
            mCityWeatherManager.updateLocationCityWeatherSync(false);
            publishProgress(774);
            // 更新所有缓存了的天气
            LogUtil.logTime(context, InitTask.class, "updateCityWeatherSync All", "start");
            List<CityWeather> cityWeathers = mCityWeatherManager.getAllCityWeathersSync();
            for (CityWeather weather : cityWeathers) {
                // A city is refreshed when it wants weather, either has no data or data older than
                // the configured interval, and has non-zero latitude and longitude. For example,
                // with data 10,800,000 ms old and an interval of 3,600,000, the city is refreshed,
                // but a city at latitude 0 is skipped.
                if (weather.needWeather
                        && (weather.weatherData == null
                        || System.currentTimeMillis() - weather.weatherData.updateTime > mSDKConfigManager.getAutoUpdateWeatherConfig(context))
                        && weather.cityData.lat != 0 && weather.cityData.lng != 0) {
                    mCityWeatherManager.updateCityWeather(weather, true);
                    Log.d("UPDATE_WEATHER", "初始化更新天气数据～");
                }
            }
            LogUtil.logTime(context, InitTask.class, "updateCityWeatherSync All", "end");
            publishProgress(775);
            // onPostExecute is not overridden, so the listener never sees this result, only the
            // progress codes.
            return SDKContextImpl.this;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (mResultListener != null) {
                // Called on the main thread with the first progress value as the status, and null
                // for the object and bundle.
                mResultListener.onResult(mContext, values[0], null, null);
            }
        }
    }

    private void notifyListener(Context context, IDataResult<Object> listener, int initStatus, Object obj, Bundle param) {
        if (listener == null) {
            return;
        }
        listener.onResult(context, initStatus, obj, null);
    }

    @Override
    public synchronized void resetMainApp() {
        if (getContext() == null) {
            return;
        }
        // The synchronized method returns as soon as the work is queued. The reset itself runs on
        // a pool thread.
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                // 重置新主app
                LogUtil.logText("sdk_sync", "resetMianApp", "old Mian:" + SDKContentProvider.ContentProviderUriUtil.getInstance(getContext()).getMainContentProviderConfig().mAuthority);
                // reset chooses the new main app, and the log lines before and after show the
                // authority change.
                SDKContentProvider.ContentProviderUriUtil.getInstance(getContext()).reset(getContext());

                LogUtil.logText("sdk_sync", "resetMianApp", "new Mian:" + SDKContentProvider.ContentProviderUriUtil.getInstance(getContext()).getMainContentProviderConfig().mAuthority);
                synchronized (SDKContextImpl.SYNC_RESET_LOCK) {
                    // 重新注册
                    List<ContentObserver> unitObservers = new ArrayList<ContentObserver>(mUnitContentObserver);
                    for (ContentObserver obs : unitObservers) {
                        // Each observer is unregistered from the old URI and registered again on
                        // the new main app's URI. It leaves its list and goes back in, so the list
                        // size is unchanged.
                        unRegisterObs(getContext(), obs);
                        addWeatherUnitObs(getContext(), obs);
                    }
                    List<ContentObserver> configObservers = new ArrayList<ContentObserver>(mConfigContentObserver);
                    for (ContentObserver obs : configObservers) {
                        unRegisterObs(getContext(), obs);
                        addSDKConfigObs(getContext(), obs);
                    }
                    // Null until init finishes, in which case only the observers are moved.
                    if (mInstance != null) {
                        mInstance.getCityWeatherManager().resetMianApp(true);
                    }
                }
            }
        });
    }

    @Override
    public CityWeatherManager getCityWeatherManager() {
        return mCityWeatherManager;
    }

    @Override
    public SDKConfigManager getSDKConfig() {
        return mSDKConfigManager;
    }

    @Override
    public WeatherDataUnitManager getWeatherConfig() {
        return mWeatherDataUnitManager;
    }

    private synchronized void addSDKConfigObs(Context context, ContentObserver contentObserver) {
        // The URI comes from the main provider config at call time, so the observer follows
        // whichever app is main at that moment.
        Uri sdkConfigObserverUri = SDKContentProvider.ContentProviderUriUtil.getInstance(context).getMainContentProviderConfig().mSDKConfigObserverUri;
        mConfigContentObserver.add(contentObserver);
        // Passing true also delivers changes on URIs below this one.
        context.getContentResolver().registerContentObserver(sdkConfigObserverUri, true, contentObserver);
    }

    private synchronized void addWeatherUnitObs(Context context, ContentObserver contentObserver) {
        Uri weatherUnitObserverUri = SDKContentProvider.ContentProviderUriUtil.getInstance(context).getMainContentProviderConfig().mUnitConfigObserverUri;
        mUnitContentObserver.add(contentObserver);
        context.getContentResolver().registerContentObserver(weatherUnitObserverUri, true, contentObserver);
    }

    /**
     * Removes the observer from whichever list holds it before unregistering it from the resolver.
     */
    private synchronized void unRegisterObs(Context context, ContentObserver contentObserver) {
        if (mUnitContentObserver.contains(contentObserver)) {
            mUnitContentObserver.remove(contentObserver);
        }
        if (mConfigContentObserver.contains(contentObserver)) {
            mConfigContentObserver.remove(contentObserver);
        }
        context.getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void syncCityWeatherData() {
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.logText("sdk_sync", "SDKContetx:", "syncCityWeatherData");
                // The main app copies nothing. Any other app refills its own provider from the
                // main app's data.
                if (SDKContentProvider.ContentProviderUriUtil.getInstance(getContext()).isMainApp(getContext())) {
                    LogUtil.logText("sdk_sync", "SDKContetx:", "is mainApp");
                } else {
                    LogUtil.logText("sdk_sync", "SDKContetx:", "not mainApp");
                    ContentResolver contentResolver = getContext().getContentResolver();
                    Cursor localCityWeatherCursor = contentResolver.query(SDKContentProvider.ContentProviderUriUtil.getInstance(getContext()).getOwnContentProviderConfig().mDataQueryUri, null, null, null, null);
                    CityWeatherDB.getInstance(getContext()).cursor2List(getContext(), localCityWeatherCursor);
                    Uri deleteUri = SDKContentProvider.ContentProviderUriUtil.getInstance(getContext()).getOwnContentProviderConfig().mDataDeleteUri;
                    // Delete requests carry the two marker ids from CityWeatherMiddleware, and
                    // this app's provider decides what they clear.
                    contentResolver.delete(deleteUri, "cityid = ? ", new String[]{CityWeatherMiddleware.DB_CLEAR_DATA});
                    contentResolver.delete(deleteUri, "cityid = ? ", new String[]{CityWeatherMiddleware.DB_CLEAR_AUTO_ADD});
                    // Reads the main app's city weather rows through the main provider's query
                    // URI.
                    Cursor cursor = contentResolver.query(SDKContentProvider.ContentProviderUriUtil.getInstance(getContext()).getMainContentProviderConfig().mDataQueryUri, null, null, null, null);
                    List<CityWeather> mainCityWeatherList = CityWeatherDB.getInstance(getContext()).cursor2List(getContext(), cursor);

                    Uri insertUri = SDKContentProvider.ContentProviderUriUtil.getInstance(getContext()).getOwnContentProviderConfig().mDataInsertUri;
                    for (CityWeather cityWeather : mainCityWeatherList) {
                        ContentValues values = new ContentValues();
                        CityWeatherMiddleware cityWeatherMiddleware = new CityWeatherMiddleware(getContext(), cityWeather);
                        // Only the auto-location city keeps its id. Every other copied city is
                        // inserted with CityData.NOINIT_CITYID.
                        values.put("cityid", cityWeather.isAutoLocationCity() ? cityWeather.cityId : CityData.NOINIT_CITYID);
                        values.put("citydata", cityWeatherMiddleware.cityData);
                        values.put("weatherdata", cityWeatherMiddleware.weatherData);
                        values.put("iscurrent", cityWeatherMiddleware.isCurrent);
                        // Each copied row is marked as not needing a weather update but needing a
                        // current-city update.
                        values.put("updateweather", false);
                        values.put("updatecurrent", true);
                        contentResolver.insert(insertUri, values);
                    }
                }
            }
        });
    }

    @Override
    public void startWork(Void... params) {
        // The flag is set before the check starts, so isWorking reports true immediately.
        mOpenAutoUpdate = true;
        UpdateHandler.getInstance().startCheckWeather();
    }

    @Override
    public void stopWork(Void... params) {
        mOpenAutoUpdate = false;
        UpdateHandler.getInstance().stopCheckWeather();
    }

    @Override
    public boolean isWorking(Void... params) {
        return mOpenAutoUpdate;
    }

    @Override
    public void syncWeatherUnitConfig() {
        // WeatherDataUnitManager.sync runs on a pool thread, so this call returns at once.
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                WeatherDataUnitManager.getInstance().sync();
            }
        });
    }

    @Override
    public void syncSDKUnitConfig() {
        // The config manager's sync runs on a pool thread, not the caller's.
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                mSDKConfigManager.sync();
            }
        });
    }


}
