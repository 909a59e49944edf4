/*
 * Looks up a city name with GeoLocationManager's geo search and returns the matching CityData list
 * through an IDatasResult callback. The trimmed name is URL-encoded, searched within this call,
 * parsed by CityDataFactory and mapped to a result code. On success the code is -1 and a list is
 * returned; on failure the code is 2 or 3 and the list is null. Start, error and success events go
 * to Logger with network state and elapsed seconds. The callback runs on the calling thread when
 * sync is true, otherwise it is posted to the main looper.
 */
package com.renrafen.lib.weatherdata.core.module.city;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.renrafen.lib.net.NetUtil;
import com.renrafen.lib.weatherdata.extra.Logger;
import com.renrafen.lib.weatherdata.geo.GeoLocationManager;
import com.renrafen.lib.weatherdata.interf.IDatasResult;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CityDataSourceImpl extends CityDataSource {

    @Override
    protected void toGet(final Context context,
                       final String cityName,
                       final Bundle extra,
                       final IDatasResult<CityData> dataResult,
                       final boolean sync) {

        Map<String, String> map = createInfoMap(context);
        Logger.log(context, "dev_geo_search_start", map);
        final long startTime = System.currentTimeMillis();
        // The search finishes before this method goes on, and cityName must not be null because it
        // is trimmed.
        final String searchResult = GeoLocationManager.getInstance().searchGeoLocation(URLEncoder.encode(cityName.trim()));

		/* 异常情况,code返回，list返回null
         * 正常情况，code返回-1，list返回列表
		 * */
        int code;
        final List<CityData> datas;
        if (TextUtils.isEmpty(searchResult)) {
            // Inside this branch searchResult is always empty, so the code set here is 3.
            code = TextUtils.isEmpty(searchResult) ? 3 : 2;
            Logger.log(context, "dev_geo_search_error", createInfoMap(context, startTime, "error", "" + cityName));
            datas = null;
        } else {
            // Only a null result counts as failure (code 2); an empty list is still reported as
            // success with code -1.
            datas = CityDataFactory.creatorDatas(context, cityName, searchResult);
            if (datas != null) {
                Logger.log(context, "dev_geo_search_success", createInfoMap(context, startTime));
                code = -1;
            } else {
                Logger.log(context, "dev_geo_search_error", createInfoMap(context, startTime, "error", "" + cityName));
                code = 2;
            }

        }

        onResultByUi(context, code, datas, extra, dataResult, sync);
    }

    private static void onResultByUi(final Context context, final int code,
                                     final List<CityData> datas,
                                     final Bundle extra,
                                     final IDatasResult<CityData> dataResult, boolean sync) {
		/*界面已退出时不再回调*/
        if (dataResult == null) {
            return;
        }
        if (context instanceof Activity
                && ((Activity) context).isFinishing()) {
            return;
        }

        // With sync true the callback runs on the current thread; otherwise it is posted to the
        // main thread.
        if (sync) {
            dataResult.onResult(context, code, datas, extra);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dataResult.onResult(context, code, datas, extra);
                }
            });
        }
    }

    private static final String SEARCH_BY_OSM = "http://geo.example/3/geo_translation.php";

    private static Map<String, String> createInfoMap(Context context, String... objs) {
        Map<String, String> map = new HashMap<>();
        map.put("has_net", String.valueOf(NetUtil.hasNetWork(context)));
        map.put("net_type", String.valueOf(NetUtil.getNetTypeName(context)));
        // The extra strings are read as key/value pairs, so ("error", "Paris") adds error=Paris. A
        // trailing unpaired element is ignored.
        for (int i = 0; objs != null && i + 1 < objs.length; ) {
            map.put(String.valueOf(objs[i]), String.valueOf(objs[i + 1]));
            i += 2;
        }
        return map;
    }

    /**
     * Same as the map above, with use_time added as the whole seconds since startTime.
     */
    private static Map<String, String> createInfoMap(Context context, long startTime, String... objs) {
        Map<String, String> map = new HashMap<>();
        map.put("has_net", String.valueOf(NetUtil.hasNetWork(context)));
        map.put("net_type", String.valueOf(NetUtil.getNetTypeName(context)));
        map.put("use_time", usedTime(startTime));
        for (int i = 0; objs != null && i + 1 < objs.length; ) {
            map.put(String.valueOf(objs[i]), String.valueOf(objs[i + 1]));
            i += 2;
        }
        return map;
    }

    private static String usedTime(long startTime) {
        long endTime = System.currentTimeMillis();
        // Integer division truncates to whole seconds, so 1999 ms becomes "1".
        return String.valueOf((endTime - startTime) / 1000);
    }

}
