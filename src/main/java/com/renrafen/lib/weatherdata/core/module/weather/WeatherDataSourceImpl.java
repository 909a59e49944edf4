/*
 * Fetches weather by walking an Order. Each call advances the cursor, requests that source's URL
 * with source-specific parameters and parses the reply with WeatherDataFactory. An empty reply or
 * a failed parse recurses to the next source. On success it also requests AQI data and merges it
 * in. The callback path then works out daylight per hour and posts the result to the main thread
 * with code -1. When the sources run out, it posts code 3 with null data, while the sync path
 * returns the data or null.
 */
package com.renrafen.lib.weatherdata.core.module.weather;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.renrafen.lib.net.Method;
import com.renrafen.lib.net.NetManager;
import com.renrafen.lib.net.Params;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.interf.IDataResult;
import com.renrafen.lib.weatherdata.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

class WeatherDataSourceImpl extends WeatherDataSource {

    @Override
    void getOnThread(final Context context, final CityData cityData, final WeatherDataSource.Order order, final IDataResult<WeatherData> iDataResult, final Bundle extra) {
        // Stays null on the exhaustion path, which is how addAqi and onResult learn there is no
        // data.
        WeatherData weatherData = null;
        // No source left to try: the callback gets error code 3 and null data.
        if (!order.moveToNext()) {
            addAqi(context, 3, cityData, weatherData, extra, iDataResult);
            return;
        }

        int type = order.getType();
        String url = getDataUrl(type);
        // lId is read once here and then used both for the request parameters and for parsing the
        // reply.
        long lId = cityData.getLId(context);
        Params params = getDataParams(context, cityData, type, lId);
        LogUtil.logTime(context, SDKContext.class, "sourceType", "" + type);
        LogUtil.logTime(context, SDKContext.class, "url", "" + url);
        LogUtil.logTime(context, SDKContext.class, "lid", "" + lId);
        double lat = cityData.lId.lat;
        LogUtil.logTime(context, SDKContext.class, "lid——lat", "" + lat);
        double lng = cityData.lId.lng;
        LogUtil.logTime(context, SDKContext.class, "lid——lng", "" + lng);

        // A blocking request on the current thread. The async entry point has already moved this
        // work onto a pool thread.
        String weatherResultStr = NetManager.getInstance().fastRequestString(context, url, Method.GET, null, params);

        if (TextUtils.isEmpty(weatherResultStr)) {
            // Recursion depth is bounded by the order's length, since each call advances the
            // cursor. For example, with order [0, 1] and an empty reply from source 0, the next
            // call tries type 1.
            getOnThread(context, cityData, order, iDataResult, extra);
        } else {
            weatherData = WeatherDataFactory.creatorData(context, cityData, type, lId, weatherResultStr);
            if (weatherData == null) {
                getOnThread(context, cityData, order, iDataResult, extra);
            } else {
                // -1 marks success for the callback.
                addAqi(context, -1, cityData, weatherData, extra, iDataResult);
            }
        }
    }

    @Override
    WeatherData getOnThreadSync(final Context context, final CityData cityData, final WeatherDataSource.Order order, final Bundle extra) {
        WeatherData weatherData = null;
        if (!order.moveToNext()) {
            // The null callback makes onResult return at once, so this call has no effect and the
            // caller just gets null.
            addAqi(context, 3, cityData, weatherData, extra, null);
            return null;
        }

        int type = order.getType();
        String url = getDataUrl(type);
        long lId = cityData.getLId(context);

        Params params = getDataParams(context, cityData, type, lId);
        LogUtil.logTime(context, SDKContext.class, "sourceType", "" + type);
        LogUtil.logTime(context, SDKContext.class, "url", "" + url);

        String weatherResultStr = NetManager.getInstance().fastRequestString(context, url, Method.GET, null, params);

        if (TextUtils.isEmpty(weatherResultStr)) {
            return getOnThreadSync(context, cityData, order, extra);
        } else {
            weatherData = WeatherDataFactory.creatorData(context, cityData, type, lId, weatherResultStr);
            if (weatherData == null) {
                return getOnThreadSync(context, cityData, order, extra);
            } else {
                // With a null callback, onResult returns before its daylight step. A sync result
                // therefore lacks the sunRise, sunSet, gmtOffsetMills and isLight values that the
                // async path sets.
                addAqi(context, -1, cityData, weatherData, extra, null);
                return weatherData;
            }
        }
    }

