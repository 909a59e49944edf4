/*
 * Static entry point for looking up a city by name. get queues the work on the SDK thread pool.
 * There, the implementation that ImplUtil supplies runs toGet with sync set to false.
 */
package com.renrafen.lib.weatherdata.core.module.city;

import android.content.Context;
import android.os.Bundle;

import com.renrafen.lib.protocol.impl.ImplUtil;
import com.renrafen.lib.weatherdata.interf.IDatasResult;
import com.renrafen.lib.weatherdata.utils.ThreadPoolManager;

/**
 * 按名称搜索城市，结果在主线程回调
 */
public abstract class CityDataSource {

    public static void get(final Context context, final String cityName, final Bundle extra,
                           final IDatasResult<CityData> dataResult) {
        ThreadPoolManager.runThread(new Runnable() {
            @Override
            public void run() {
                // ImplUtil is consulted on the worker thread for every request, and any result
                // reaches the caller only through dataResult.
                ImplUtil.getInstance(CityDataSource.class).toGet(context, cityName, extra, dataResult, false);
            }
        });
    }

    protected abstract void toGet(Context context, String cityName, Bundle extra,
                                  IDatasResult<CityData> dataResult, boolean sync);
}
