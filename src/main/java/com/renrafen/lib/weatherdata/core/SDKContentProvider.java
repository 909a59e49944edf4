/*
 * Exposes city weather records, weather unit settings and SDK timing settings for a group of
 * cooperating apps through one ContentProvider, and gives the apps a client to read and write
 * them. Each app builds its URIs from a package name. The nested helper sends most reads and
 * writes to the main app's provider, and falls back to the app's own provider when the main one
 * does not answer a probe query. The provider stores data, notifies observers, and when needed
 * wakes the other apps and broadcasts a sync intent.
 */
package com.renrafen.lib.weatherdata.core;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.lib.weatherdata.core.SDKContentProvider.ContentProviderUriUtil.ContentProviderConfig;
import com.renrafen.lib.weatherdata.core.config.SDKConfigUnit;
import com.renrafen.lib.weatherdata.core.db.CityWeatherDB;
import com.renrafen.lib.weatherdata.core.db.CityWeatherMiddleware;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnit;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;
import com.renrafen.lib.weatherdata.core.sync.SDKSyncInfo;
import com.renrafen.lib.weatherdata.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * SDK 的 ContentProvider
 *
 * @see {@link ContentProviderHelper} 操作助手
 */
public class SDKContentProvider extends ContentProvider {
    private static final String TAG = "SDKContentProvider";
    /**
     * Application context captured in onCreate; it is null until the system has created this
     * provider.
     */
    private static Context sContext;
    private ContentProviderUriUtil.ContentProviderConfig mConfig = null;

    /**
     * Package-level access for other SDK classes; it returns null before onCreate has run.
     */
    static Context getProviderContext() {
        return sContext;
    }

    @Override
    public boolean onCreate() {

        // Keeps the application context rather than the component context; a null context leaves
        // sContext unchanged.
        Context context = getContext();
        if (context instanceof Application) {
            sContext = context;
        } else if (context != null) {
            sContext = context.getApplicationContext();
        }

        // LitePal must be initialised before getDatabase. The same database backs the unit and SDK
        // config queries below and the saveOrUpdate calls in insert.
        LitePal.initialize(getContext());
        db = LitePal.getDatabase();

        // The matcher registers paths only under this app's own authority, taken from the URI
        // singleton's own config.
        mConfig = ContentProviderUriUtil.getInstance(SDKContext.getContext())
                .getOwnContentProviderConfig();
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(mConfig.mAuthority, DATA_INSERT, CITY_WEATHER_INSERT_CODE);
        URI_MATCHER.addURI(mConfig.mAuthority, DATA_DELETE, CITY_WEATHER_DELETE_CODE);
        // The deprecated delete path resolves to the same code as DATA_DELETE, so both reach the
        // single delete branch.
        URI_MATCHER.addURI(mConfig.mAuthority, DATA_DELETE_OLD, CITY_WEATHER_DELETE_CODE);
        URI_MATCHER.addURI(mConfig.mAuthority, DATA_UPDATE, CITY_WEATHER_UPDATE_CODE);
        URI_MATCHER.addURI(mConfig.mAuthority, DATA_QUERY, CITY_WEATHER_QUERY_CODE);
        URI_MATCHER.addURI(mConfig.mAuthority, UNIT_CONFIG_QUERY, UNIT_CONFIG_QUERY_CODE);
        URI_MATCHER.addURI(mConfig.mAuthority, UNIT_CONFIG_UPDATE, UNIT_CONFIG_INSERT_CODE);

        URI_MATCHER.addURI(mConfig.mAuthority, SDK_CONFIG_QUERY, SDK_CONFIG_QUERY_CODE);
        // The old SDKConfigManager paths share the codes of the new SDKConfig paths, so either
        // spelling is served by the same branch.
        URI_MATCHER.addURI(mConfig.mAuthority, SDK_CONFIG_QUERY_OLD, SDK_CONFIG_QUERY_CODE);

        URI_MATCHER.addURI(mConfig.mAuthority, SDK_CONFIG_UPDATE, SDK_CONFIG_INSERT_CODE);
        URI_MATCHER.addURI(mConfig.mAuthority, SDK_CONFIG_UPDATE_OLD, SDK_CONFIG_INSERT_CODE);

        // Storage is set up last, after the matcher exists, and it receives the raw component
        // context.
        SDKContext.getInstance().getSDKCityWeatherStorage().onCreate(context);
        return false;
    }


    /**
     * Opened in onCreate; query checks isOpen before using it for the two config tables.
     */
    private SQLiteDatabase db;
    private UriMatcher URI_MATCHER;

    /**
     * Match codes returned by URI_MATCHER. Their values only need to differ from each other and
     * from UriMatcher.NO_MATCH (-1).
     */
    private final int CITY_WEATHER_INSERT_CODE = 0;
    private final int CITY_WEATHER_DELETE_CODE = 1;
    private final int CITY_WEATHER_UPDATE_CODE = 2;
    private final int CITY_WEATHER_QUERY_CODE = 3;

    /**
     * Path segments that ContentProviderConfig joins to the authority. The bare DATA, UNIT_CONFIG
     * and SDK_CONFIG paths are not registered with the matcher and serve as observer URIs. An
     * observer on the bare DATA URI with descendants enabled also receives the insert, update and
     * delete notifications beneath it.
     */
    public static final String DATA = "CityWeather";
    public static final String DATA_INSERT = DATA + "/insert";
    public static final String DATA_DELETE = DATA + "/delete";
    @Deprecated
    public static final String DATA_DELETE_OLD = DATA + "/deleteCityWeather";
    public static final String DATA_UPDATE = DATA + "/update";
    public static final String DATA_QUERY = DATA + "/query";


    public static final String UNIT_CONFIG = "UnitConfig";
    public static final String UNIT_CONFIG_QUERY = "UnitConfig/query";
    public static final String UNIT_CONFIG_UPDATE = "UnitConfig/insert";
    private final int UNIT_CONFIG_QUERY_CODE = 4;
    private final int UNIT_CONFIG_INSERT_CODE = 5;

