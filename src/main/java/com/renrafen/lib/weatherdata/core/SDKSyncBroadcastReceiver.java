/*
 * Receives sync broadcasts and, in every process except the main app, reloads the shared state
 * named by the action: weather units, SDK config or city weather data. A broadcast whose "groupId"
 * extra differs from this process's own non-empty group id is ignored.
 */
package com.renrafen.lib.weatherdata.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renrafen.lib.weatherdata.utils.LogUtil;

public class SDKSyncBroadcastReceiver extends BroadcastReceiver {
    public static final String INTENT_ACTION_SYNC_SDK_CONFIG = "com.renrafen.lib.weatherdata.sync.SDKConfigManager";
    public static final String INTENT_ACTION_SYNC_DATA = "com.renrafen.lib.weatherdata.sync.Data";
    public static final String INTENT_ACTION_SYNC_WEATHER_UNIT = "com.renrafen.lib.weatherdata.sync.WeatherUnit";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        LogUtil.logText("sdk_sync", "SDKSyncBroadcastReceiver", "onReceive " + intent.getAction());
        // The main app returns here, so only other processes apply these syncs.
        if (SDKContentProvider.ContentProviderUriUtil.getInstance(context).isMainApp(context)) {
            return;
        }

        String groupId = SDKContext.getInstance().getSDKSyncManager().getGroupId(context);
        String intentGroupId = intent.getStringExtra("groupId");
        // With no local group id, broadcasts from any group are accepted.
        if (!TextUtils.isEmpty(groupId) && !TextUtils.equals(groupId, intentGroupId)) {
            return;
        }

        // Unknown actions fall through and do nothing.
        if (TextUtils.equals(intent.getAction(), INTENT_ACTION_SYNC_WEATHER_UNIT)) {
            SDKContext.getInstance().syncWeatherUnitConfig();
        } else if (TextUtils.equals(intent.getAction(), INTENT_ACTION_SYNC_SDK_CONFIG)) {
            SDKContext.getInstance().syncSDKUnitConfig();
        } else if (TextUtils.equals(intent.getAction(), INTENT_ACTION_SYNC_DATA)) {
            SDKContext.getInstance().syncCityWeatherData();
        }
    }

}