    /**
     * A failed or empty AQI reply does not fail the request: the weather data is delivered without
     * AQI values.
     */
    private void addAqi(Context context, int errorCode, CityData cityData, WeatherData weatherData, Bundle extra, IDataResult<WeatherData> dataResult) {
        if (weatherData == null) {
            onResult(context, errorCode, weatherData, extra, dataResult);
        } else {
            Params params = getAqiParams(context, cityData);
            String aqiResultStr = NetManager.getInstance().fastRequestString(context, AQI_DATA_URL, Method.GET, null, params);
            if (!TextUtils.isEmpty(aqiResultStr)) {
                WeatherDataFactory.addAqiData(context, weatherData, aqiResultStr);
            }
            onResult(context, errorCode, weatherData, extra, dataResult);
        }
    }

    /**
     * Same AQI merge as addAqi but returns the data instead of calling back; null data returns
     * null without a request.
     */
    private static WeatherData addAqiSync(Context context, int errorCode, CityData cityData, WeatherData weatherData, Bundle extra) {
        if (weatherData == null) {
            return null;
        } else {
            Params params = getAqiParams(context, cityData);
            String aqiResultStr = NetManager.getInstance().fastRequestString(context, AQI_DATA_URL, Method.GET, null, params);
            if (!TextUtils.isEmpty(aqiResultStr)) {
                WeatherDataFactory.addAqiData(context, weatherData, aqiResultStr);
            }
            return weatherData;
        }
    }