    public static final String SDK_CONFIG = "SDKConfig";
    public static final String SDK_CONFIG_QUERY_OLD = "SDKConfigManager/query";
    public static final String SDK_CONFIG_QUERY = "SDKConfig/query";
    public static final String SDK_CONFIG_UPDATE_OLD = "SDKConfigManager/insert";
    public static final String SDK_CONFIG_UPDATE = "SDKConfig/insert";
    private final int SDK_CONFIG_QUERY_CODE = 6;
    private final int SDK_CONFIG_INSERT_CODE = 7;
    private final int CITY_WEATHER_DELETE_CODE_OLD = 9;

    public static final String AWAKE = ".AwakeContentProvider";

    /**
     * Table names follow LitePal's convention of naming a table after the model class's simple
     * name.
     */
    private final String DATA_TAB_NAME = CityWeather.class.getSimpleName();
    private final String UNIT_TAB_NAME = WeatherDataUnit.class.getSimpleName();
    private final String SDK_TAB_NAME = SDKConfigUnit.class.getSimpleName();

    /**
     * The city weather branch reshapes the storage cursor, the unit config branch reshapes the
     * LitePal table, and the SDK config branch returns the table cursor as it is. A closed
     * database or an unknown URI gives null, which the helper treats as an unreachable provider.
     */
    @Override
    public Cursor query(
            Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder
    ) {
        // Runs before matching, so every query, including the probe queries from
        // getContentProvider, performs a getMeSyncInfo lookup.
        Log.d(TAG, "------APP_id---- " + SDKContext.getInstance().getSDKSyncManager().getMeSyncInfo(getContext()).toString());
        int code = URI_MATCHER.match(uri);
        switch (code) {
            case CITY_WEATHER_QUERY_CODE:
                Cursor cursor = SDKContext.getInstance().getSDKCityWeatherStorage()
                        .query(projection, selection, selectionArgs, null, null, sortOrder);
                // An empty result becomes null here, so callers cannot tell no rows from an
                // unreachable provider. findAllCityWeathersByKeyValue then retries against its own
                // provider.
                return convertLockerCursor(cursor);
            case UNIT_CONFIG_QUERY_CODE:
                if (db.isOpen()) {
                    Cursor cursor1 = db.query(UNIT_TAB_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                    // convertConfigCursor returns a non-null cursor even for an empty table, which
                    // lets this URI serve as the liveness probe in getContentProvider.
                    return convertConfigCursor(cursor1);
                }
                break;
            case SDK_CONFIG_QUERY_CODE:
                if (db.isOpen()) {
                    return db.query(SDK_TAB_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                }
                break;
            default:
                Log.d(TAG, "uri不匹配" + uri);
                return null;
        }
        return null;
    }

    /**
     * Only the city weather query URI has a directory type; every other code, including NO_MATCH,
     * is reported as a single item. With authority a.SDKContentProvider, the query type is
     * vnd.android.cursor.dir/vnd.a.SDKContentProvider.
     */
    @Override
    public String getType(Uri uri) {
        int code = URI_MATCHER.match(uri);
        if (code != CITY_WEATHER_QUERY_CODE) {
            return "vnd.android.cursor.item/vnd." + mConfig.mAuthority;
        }
        return "vnd.android.cursor.dir/vnd." + mConfig.mAuthority;
    }

    /**
     * Each branch writes, notifies observers and may fan out a sync. The returned URI carries the
     * new city id, or 0 for the settings tables.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        Log.d(TAG, "insert:" + uri);
        int code = URI_MATCHER.match(uri);
        CityWeather cityWeather;
        switch (code) {
            case CITY_WEATHER_INSERT_CODE:
                // Storage assigns the real city id. The helper sends CityData.NOINIT_CITYID, so
                // the id used in the notification and the return value comes from the stored
                // record.
                cityWeather = SDKContext.getInstance().getSDKCityWeatherStorage()
                        .insert(getContext(), contentValues);

                // 通知数据变化
                getContext().getContentResolver().notifyChange(
                        ContentUris.withAppendedId(mConfig.mDataInsertUri, cityWeather.cityId),
                        null
                );
                // The containsKey check guards the unboxing of getAsBoolean, which returns null
                // for a missing key.
                if (contentValues.containsKey("updateweather") && contentValues.getAsBoolean("updateweather")) {
                    getContext().getContentResolver().notifyChange(
                            ContentUris.withAppendedId(mConfig.mDataUpdateUri, cityWeather.cityId),
                            null
                    );
                }

                // Only the main app spreads city changes: it wakes every group app and broadcasts
                // INTENT_ACTION_SYNC_DATA carrying the group id.
                boolean isMainApp = ContentProviderUriUtil.getInstance(getContext())
                        .isMainApp(getContext());
                if (isMainApp) {
                    LogUtil.logText("sdk_sync", "SDKContextPrivade:", uri.toString(), "insert sync");
                    awakeOtherApp(getContext());
                    getContext().sendBroadcast(getSyncIntent(SDKSyncBroadcastReceiver.INTENT_ACTION_SYNC_DATA));
                }

                // addCityWeather parses this id and treats a negative one as a failure.
                return ContentUris.withAppendedId(uri, cityWeather.cityId);

            case UNIT_CONFIG_INSERT_CODE:
                // Builds a fresh LitePal model from the values. The result of saveOrUpdate is only
                // logged; the branch notifies and returns the same URI either way.
                WeatherDataUnit weatherDataUnit = new WeatherDataUnit();
                weatherDataUnit.setSpeed(contentValues.getAsString(WeatherDataUnit.DB_COLUMN_NAME_SPEED));
                weatherDataUnit.setClock(contentValues.getAsString(WeatherDataUnit.DB_COLUMN_NAME_CLOCK_24));
                weatherDataUnit.setDistance(contentValues.getAsString(WeatherDataUnit.DB_COLUMN_NAME_DISTANCE));
                weatherDataUnit.setPrec(contentValues.getAsString(WeatherDataUnit.DB_COLUMN_NAME_PREC));
                weatherDataUnit.setPres(contentValues.getAsString(WeatherDataUnit.DB_COLUMN_NAME_PRES));
                weatherDataUnit.setTemp(contentValues.getAsString(WeatherDataUnit.DB_COLUMN_NAME_TEMP));
                weatherDataUnit.setUpdateTime(contentValues.getAsLong(WeatherDataUnit.DB_COLUMN_NAME_UPDATE_TIME));

                boolean result = weatherDataUnit.saveOrUpdate();
                Log.d(TAG, "result:" + result);

                // Notifies on the bare UnitConfig URI rather than on the insert path.
                getContext().getContentResolver().notifyChange(
                        mConfig.mUnitConfigObserverUri,
                        null
                );

                // IS_SELF must be present, because the result of getAsBoolean is unboxed without a
                // containsKey check; updateUnitConfig always puts it.
                boolean isSelf = contentValues.getAsBoolean(WeatherDataUnit.IS_SELF);
                // A write with isSelf false is fanned out: the group is woken, the unit sync
                // action is broadcast and this process reloads its units. A write with isSelf true
                // is stored and notified but not spread further.
                if (!isSelf) {
                    awakeOtherApp(getContext());
                    getContext().sendBroadcast(getSyncIntent(SDKSyncBroadcastReceiver.INTENT_ACTION_SYNC_WEATHER_UNIT));
                    WeatherDataUnitManager.getInstance().refreshWeatherUnit();
                }

                // Id 0 carries no meaning here; the shown callers of the settings inserts ignore
                // the returned URI.
                return ContentUris.withAppendedId(uri, 0);
            // Follows the same pattern as the unit branch, with its own observer URI, sync action
            // and refresh call; the IS_SELF key is also taken from WeatherDataUnit.
            case SDK_CONFIG_INSERT_CODE:
                SDKConfigUnit sdkConfigUnit = new SDKConfigUnit();
                sdkConfigUnit.setAutoLocationTime(contentValues.getAsLong(SDKConfigUnit.DB_COLUMN_NAME_AOTU_LOCATION_TIME));
                sdkConfigUnit.setUpdateWeatherTime(contentValues.getAsLong(SDKConfigUnit.DB_COLUMN_NAME_UPDATE_WEATHER_IIME));
                sdkConfigUnit.setUpdateTime(contentValues.getAsLong(SDKConfigUnit.DB_COLUMN_NAME_UPDATE_IIME));
                Log.d(TAG, "save time:" + sdkConfigUnit.getUpdateTime());
                boolean saveResult = sdkConfigUnit.saveOrUpdate();
                Log.d(TAG, "result:" + saveResult);

                getContext().getContentResolver().notifyChange(
                        mConfig.mSDKConfigObserverUri,
                        null
                );

                boolean isSelfConfig = contentValues.getAsBoolean(WeatherDataUnit.IS_SELF);
                if (!isSelfConfig) {
                    awakeOtherApp(getContext());
                    getContext().sendBroadcast(getSyncIntent(SDKSyncBroadcastReceiver.INTENT_ACTION_SYNC_SDK_CONFIG));
                    SDKContext.getInstance().getSDKConfig().refreshSDKConfigUnit();
                }

                return ContentUris.withAppendedId(uri, 0);

            default:
                Log.d(TAG, "uri不匹配" + uri);
                return null;
        }
    }

    /**
     * Creates a new helper each time; its constructor keeps no state.
     */
    private void awakeOtherApp(Context context) {
        ContentProviderHelper helper = new ContentProviderHelper(context);
        helper.awakeOther(context);
    }

    /**
     * Returns the city id parsed from the first selection argument when at least one row was
     * deleted. It returns -1 when nothing was deleted, the URI does not match or the argument is
     * not an integer. Example: selection cityid = ? with args {"12"} and one deleted row returns
     * 12 and notifies .../CityWeather/delete/12.
     */
    @Override
    public int delete(
            Uri uri, String selection, String[] selectionArgs
    ) {
        Log.d(TAG, "deleteCityWeather:" + uri);
        int code = URI_MATCHER.match(uri);
        if (code != CITY_WEATHER_DELETE_CODE && code != CITY_WEATHER_DELETE_CODE_OLD) {
            Log.d(TAG, "uri不匹配" + uri);
            return -1;
        }
        int cityId = -1;
        int ret = SDKContext.getInstance().getSDKCityWeatherStorage().delete(getContext(), selection, selectionArgs);
        if (ret > 0) {
            if (selectionArgs != null && selectionArgs.length > 0) {
                try {
                    cityId = Integer.parseInt(selectionArgs[0]);
                } catch (Exception e) {
                    //城市id格式不对
                }
            }
            // 通知数据变化
            getContext().getContentResolver().notifyChange(
                    ContentUris.withAppendedId(mConfig.mDataDeleteUri, cityId),
                    null
            );
        }

        // Runs even when no row was deleted, so the main app broadcasts a data sync after every
        // matched delete request.
        boolean isMainApp = ContentProviderUriUtil.getInstance(getContext())
                .isMainApp(getContext());
        if (isMainApp) {
            LogUtil.logText("sdk_sync", "SDKContextPrivade:", uri.toString(), "delete sync");
            awakeOtherApp(getContext());
            getContext().sendBroadcast(getSyncIntent(SDKSyncBroadcastReceiver.INTENT_ACTION_SYNC_DATA));
        }
        return cityId;
    }

    /**
     * Returns -1 for a non-matching URI or when storage changed no rows. Otherwise it returns the
     * id parsed from the first selection argument, or -2 when there is no argument or it is not an
     * integer.
     */
    @Override
    public int update(
            Uri uri, ContentValues contentValues, String selection,
            String[] selectionArgs
    ) {
        Log.d(TAG, "update:" + uri);
        int code = URI_MATCHER.match(uri);
        int cityId = -1;
        switch (code) {
            case CITY_WEATHER_UPDATE_CODE:
                // -2 marks a successful update whose id could not be read, which keeps it apart
                // from the -1 failure value.
                cityId = -2;
                // Each flag counts only when it is present and true; a missing key reads as false.
                boolean updateWeather =
                        contentValues.containsKey("updateweather") && contentValues
                                .getAsBoolean("updateweather");

                boolean updateCity = contentValues
                        .containsKey("updatecity") && contentValues.getAsBoolean(
                        "updatecity");
                boolean updateCurrentCity = contentValues
                        .containsKey("updatecurrent") && contentValues
                        .getAsBoolean("updatecurrent");

                int ret = SDKContext.getInstance().getSDKCityWeatherStorage()
                        .update(getContext(), contentValues, selection, selectionArgs);
                if (ret <= 0) {
                    return -1;
                }

                if (selectionArgs != null && selectionArgs.length > 0) {
                    try {
                        cityId = Integer.parseInt(selectionArgs[0]);
                    } catch (Exception e) {
                        //城市id格式不对
                    }
                }

                // 更新城市或默认城市时，通知的id取负；城市id为0时通知-1
                int notifyId = -1;
                // Examples: a plain weather update of city 15 notifies .../update/15, and with
                // updatecity or updatecurrent it notifies .../update/-15. City 0 with either flag
                // notifies -1, because -0 would equal the plain 0. When the id could not be read,
                // -2 becomes 2 under either flag.
                if (!updateCity && !updateCurrentCity) {
                    notifyId = cityId;
                } else if (cityId != 0) {
                    notifyId = -cityId;
                }

                // 通知数据变化
                getContext().getContentResolver().notifyChange(
                        ContentUris.withAppendedId(mConfig.mDataUpdateUri, notifyId), null
                );

                // Same fan-out rule as insert and delete: only the main app wakes the group and
                // broadcasts a data sync.
                boolean isMainApp = ContentProviderUriUtil.getInstance(getContext())
                        .isMainApp(getContext());
                if (isMainApp) {
                    LogUtil.logText("sdk_sync", "SDKContextPrivade:", uri.toString(), "update sync");
                    awakeOtherApp(getContext());
                    getContext().sendBroadcast(getSyncIntent(SDKSyncBroadcastReceiver.INTENT_ACTION_SYNC_DATA));
                }

                break;

            default:
                Log.d(TAG, "uri不匹配" + uri);
                return -1;
        }

        // updateCityWeather uses this value to re-read the record.
        return cityId;
    }

    /**
     * ContentProvider 操作助手
     */
    public static class ContentProviderHelper {

        /**
         * Holds no state; every lookup goes through the ContentProviderUriUtil singleton, so all
         * instances behave the same.
         */
        public ContentProviderHelper(Context context) {

        }

        /**
         * Queries the wake-up URI of each group app and discards the result; resolving a provider
         * makes the system start its process if it is not running. Null entries are skipped.
         */
        public void awakeOther(Context context) {
            List<ContentProviderUriUtil.ContentProviderConfig> configs
                    = ContentProviderUriUtil.getInstance(context).getAllContentProviderConfig();
            for (ContentProviderUriUtil.ContentProviderConfig config : configs) {
                if (config == null) {
                    continue;
                }
                context.getContentResolver().query(config
                        .mAwakeUri, null, null, null, null);
            }
        }

        /**
         * 添加城市
         *
         * @param context     context
         * @param cityWeather 被添加的城市
         * @param updateWeather 是否更新天气数据
         * @return 被添加的城市，加上了id
         */
        public CityWeather addCityWeather(
                Context context,
                CityWeather cityWeather,
                boolean updateWeather
        ) {
            if (cityWeather == null) {
                return null;
            }

            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            CityWeatherMiddleware middleware = new CityWeatherMiddleware(context, cityWeather);
            // NOINIT_CITYID asks storage to assign an id; the real id comes back in the URI
            // returned by insert.
            values.put("cityid", CityData.NOINIT_CITYID);
            values.put("citydata", middleware.cityData);
            values.put("weatherdata", middleware.weatherData);
            values.put("iscurrent", middleware.isCurrent);

            // Makes the provider also notify on the update URI for this city.
            values.put("updateweather", updateWeather);

            try {
                ContentProviderUriUtil.ContentProviderConfig config =
                        getContentProvider(context, true);
                // Goes to the main app's provider when it answers the probe, otherwise to this
                // app's own provider.
                Uri uri = cr.insert(config.mDataInsertUri, values);
                if (uri == null) {
                    return null;
                }

                // parseId reads the last path segment, which is the id that the provider appended
                // in insert.
                int cityId = (int) ContentUris.parseId(uri);
                if (cityId < 0) {
                    return null;
                }

                // Re-queries so the returned object reflects what storage saved, including its
                // assigned id.
                return findCityWeatherByCityID(context, cityId);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * 更新城市
         *
         * @param context context
         * @param cityWeather 被更新的城市
         * @param updateCity 是否更新城市
         * @param updateWeather 是否更新天气数据
         * @param updateDatabase 是否更新默认城市
         * @return 更新后的城市
         */
        public CityWeather updateCityWeather(
                Context context,
                CityWeather cityWeather,
                boolean updateCity,
                boolean updateWeather,
                boolean updateDatabase
        ) {
            if (cityWeather == null) {
                return null;
            }

            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            CityWeatherMiddleware middleware = new CityWeatherMiddleware(context, cityWeather);
            values.put("cityid", middleware.cityId);
            values.put("citydata", middleware.cityData);
            values.put("weatherdata", middleware.weatherData);
            values.put("iscurrent", middleware.isCurrent);
            values.put("updatecity", updateCity);
            values.put("updateweather", updateWeather);
            // updateDatabase is sent as updatecurrent. With updatecity or updatecurrent set, the
            // provider negates the notified id.
            values.put("updatecurrent", updateDatabase);

            try {
                ContentProviderUriUtil.ContentProviderConfig config =
                        getContentProvider(context, true);
                // The provider parses the id from the first selection argument, so the id must
                // stay in first place.
                int id = cr.update(config.mDataUpdateUri, values,
                        "cityid= ? ",
                        new String[]{middleware.cityId + ""});

                // Covers both -1 (no row changed) and -2 (id unreadable).
                if (id < 0) {
                    return null;
                }
                return findCityWeatherByCityID(context, id);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * 删除城市
         *
         * @param context     context
         * @param cityWeather 删除的城市
         * @return 删除的城市，未删除时为null
         */
        public CityWeather deleteCityWeather(
                Context context,
                CityWeather cityWeather
        ) {
            // cityWeather must be non-null, because its cityId is read directly.
            ContentResolver cr = context.getContentResolver();

            try {
                ContentProviderUriUtil.ContentProviderConfig config =
                        getContentProvider(context, true);
                int id = cr.delete(config.mDataDeleteUri,
                        "cityid = ? ",
                        new String[]{cityWeather.cityId + ""});
                // The provider returns -1 when no row was deleted, so a city that is not stored
                // yields null.
                if (id < 0) {
                    return null;
                }

                return cityWeather;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * 查找当前默认城市
         *
         * @param context context
         * @return 默认城市
         */
        public CityWeather findCurrentCityWeather(Context context) {
            // Current cities are those stored with iscurrent 1; when several exist, the first
            // returned row is used.
            List<CityWeather> list = findAllCityWeathers(context, true);

            if (list != null && list.size() <= 0) {
                return null;
            }

            return list.get(0);
        }

        /**
         * 设置当前默认城市，目前只能设置一个。
         *
         * @param context     context
         * @param cityWeather 要设置为默认的城市
         * @return true 设置成功；该城市已是默认城市时返回 false
         */
        public boolean setCurrentCityWeather(Context context, CityWeather cityWeather) {
            if (cityWeather == null) {
                return false;
            }
            // Each flag change is written through updateCityWeather with updateCity and
            // updateCurrent set, so every write also notifies with the negated id.
            List<CityWeather> list = findAllCityWeathers(context, true);
            // Prefers the stored copy of the city so the update carries stored data, and falls
            // back to the argument for a city that is not stored yet.
            CityWeather _cityWeather = findCityWeatherByCityID(context, cityWeather.cityId);
            if (_cityWeather == null) {
                _cityWeather = cityWeather;
            }
            if (list != null && list.size() >= 0) {
                for (CityWeather tmp : list) {
                    // Returns false as soon as the target is found among the current cities;
                    // cities visited earlier in the loop have already been cleared by then.
                    if (!_cityWeather.equals(tmp)) {
                        tmp.isCurrent = false;
                        updateCityWeather(context, tmp, true, false, true);
                    } else {
                        return false;
                    }
                }
            }

            // Written last, after the other current cities have been cleared.
            _cityWeather.isCurrent = true;
            updateCityWeather(context, _cityWeather, true, false, true);

            return true;
        }

        /**
         * 查找定位城市数据
         *
         * @param context context
         * @return 定位城市数据。
         * 定位城市的cityWeather，其cityID为0。
         * 如果之前已经有记录，则返回该记录；之前没有记录，则返回一个空的CityWeather
         */
        public CityWeather findLocationCityWeather(Context context) {
            // The location city uses the fixed id CityData.LOACTION_CITYID; when none is stored, a
            // new CityWeather built from null is returned.
            CityWeather cityWeather = findCityWeatherByCityID(context, CityData.LOACTION_CITYID);
            if (cityWeather == null) {
                //当空的时候，当作已经添加
                cityWeather = new CityWeather(null);
            }

            return cityWeather;
        }

        /**
         * @param context context
         * @param cityID  城市ID
         * @return 返回的城市可能为null，也可能id是-1，所以判断的时候应该注意。
         */
        public CityWeather findCityWeatherByCityID(
                Context context,
                int cityID
        ) {
            // Any number of rows may match; only the first is returned.
            List<CityWeather> list = findAllCityWeathers(context, cityID);

            if (list != null && list.size() > 0) {
                return list.get(0);
            }

            return null;
        }

        public List<CityWeather> findAllCityWeathers(Context context) {
            return findAllCityWeathers(context, -1);
        }

        /**
         * @param context context
         * @param cityID  小于0时查找全部数据
         */
        private List<CityWeather> findAllCityWeathers(Context context, int cityID) {
            // A negative id drops the selection entirely, so findAllCityWeathers(context) passes
            // -1 to fetch every row. Id 12 gives the selection cityid= ? with {"12"}.
            String key = (cityID < 0 ? null : "cityid= ? ");
            String[] value = (cityID < 0 ? null : new String[]{cityID + ""});
            return findAllCityWeathersByKeyValue(context, key, value);
        }

        /**
         * 查找默认城市
         *
         * @param context   context
         * @param isCurrent 是否是默认城市
         */
        private List<CityWeather> findAllCityWeathers(Context context, boolean isCurrent) {
            String key = "iscurrent= ? ";
            // iscurrent is stored as an integer, so true is matched as "1" and false as "0".
            String[] values = new String[]{(isCurrent ? 1 : 0) + ""};
            return findAllCityWeathersByKeyValue(context, key, values);
        }

        /**
         * 按条件查询城市，mainApp查询失败时查询自己的数据
         *
         * @param context context
         * @param key     查询条件
         * @param value   条件参数
         */
        private List<CityWeather> findAllCityWeathersByKeyValue(
                Context context,
                String key,
                String[] value
        ) {
            // getContentProvider has already probed the main provider. The null check below still
            // catches a failed query, including an empty match, because the provider turns empty
            // city results into null.
            ContentProviderConfig config = getContentProvider(context, true);
            Uri uri = config.mDataQueryUri;

            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(uri, null, key, value, null);
            if (cursor == null) {
                // Falls back to this app's own provider with the same selection.
                cursor = cr.query(ContentProviderUriUtil.getInstance(context).getOwnContentProviderConfig().mDataQueryUri, null, key, value, null);
            }
            // Conversion of the cursor rows into CityWeather objects is done by CityWeatherDB.
            return CityWeatherDB.getInstance(context).cursor2List(context, cursor);
        }

        /**
         * 更新单位配置
         *
         * @param context             context
         * @param weatherDataUnit 配置项目
         * @param isSelf              是否是自己
         */
        public void updateUnitConfig(
                Context context,
                WeatherDataUnit weatherDataUnit, boolean isSelf
        ) {
            // isSelf false routes the write to the main provider, with fallback; isSelf true
            // writes to this app's own provider. The provider uses the same flag to decide whether
            // to fan out.
            ContentProviderConfig config = getContentProvider(context, !isSelf);
            Uri uri = config.mUnitConfigUpdateUri;
            ContentResolver cr = context.getContentResolver();

            ContentValues values = new ContentValues();
            values.put(WeatherDataUnit.DB_COLUMN_NAME_CLOCK_24,
                    weatherDataUnit.getClock());
            values.put(WeatherDataUnit.DB_COLUMN_NAME_DISTANCE,
                    weatherDataUnit.getDistance());
            values.put(WeatherDataUnit.DB_COLUMN_NAME_PREC,
                    weatherDataUnit.getPrec());
            values.put(WeatherDataUnit.DB_COLUMN_NAME_PRES,
                    weatherDataUnit.getPres());
            values.put(WeatherDataUnit.DB_COLUMN_NAME_SPEED,
                    weatherDataUnit.getSpeed());
            values.put(WeatherDataUnit.DB_COLUMN_NAME_TEMP,
                    weatherDataUnit.getTemp());
            values.put(WeatherDataUnit.DB_COLUMN_NAME_UPDATE_TIME,
                    weatherDataUnit.getUpdateTime());
            // Required by the provider's unit branch, which unboxes it without a presence check.
            values.put(WeatherDataUnit.IS_SELF, isSelf);

            cr.insert(uri, values);

        }

        /**
         * 读取天气单位配置
         *
         * @param context context
         * @return 天气单位。查询失败时返回默认值
         */
        public WeatherDataUnit getUnitConfig(Context context) {
            // Reads only the first row; the provider already collapses the table to a single row.
            ContentProviderConfig config = getContentProvider(context, true);
            Uri uri = config.mUnitConfigQueryUri;
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(uri, null, null, null, null);

            // Starts from WeatherDataUnit's defaults, so a null cursor or an empty result returns
            // them unchanged.
            WeatherDataUnit weatherDataUnit = new WeatherDataUnit();
            if (cursor != null && cursor.moveToFirst()) {
                weatherDataUnit.setSpeed(
                        cursor.getString(cursor.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_SPEED)));
                weatherDataUnit.setTemp(
                        cursor.getString(cursor.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_TEMP)));
                weatherDataUnit.setDistance(
                        cursor.getString(cursor.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_DISTANCE)));
                weatherDataUnit.setPres(
                        cursor.getString(cursor.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_PRES)));
                weatherDataUnit.setPrec(
                        cursor.getString(cursor.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_PREC)));
                weatherDataUnit.setClock(
                        cursor.getString(cursor.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_CLOCK_24)));
                weatherDataUnit.setUpdateTime(cursor.getLong(cursor.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_UPDATE_TIME)));
            }

            // The helper owns the cursor returned by the resolver and closes it here.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            return weatherDataUnit;
        }

        /**
         * 更新SDK配置
         *
         * @param context             context
         * @param sdkConfigUnit 配置项目
         * @param isSelf              是否是自己
         */
        public void updateSDKConfig(
                Context context,
                SDKConfigUnit sdkConfigUnit, boolean isSelf
        ) {
            // Routes by isSelf in the same way as updateUnitConfig.
            ContentProviderConfig config = getContentProvider(context, !isSelf);
            Uri uri = config.mSDKConfigUpdateUri;
            ContentResolver cr = context.getContentResolver();

            ContentValues values = new ContentValues();
            values.put(SDKConfigUnit.DB_COLUMN_NAME_AOTU_LOCATION_TIME,
                    sdkConfigUnit.getAutoLocationTime());
            values.put(SDKConfigUnit.DB_COLUMN_NAME_UPDATE_WEATHER_IIME,
                    sdkConfigUnit.getUpdateWeatherTime());
            values.put(SDKConfigUnit.DB_COLUMN_NAME_UPDATE_IIME,
                    sdkConfigUnit.getUpdateTime());
            // The provider's SDK config branch also reads this WeatherDataUnit key.
            values.put(WeatherDataUnit.IS_SELF, isSelf);

            cr.insert(uri, values);
        }

        /**
         * 读取SDK配置
         *
         * @param context context
         * @return sdkConfigUnit
         */
        public SDKConfigUnit getSDKConfig(Context context) {
            // The provider returns the SDK config table cursor unchanged, so all of its columns
            // are available here.
            ContentProviderConfig config = getContentProvider(context, true);
            Uri uri = config.mSDKConfigQueryUri;
            Log.d("ContentProviderHelper", "------uri---- " + uri.toString());
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(uri, null, null, null, null);

            // SDKConfigUnit's defaults remain when there is no row.
            SDKConfigUnit sdkConfigUnit = new SDKConfigUnit();
            if (cursor != null && cursor.moveToFirst()) {
                sdkConfigUnit.setAutoLocationTime(cursor.getLong(cursor.getColumnIndex(SDKConfigUnit.DB_COLUMN_NAME_AOTU_LOCATION_TIME)));
                sdkConfigUnit.setUpdateWeatherTime(cursor.getLong(cursor.getColumnIndex(SDKConfigUnit.DB_COLUMN_NAME_UPDATE_WEATHER_IIME)));
                sdkConfigUnit.setUpdateTime(cursor.getLong(cursor.getColumnIndex(SDKConfigUnit.DB_COLUMN_NAME_UPDATE_IIME)));
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            return sdkConfigUnit;
        }

        /**
         * @param context context
         * @param isMain  true 使用mainApp的配置，mainApp不可用时退回自己的配置
         * @return ContentProvider 配置
         */
        private ContentProviderConfig getContentProvider(Context context, boolean isMain) {
            ContentProviderConfig config;
            // isMain false skips the probe and uses this app's own config.
            if (!isMain) {
                config = ContentProviderUriUtil.getInstance(context)
                        .getOwnContentProviderConfig();
            } else {
                config = ContentProviderUriUtil.getInstance(context)
                        .getMainContentProviderConfig();
                // Probes with a unit config query, which returns a non-null cursor whenever the
                // main provider is reachable and its database is open, even for an empty table.
                Uri uri = config.mUnitConfigQueryUri;
                ContentResolver cr = context.getContentResolver();
                Cursor cursor = cr.query(uri, null, null, null, null);
                // On failure, resetMainApp runs, then the probe repeats once against whatever main
                // config the singleton holds now. A second failure falls back to this app's own
                // config.
                if (cursor == null) {
                    SDKContext.getInstance().resetMainApp();
                    config = ContentProviderUriUtil.getInstance(context).getMainContentProviderConfig();
                    uri = config.mUnitConfigQueryUri;
                    cursor = cr.query(uri, null, null, null, null);
                    if (cursor == null) {
                        config =
                                ContentProviderUriUtil.getInstance(context)
                                        .getOwnContentProviderConfig();
                    }
                }

                // Closes the probe cursor that succeeded; a failed probe left null.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return config;
        }
    }

    /**
     * mainApp，冲配置，是一个单例。
     */
    public static class ContentProviderUriUtil {
        /**
         * Config for this app's own package, fixed at construction.
         */
        private ContentProviderConfig mConfig;

        /**
         * Config of the group's main app; replaced by reset.
         */
        private ContentProviderConfig mMainConfig;

        /**
         * One config per group member; reset clears and refills it.
         */
        private List<ContentProviderConfig> mAllConfigs = new ArrayList<>();

        /**
         * The own config uses the package from getMeSyncInfo; reset then fills in the main and
         * group configs.
         */
        private ContentProviderUriUtil(Context context) {
            SDKSyncInfo info = SDKContext.getInstance().getSDKSyncManager().getMeSyncInfo(context);
            String packname = info.packageName;
            mConfig = new ContentProviderConfig(packname);
            reset(context);
        }

        /**
         * volatile makes the double-checked lock in getInstance publish a fully built instance.
         */
        private static volatile ContentProviderUriUtil mInstance;

        /**
         * The first caller's context builds the singleton; contexts passed in later calls are
         * ignored.
         */
        public static ContentProviderUriUtil getInstance(Context context) {
            if (mInstance == null) {
                synchronized (ContentProviderUriUtil.class) {
                    if (mInstance == null) {
                        mInstance = new ContentProviderUriUtil(context);
                    }
                }
            }
            return mInstance;
        }

        /**
         * True when this app's appid equals the main config's appid; both are package names.
         */
        public boolean isMainApp(Context context) {
            LogUtil.logText("sdk_sync", "isMainApp", mConfig.toString(), mMainConfig.toString());
            if (mConfig == null || mMainConfig == null) {
                LogUtil.logText("sdk_sync", "isMainApp result","false");
                return false;
            }
            LogUtil.logText("sdk_sync", "isMainApp result",TextUtils.equals(mMainConfig.mAppid, mConfig.mAppid) + "");
            return TextUtils.equals(mMainConfig.mAppid, mConfig.mAppid);
        }

        public ContentProviderConfig getOwnContentProviderConfig() {
            return mConfig;
        }

        public ContentProviderConfig getMainContentProviderConfig() {
            return mMainConfig;
        }

        /**
         * Returns a copy so callers can iterate while reset clears and refills the list.
         */
        public List<ContentProviderConfig> getAllContentProviderConfig() {
            return new ArrayList<>(mAllConfigs);
        }

        /**
         * Synchronized so that concurrent resets do not interleave their clear and add steps.
         * Without main sync info, this app's own package becomes the main app. A null or empty
         * group list leaves mAllConfigs empty, so awakeOther then wakes no one.
         */
        public synchronized void reset(Context context) {
            SDKSyncInfo info = SDKContext.getInstance().getSDKSyncManager().getMainSyncInfo(context);
            String packageName = info != null ? info.packageName : context.getPackageName();
            mMainConfig = new ContentProviderConfig(packageName);
            List<SDKSyncInfo> list = SDKContext.getInstance().getSDKSyncManager().getAllSyncInfo(context);
            mAllConfigs.clear();
            if (list == null || list.size() == 0) {
                return;
            }
            for (SDKSyncInfo syncInfo : list) {
                ContentProviderConfig config = new ContentProviderConfig(syncInfo.packageName);
                mAllConfigs.add(config);
            }
        }

        public static class ContentProviderConfig {

            /**
             * Package name used to build every URI and to compare configs.
             */
            private String mAppid;

            public String mAuthority;

            public Uri mContentUri;

            public Uri mDataQueryUri;
            public Uri mDataInsertUri;
            public Uri mDataDeleteUri;
            public Uri mDataUpdateUri;
            public Uri mDataObserverUri;

            public Uri mUnitConfigQueryUri;
            public Uri mUnitConfigUpdateUri;
            public Uri mUnitConfigObserverUri;

            public Uri mSDKConfigQueryUri;
            public Uri mSDKConfigUpdateUri;
            public Uri mSDKConfigObserverUri;
            public Uri mAwakeUri;

            public ContentProviderConfig(String appid) {
                mAppid = appid;
                mAuthority = appid + ".SDKContentProvider";
                Log.d("ContentProviderConfig", "----mAuthority---- " + mAuthority);
                mContentUri = Uri.parse("content://" + mAuthority + "/");
                mDataQueryUri = Uri.parse("content://" + mAuthority + "/" + DATA_QUERY);
                mDataInsertUri = Uri.parse("content://" + mAuthority + "/" + DATA_INSERT);
                mDataDeleteUri =
                        Uri.parse("content://" + mAuthority + "/" + DATA_DELETE);
                mDataUpdateUri =
                        Uri.parse("content://" + mAuthority + "/" + DATA_UPDATE);
                mDataObserverUri =
                        Uri.parse("content://" + mAuthority + "/" + DATA);
                mUnitConfigQueryUri =
                        Uri.parse("content://" + mAuthority + "/" + UNIT_CONFIG_QUERY);
                mUnitConfigUpdateUri =
                        Uri.parse("content://" + mAuthority + "/" + UNIT_CONFIG_UPDATE);
                mUnitConfigObserverUri =
                        Uri.parse("content://" + mAuthority + "/" + UNIT_CONFIG);
                mSDKConfigQueryUri =
                        Uri.parse("content://" + mAuthority + "/" + SDK_CONFIG_QUERY);
                mSDKConfigUpdateUri =
                        Uri.parse("content://" + mAuthority + "/" + SDK_CONFIG_UPDATE);
                mSDKConfigObserverUri =
                        Uri.parse("content://" + mAuthority + "/" + SDK_CONFIG);

                // Built from the package name directly rather than from mAuthority, so it names a
                // separate wake-up provider.
                mAwakeUri = Uri.parse("content://" + mAppid + AWAKE);
            }

            /**
             * Two configs are equal when their package names match; all their URIs follow from
             * that name.
             */
            @Override
            public boolean equals(Object obj) {
                if (obj == null || !(obj instanceof ContentProviderConfig)) {
                    return false;
                }
                return TextUtils.equals(((ContentProviderConfig) obj).mAppid, mAppid);
            }

            @Override
            public String toString() {
                return mAppid;
            }
        }
    }

    /**
     * Broadcast sent by the provider after a change, carrying the group id as an extra.
     * FLAG_INCLUDE_STOPPED_PACKAGES lets it reach apps that are in the stopped state.
     */
    public Intent getSyncIntent(String action) {
        Intent intent = new Intent(action);
        LogUtil.log(getContext(), SDKContentProvider.class, "getSyncIntent", "FLAG_INCLUDE_STOPPED_PACKAGES");
        intent.putExtra("groupId", SDKContext.getInstance().getSDKSyncManager()
                .getGroupId(getContext()));
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return intent;
    }

    /**
     * @param cursor 原天气数据表cursor
     * @return 新天气存储数据表cursor
     */
    private Cursor convertLockerCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        // An empty source is closed and null is returned, so clients see no rows the same way as a
        // failed query.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        // Six output columns; citydatares and weatherdatares repeat citydata and weatherdata for
        // every row.
        String[] dataColumns = {
                "cityid",
                "citydata",
                "citydatares",
                "weatherdata",
                "weatherdatares",
                "iscurrent"
        };
        MatrixCursor matrixCursor = new MatrixCursor(dataColumns);
        do {
            int cityId = cursor
                    .getInt(cursor.getColumnIndex("cityid"));
            String cityData = cursor
                    .getString(cursor.getColumnIndex("citydata"));
            String cityRes = cityData;
            String weather = cursor
                    .getString(cursor.getColumnIndex("weatherdata"));
            String weatherRes = weather;
            int iscurrent = cursor.getInt(cursor.getColumnIndex("iscurrent"));
            matrixCursor.addRow(new Object[]{
                    cityId, cityData, cityRes, weather, weatherRes, iscurrent
            });
        } while (cursor.moveToNext());

        // The source cursor is consumed and closed here; only the MatrixCursor goes back to the
        // caller.
        if (!cursor.isClosed()) {
            cursor.close();
        }

        return matrixCursor;
    }

    /**
     * Collapses the unit table into at most one row: every row is read, but only the last row's
     * values survive the loop. Each value is emitted twice, under its current column name and its
     * _OLD name, so either name can be read.
     */
    private Cursor convertConfigCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        String[] dataColumns = {
                WeatherDataUnit.DB_COLUMN_NAME_SPEED,
                WeatherDataUnit.DB_COLUMN_NAME_SPEED_OLD,
                WeatherDataUnit.DB_COLUMN_NAME_TEMP,
                WeatherDataUnit.DB_COLUMN_NAME_TEMP_OLD,
                WeatherDataUnit.DB_COLUMN_NAME_DISTANCE,
                WeatherDataUnit.DB_COLUMN_NAME_DISTANCE_OLD,
                WeatherDataUnit.DB_COLUMN_NAME_PRES,
                WeatherDataUnit.DB_COLUMN_NAME_PRES_OLD,
                WeatherDataUnit.DB_COLUMN_NAME_PREC,
                WeatherDataUnit.DB_COLUMN_NAME_PREC_OLD,
                WeatherDataUnit.DB_COLUMN_NAME_CLOCK_24,
                WeatherDataUnit.DB_COLUMN_NAME_CLOCK_24_OLD,
                WeatherDataUnit.DB_COLUMN_NAME_UPDATE_TIME
        };

        MatrixCursor matrixCursor = new MatrixCursor(dataColumns);

        // Defaults of empty strings and 0; they are emitted only when at least one row was read.
        String clock = "";
        String clockRes;
        String speed = "";
        String speedRes;
        String temp = "";
        String tempRes;
        String distance = "";
        String distanceRes;
        String pres = "";
        String presRes;
        String prec = "";
        String precRes;
        long updateTime = 0;

        boolean stored = cursor.moveToFirst();
        if (stored) {
            do {
                speed = cursor
                        .getString(cursor.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_SPEED));
                temp = cursor
                        .getString(cursor.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_TEMP));
                distance = cursor
                        .getString(cursor.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_DISTANCE));
                pres = cursor
                        .getString(cursor.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_PRES));
                prec = cursor
                        .getString(cursor.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_PREC));
                clock = cursor
                        .getString(cursor.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_CLOCK_24));
                updateTime = cursor.getLong(cursor.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_UPDATE_TIME));

            } while (cursor.moveToNext());
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        speedRes = speed;
        clockRes = clock;
        tempRes = temp;
        presRes = pres;
        precRes = prec;
        distanceRes = distance;

        // With no stored row, the column-only cursor is returned. This non-null result is what the
        // probe in getContentProvider relies on.
        if (!stored) {
            return matrixCursor;
        }
        matrixCursor.addRow(new Object[]{
                speed, speedRes, temp, tempRes, distance,
                distanceRes, pres, presRes, prec, precRes, clock, clockRes, updateTime
        });

        return matrixCursor;
    }
}