    /**
     * Skips everything, including the daylight step, when there is no callback. Otherwise it fills
     * in the day and night fields and then hands off to the main thread.
     */
    private void onResult(final Context context, final int result, final WeatherData weatherData, final Bundle extra, final IDataResult<WeatherData> iDataResult) {
        if (iDataResult == null) {
            return;
        }

        /**
         * 根据日出日落的时候，计算当前各个小时的图标
         */
        if (weatherData != null) {
            long sunrise = 0;
            long sunset = 0;
            long gmtOffset = 0;
            if (weatherData.dayForecast != null && weatherData.dayForecast.size() > 0) {
                WeatherData.Day day = weatherData.dayForecast.get(0);
                if (day != null) {
                    // Sunrise and sunset become millisecond offsets from the first day's gmtMills.
                    // For example, a sunrise 21,600,000 ms after gmtMills gives sunrise =
                    // 21,600,000.
                    sunrise = day.gmtSunriseMills - day.gmtMills;
                    sunset = day.gmtSunsetMills - day.gmtMills;
                    gmtOffset = day.gmtOffsetMills;
                }
            }
            if (weatherData.currentConditions != null) {
                weatherData.currentConditions.sunRise = sunrise;
                weatherData.currentConditions.sunSet = sunset;
                weatherData.currentConditions.gmtOffsetMills = gmtOffset;
            }
            for (int i = 0; weatherData.hourForecast != null && i < weatherData.hourForecast.size(); i++) {
                WeatherData.Hour hour = weatherData.hourForecast.get(i);
                // Subtracts the hour's offset, then takes the remainder by 86,400,000 ms, one day.
                // For example, a millsOfDay of 43,200,000 with sunrise 21,600,000 and sunset
                // 64,800,000 gives isLight true. An hour exactly at sunrise is dark because the
                // bounds are strict. With no day forecast, sunrise and sunset stay 0 and every
                // hour is dark. A negative hourGMT gives a negative remainder, which is also dark.
                long hourGMT = hour.gmtMills - hour.gmtOffsetMills;
                long millsOfDay = hourGMT % 86400000L;
                hour.isLight = (millsOfDay > sunrise && millsOfDay < sunset);
            }

        }

        // Posting to the main looper means the callback always runs on the UI thread, never on the
        // pool thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                iDataResult.onResult(context, result, weatherData, extra);
            }
        });
    }

    /**
     * Any type other than the two Accu codes falls back to the Amber URL, so an unknown code still
     * makes a request.
     */
    private String getDataUrl(int type) {
        if (type == ACCU_WEATHER_DATA) {
            return ACCU_WEATHER_DATA_BASE_URL;
        } else if (type == ACCU_WEATHER_DATA_ANOTHER) {
            return ACCU_WEATHER_DATA_ANOTHER_BASE_URL;
        } else if (type == AMBER_WEATHER_DATA) {
            return AMBER_WEATHER_DATA_BASE_URL;
        } else {
            return AMBER_WEATHER_DATA_BASE_URL;
        }

    }

    /**
     * Type 0 sends lid, lat, lon, lang and warning=1, with lid only when it is positive. Every
     * other type sends slat, slon, langid and metric=1.
     */
    private Params getDataParams(Context context, CityData cityData, int type, long lId) {
        Params params = Params.create();
        if (cityData == null) {
            return params;
        }
        if (type == AMBER_WEATHER_DATA) {
            if (lId > 0) {
                params.set("lid", String.valueOf(lId));
            }
            String lat = String.valueOf(cityData.lat);
            String lng = String.valueOf(cityData.lng);
            params.set("lat", lat);
            params.set("lon", lng);
            // Sends only the language code of the current locale, such as "en", without the
            // country.
            params.set("lang", context.getResources().getConfiguration().locale.getLanguage());
            params.set("warning", OPEN_WARNING);
        } else {
            params.set("slat", String.valueOf(cityData.lat));
            params.set("slon", String.valueOf(cityData.lng));
            params.set("langid", context.getResources().getConfiguration().locale.getLanguage());
            params.set("metric", "1");
        }
        return params;
    }

    private static Params getAqiParams(Context context, CityData cityData) {
        Params params = Params.create();
        if (cityData == null) {
            return params;
        }
        String lat = String.valueOf(cityData.lat);
        String lng = String.valueOf(cityData.lng);
        params.set("lat", lat);
        params.set("lng", lng);
        return params;
    }

    /**
     * This nested class hides the inherited WeatherDataSource.Order by name. That is why the
     * overriding methods above spell out WeatherDataSource.Order in their parameters.
     */
    public static class Order {
        private List<Integer> mList;
        private int index = -1;

        public Order() {
            mList = new ArrayList<>();
        }

        private Order(Order order) {
            if (order != null) {
                mList = new ArrayList<>(order.mList);
            } else {
                mList = new ArrayList<>();
            }
        }

        public Order(List<Integer> list) {
            if (list != null && list.size() > 0) {
                mList = new ArrayList<>(list);
            } else {
                mList = new ArrayList<>();
            }
        }

        private void addOrderUrl(@WeatherUrl int type) {
            if (type >= 0 && type < ALL_URL.size()) {
                if (mList.contains(type)) {
                    mList.remove((Integer) type);
                }
                mList.add(type);
            }
        }

        public boolean moveToNext() {
            index++;
            return index < mList.size();
        }

        public int getType() {
            return mList.get(index);
        }

        public String getUrl() {
            return ALL_URL.get(getType());
        }

        @Override
        public Order clone() {
            return new Order(this);
        }

        public static class OrderBuilder {
            private Order order;

            public OrderBuilder() {
                order = new Order();
            }

            public OrderBuilder addOrder(@WeatherUrl Integer type) {
                order.addOrderUrl(type);
                return this;
            }

            public Order build() {
                return order;
            }

            public static Order build(List<Integer> types) {
                return new Order(types);
            }
        }

    }
}
